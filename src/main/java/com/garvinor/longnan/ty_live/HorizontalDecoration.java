/*
 * Supplies per-item offsets to a horizontal RecyclerView, adding no vertical space.
 */
package com.garvinor.longnan.ty_live;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向列表的间距：每项左边留10dp，最后一项右边也留。
 */
public class HorizontalDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast truncates, so 10 × 3.0 gives 30px and 10 × 1.5 gives 15px.
        int space = (int) (10 * view.getResources().getDisplayMetrics().density);
        int position = parent.getChildAdapterPosition(view);
        // With a null adapter, last stays false and no right gap is added.
        boolean last = parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
        outRect.set(space, 0, last ? space : 0, 0);
    }
}
