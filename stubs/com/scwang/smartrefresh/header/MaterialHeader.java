/** Stand-in for SmartRefreshLayout's MaterialHeader (library not served here): a ring in the scheme colours, shown at the top while refreshing. */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class MaterialHeader extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = {0xff2196f3};

    public MaterialHeader(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public MaterialHeader setColorSchemeColors(int... colors) {
        mColors = colors;
        invalidate();
        return this;
    }

    /**
     * A still ring here; the library's MaterialHeader spins an arc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 4f;
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        float sweep = 360f / mColors.length;
        for (int i = 0; i < mColors.length; i++) {
            mPaint.setColor(mColors[i]);
            canvas.drawArc(oval, i * sweep, sweep, false, mPaint);
        }
    }
}
