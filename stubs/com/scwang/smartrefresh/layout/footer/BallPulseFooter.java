/** Stand-in for SmartRefreshLayout's BallPulseFooter (library not served here): three dots in the animating colour, shown at the bottom while loading more. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BallPulseFooter extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Scale;

    public BallPulseFooter(Context context) {
        super(context);
        mPaint.setColor(0xffeeeeee);
    }

    public BallPulseFooter setAnimatingColor(int color) {
        mPaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * Kept but unused here; the library moves the footer by it.
     */
    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 10f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(getWidth() / 2f + i * 3 * r, getHeight() / 2f, r, mPaint);
        }
    }
}
