/*
 * Tab bar kept in step with a ViewPager. setViewPager builds one tab per adapter page inside the
 * TabStrip child, and a page-change listener then drives the rest: while a page is dragged, it
 * hands the page and fractional offset to TabStrip, which slides the indicator between tabs, and
 * scrolls the bar to follow; when a page is selected, it moves the selected state. Tab clicks go
 * the other way, calling setCurrentItem on the pager. setCustomTabView must come before
 * setViewPager, since the layout ids are read while the tabs are built.
 */
package com.garvinor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 ViewPager 绑定的横向标签栏。每个标签由 setCustomTabView 给出的布局生成，文字取自
 * PagerAdapter 的页面标题；当前页的标签处于 selected 状态，下方画指示条；点击标签切换页面。
 * 标签放得下时平分宽度，放不下时横向滚动。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private ViewPager mViewPager;
    private final TabStrip mTabStrip;
    /**
     * Filled in tab order alongside the strip's children and cleared with them in setViewPager.
     */
    private final List<TextView> mTabTexts = new ArrayList<>();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the visible width when the tabs need less, which
        // with the tab weights below splits that width evenly.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 标签布局及其中显示标题的 TextView 的 id，需在 setViewPager 之前调用。
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * 指示条在所在标签内左右各缩进的像素。
     */
    public void setDividerPadding(int left, int right) {
        mTabStrip.mIndicatorPaddingLeft = left;
        mTabStrip.mIndicatorPaddingRight = right;
        mTabStrip.invalidate();
    }

    /**
     * 各标签中显示标题的 TextView，顺序与页面相同。
     */
    public List<TextView> getTabTexts() {
        return mTabTexts;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets setViewPager rebuild the tabs for another pager; a null pager leaves
        // the bar empty.
        mTabStrip.removeAllViews();
        mTabTexts.clear();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int current = mViewPager.getCurrentItem();
        // The pager must already have its adapter; the count is read here only, so pages added
        // later get a tab only when setViewPager runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            tabTitleView.setText(adapter.getPageTitle(i));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // Width 0 with weight 1 shares the strip equally among tabs; the cast holds because
            // inflating against mTabStrip gives LinearLayout params.
            lp.width = 0;
            lp.weight = 1;
            // Captured per tab so each listener switches to its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == current);
            mTabStrip.addView(tabView);
            mTabTexts.add(tabTitleView);
        }
        // Places the indicator on the current page before any scroll event arrives.
        mTabStrip.onViewPagerPageChanged(current, 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild == null) {
            return;
        }
        // Keeps the current tab centred while the strip is wider than the screen.
        int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth())
                - (getWidth() - selectedChild.getWidth()) / 2;
        // Example: a 200px tab at left 600 in a 400px-wide bar, half dragged, gives 600 + 100 -
        // 100 = 600; HorizontalScrollView clamps the value, so near either end the bar stops at
        // its edge.
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips pages the strip has no tab for.
            if (position >= mTabStrip.getChildCount()) {
                return;
            }
            // position is the page left of the drag and positionOffset its 0..1 progress toward
            // the next page, which TabStrip uses to place the indicator between them.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one tab, the newly selected page's, ends up in the selected state.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 标签容器，负责画指示条和标签之间的分隔线。
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private final int mDividerWidth;
        /**
         * Indicator and divider colors are picked by tab index, cycling when fewer colors than
         * tabs are given.
         */
        private int[] mIndicatorColors = {0xFFE0483E};
        private int[] mDividerColors = {0x20000000};
        private int mIndicatorPaddingLeft;
        private int mIndicatorPaddingRight;
        /**
         * Page left of the current drag and the drag's fraction, set only through
         * onViewPagerPageChanged and read in onDraw.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns it back on so the indicator and
            // dividers are drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            float density = context.getResources().getDisplayMetrics().density;
            // 2dp rounded to whole pixels, e.g. 6 at density 2.75 (5.5 + 0.5).
            mIndicatorHeight = (int) (2 * density + 0.5f);
            // 1dp truncated, but at least 1px so the line still shows at low density, e.g. 1 at
            // density 0.75.
            mDividerWidth = Math.max(1, (int) density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }

            // Dividers between tabs, half the strip's height, centred.
            int dividerTop = height / 4;
            // One fewer than the tabs: there is no divider after the last tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawRect(child.getRight() - mDividerWidth / 2f, dividerTop,
                        child.getRight() + mDividerWidth / 2f, height - dividerTop, mPaint);
            }

            // Indicator under the current tab, moved along with the page while it is dragged.
            View selectedTab = getChildAt(Math.min(mSelectedPosition, childCount - 1));
            float left = selectedTab.getLeft();
            float right = selectedTab.getRight();
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                // Linear blend toward the next tab: at offset 0.25, between tabs spanning 0-100
                // and 100-300, left is 25 and right 150.
                left = mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right;
            }
            float tabWidth = right - left;
            float indicatorLeft = left + mIndicatorPaddingLeft;
            float indicatorRight = right - mIndicatorPaddingRight;
            // A padding larger than a narrow tab allows still leaves the middle third marked.
            if (indicatorRight - indicatorLeft < tabWidth / 3) {
                // Example: a 90px tab with 40px padding each side leaves 10px, under 30, so the
                // indicator spans 30 to 60.
                indicatorLeft = left + tabWidth / 3;
                indicatorRight = right - tabWidth / 3;
            }
            // The color follows the page left of a drag and switches when the selected position
            // changes.
            mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            canvas.drawRect(indicatorLeft, height - mIndicatorHeight, indicatorRight, height, mPaint);
        }
    }
}
