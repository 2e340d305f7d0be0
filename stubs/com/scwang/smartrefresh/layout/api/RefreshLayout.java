/** Stand-in for SmartRefreshLayout's RefreshLayout interface (library not served here): the refresh/load-more state the listeners are handed. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    boolean autoRefresh();

    boolean autoLoadmore();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    boolean isRefreshing();

    boolean isLoading();
}
