/*
 * ViewPager whose swipe paging can be switched off with setPagingEnabled. Both touch hooks
 * short-circuit on the flag, so while it is false the pager neither intercepts nor handles
 * touches.
 */
package com.garvinor.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势翻页的 ViewPager；关闭后仍可用 setCurrentItem 切换页面。
 */
public class NoScrollViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off the pager reports the touch unhandled, so it is not dragged.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves drags to the pages' own views.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
