// Stand-in for SmartRefreshLayout 1.x (not served): the refresh layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * The library's RefreshLayout declares far more methods, among them delayed and failed finishes.
 */
public interface RefreshLayout {
    /** Finishes the refresh (and lets loading more start again). */
    RefreshLayout finishRefresh();

    /** Finishes loading more. */
    RefreshLayout finishLoadMore();

    /** Finishes loading more, with no more data to load. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** Starts a refresh as if pulled. */
    boolean autoRefresh();

    /** Enables or disables the pull-down refresh. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Sets the refresh listener. */
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);
}
