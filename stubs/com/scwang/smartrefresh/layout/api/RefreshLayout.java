// Stand-in for SmartRefreshLayout 1.x (not served): the refresh layout as its listeners see it.
// Members carry the short names that the app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    /** Finishes the refresh (and lets loading more start again). */
    RefreshLayout x();

    /** Finishes loading more. */
    RefreshLayout s();

    /** Finishes loading more, with no more data to load. */
    RefreshLayout w();

    /** Starts a refresh as if pulled. */
    boolean q();

    /** Enables or disables the pull-down refresh. */
    RefreshLayout H(boolean enabled);

    /** Sets the refresh listener. */
    RefreshLayout L(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);
}
