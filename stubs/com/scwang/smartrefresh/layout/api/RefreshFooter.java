// Stand-in for SmartRefreshLayout 1.x (not served): the pull-up footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** No more data to load; returns whether the footer shows that itself. */
    boolean setNoMoreData(boolean noMoreData);
}
