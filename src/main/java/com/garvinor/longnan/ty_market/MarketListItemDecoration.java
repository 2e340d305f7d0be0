/*
 * Gives each single-span grid cell a top gap and side gaps of the size passed in, splitting the
 * middle gap between both columns.
 */
package com.garvinor.longnan.ty_market;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 市场两列商品列表的间距：两侧和中间都留出间距，占满整行的头部不留。
 */
public class MarketListItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSize;

    public MarketListItemDecoration(int size) {
        mSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a GridLayoutManager; any other LayoutParams
        // throws ClassCastException.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.getSpanSize() > 1) {
            return;
        }
        boolean left = lp.getSpanIndex() == 0;
        // For a size of 20, a left cell gets 20 on its left and 10 on its right, and a right cell
        // the reverse, so the middle gap totals 20; for 15 each half is 7, giving 14.
        outRect.set(left ? mSize : mSize / 2, mSize, left ? mSize / 2 : mSize, 0);
    }
}
