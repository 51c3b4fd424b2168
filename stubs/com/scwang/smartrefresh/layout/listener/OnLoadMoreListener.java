// Stand-in for SmartRefreshLayout 1.x (not served).
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** Loading more started. */
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
