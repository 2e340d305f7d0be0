/** Stand-in for vlayout's VirtualLayoutManager (library not served here): every section here is linear, so a vertical LinearLayoutManager does the layout. */
package com.alibaba.android.vlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class VirtualLayoutManager extends LinearLayoutManager {

    public VirtualLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
