/*
 * Item decoration that spaces grid cells evenly: each cell gets the full padding below it and, in
 * the first row, above it, while left and right offsets are split so every gap between columns,
 * and both outer edges, come to mPadding.
 */
package com.garvinor.ui.adapter.recyc;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 无头部的网格列表间距：每格四周留出间距，列之间的间距与两侧边距相同。
 */
public class NoHeadListItemDecoration extends RecyclerView.ItemDecoration {

    private int mPadding;

    public NoHeadListItemDecoration(int padding) {
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A layout manager other than GridLayoutManager is treated as a single column.
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        int column = position % spanCount;
        // Example: padding 30 over 3 columns gives column 0 left 30 right 10, column 1 left 20
        // right 20, column 2 left 10 right 30, so each inner gap is 10+20=30.
        outRect.left = mPadding - column * mPadding / spanCount;
        outRect.right = (column + 1) * mPadding / spanCount;
        // Only the first row gets top padding; below that, each row's top gap is the bottom
        // padding of the row above.
        outRect.top = position < spanCount ? mPadding : 0;
        outRect.bottom = mPadding;
    }
}
