/** Stand-in for the youth banner's Banner (library not served here). */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout holding a ViewPager with one image page per item (drawn by the ImageLoader), dots
 * for the current page (style 1; style 0 shows none) and auto play every delayTime ms. Page
 * positions given to the click and page-change listeners are 1-based.
 */
public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerClickListener mClickListener;
    private ViewPager.OnPageChangeListener mPageListener;
    private int mBannerStyle = 1;
    private int mDelayTime = 2000;
    private boolean mAutoPlay = true;
    private boolean mStarted;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            int count = mImages.size();
            if (count > 1) {
                // From the last page this goes back to page 0, so the pager scrolls backwards
                // across all pages, whereas the library loops forward through extra wrap-around
                // pages.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicator, lp);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPageListener != null) {
                    mPageListener.onPageScrolled(position + 1, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (mPageListener != null) {
                    mPageListener.onPageSelected(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mPageListener != null) {
                    mPageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** 0: no indicator, otherwise dots. */
    public void setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
    }

    /** 5: left, 6: centre, 7: right. */
    public void setIndicatorGravity(int type) {
        int gravity = type == 5 ? Gravity.LEFT : type == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | gravity;
        lp.leftMargin = lp.rightMargin = dp(10);
        mIndicator.setLayoutParams(lp);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setImages(List<?> images) {
        mImages.clear();
        mImages.addAll(images);
    }

    /** Replaces the items and shows them again from the first page. */
    public void update(List<?> images) {
        setImages(images);
        if (mStarted) {
            start();
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        mClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
    }

    public void isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
    }

    /** Builds the pages from the items; call after the setters. */
    public void start() {
        mStarted = true;
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = mImageLoader.createImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.OnBannerClick(position + 1);
                        }
                    }
                });
                container.addView(imageView);
                mImageLoader.displayImage(getContext(), mImages.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        // Every non-zero style gives dots here, whereas the library's number and title styles show
        // a page count or titles instead.
        if (mBannerStyle != 0 && mImages.size() > 1) {
            for (int i = 0; i < mImages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = lp.rightMargin = dp(3);
                mIndicator.addView(dot, lp);
            }
        }
        updateIndicator();
        startAutoPlay();
    }

    private void updateIndicator() {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == mPager.getCurrentItem() ? 0xffffffff : 0x88ffffff);
            mIndicator.getChildAt(i).setBackground(shape);
        }
    }

    /**
     * Touching the pager does not pause auto play here, unlike the library, which stops it when a
     * touch starts and restarts it on release.
     */
    public void startAutoPlay() {
        mHandler.removeCallbacks(mNext);
        if (mAutoPlay && mStarted) {
            mHandler.postDelayed(mNext, mDelayTime);
        }
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mNext);
    }
}
