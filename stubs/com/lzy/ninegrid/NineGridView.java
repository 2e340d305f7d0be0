/** Stand-in for nine-grid's NineGridView (library not served here). */
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows up to maxSize (9) thumbnails loaded with Glide, one image at singleImageSize with its
 * width/height ratio, four in two columns, otherwise three columns of square cells. With showMore
 * on, the last cell shows "+N" for the images left out. A tap goes to the adapter.
 */
public class NineGridView extends ViewGroup {

    private int mSpacing;
    private int mSingleImageSize = 250;
    private float mSingleImageRatio = 1f;
    private int mMaxSize = 9;
    private boolean mShowMore = true;
    private NineGridViewAdapter mAdapter;
    private int mColumns;
    private int mCell;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (3 * context.getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
    }

    public void setSingleImageSize(int maxImageSize) {
        mSingleImageSize = maxImageSize;
    }

    public void setSingleImageRatio(float ratio) {
        mSingleImageRatio = ratio;
    }

    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    public void setShowMore(boolean showMore) {
        mShowMore = showMore;
    }

    public void setAdapter(final NineGridViewAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        int count = Math.min(infos.size(), mMaxSize);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xffeeeeee);
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                }
            });
            addView(imageView);
            // Thumbnails load through Glide directly, whereas the library loads them through the
            // loader the app registers with NineGridView.setImageLoader; this stub has no such
            // hook.
            Glide.with(getContext()).load(infos.get(i).getThumbnailUrl()).into(imageView);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count == 1) {
            int w = mSingleImageSize;
            int h = (int) (mSingleImageSize / mSingleImageRatio);
            if (mSingleImageRatio < 1) {
                h = mSingleImageSize;
                w = (int) (mSingleImageSize * mSingleImageRatio);
            }
            if (width > 0 && w > width) {
                h = h * width / w;
                w = width;
            }
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height = h;
        } else if (count > 1) {
            mColumns = count == 4 ? 2 : 3;
            mCell = (width - mSpacing * 2) / 3;
            int rows = (count + mColumns - 1) / mColumns;
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCell, MeasureSpec.EXACTLY));
            }
            height = rows * mCell + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft();
            int top = getPaddingTop();
            if (count > 1) {
                left += (i % mColumns) * (mCell + mSpacing);
                top += (i / mColumns) * (mCell + mSpacing);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int more = mAdapter == null ? 0 : mAdapter.getImageInfo().size() - getChildCount();
        if (mShowMore && more > 0 && getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            mPaint.setColor(0x88000000);
            canvas.drawRect(last.getLeft(), last.getTop(), last.getRight(), last.getBottom(), mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText("+" + more, (last.getLeft() + last.getRight()) / 2f,
                    (last.getTop() + last.getBottom()) / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }
}
