// Stand-in for SmartRefreshLayout 1.x (not served): the layout's side that a header is handed.
package com.scwang.smartrefresh.layout.api;

/**
 * Only getRefreshLayout here; the library's kernel also offers setState, moveSpinner, animSpinner
 * and more.
 */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
