// Stand-in for SmartRefreshLayout 1.x (not served): what a header or footer does for the layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Initialized: the layout hands over its kernel, the view's height and the maximum drag. */
    void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight);

    /** Moving: the offset changed, percent = offset / height. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Released past the trigger point. */
    void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh or load animation starts. */
    void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight);

    /** Finished; returns how long (ms) the finish shows before the view goes back. */
    int onFinish(@NonNull RefreshLayout layout, boolean success);

    /** Horizontal drag, reported only when isSupportHorizontalDrag() is true. */
    void onHorizontalDrag(float percent, int offset, int height);

    /** Whether horizontal drag is reported. */
    boolean isSupportHorizontalDrag();

    /** The layout's state changed. */
    void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
