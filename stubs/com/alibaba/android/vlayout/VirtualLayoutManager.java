/**
 * Stand-in for vlayout's VirtualLayoutManager (library not served here): every section here is
 * linear, so a vertical LinearLayoutManager does the layout. The sections' rows are inflated
 * without a parent; each row spans the list's width.
 */
package com.alibaba.android.vlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class VirtualLayoutManager extends LinearLayoutManager {

    public VirtualLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
