// Stand-in for SmartRefreshLayout 1.x (not served).
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** A refresh started. */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
