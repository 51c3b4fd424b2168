/*
 * A LinearLayoutManager that makes scrolling and layout tolerant of exceptions and lets a shared
 * static speedFactor set the smooth scroll speed. Layout and scroll calls are wrapped. Scrolls
 * that throw report zero pixels consumed, and an index error also triggers requestLayout so the
 * next pass can rebuild the views. smoothScrollToPosition drops targets outside the adapter's
 * range before choosing either the stock scroller or the custom-speed one, as useDefaultScroll
 * decides.
 */
package com.obsarex.im.chat.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.logan.Logger;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Static, so every CustomLinearLayoutManager shares it; it is separate from the grid manager's
     * factor of the same name.
     */
    public static float speedFactor = 1;

    public static float getSpeedFactor() {
        return speedFactor;
    }

    public static boolean useDefaultScroll = false;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("CustomLinearLayoutManager onLayoutChildren IndexOutOfBoundsException: " + e);
        } catch (Exception e) {
            Logger.error("CustomLinearLayoutManager onLayoutChildren Exception: " + e);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Returning 0 tells RecyclerView no pixels were consumed, so a failed scroll step
            // leaves the content where it was.
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("CustomLinearLayoutManager scrollVerticallyBy IndexOutOfBoundsException: " + e + ", dy=" + dy);
            try {
                // Requested only for index errors, which usually mean the views are out of step
                // with the adapter; other exceptions return 0 without a relayout.
                requestLayout(); // 尝试重新布局
            } catch (Exception ex) {
                Logger.error("CustomLinearLayoutManager requestLayout Exception: " + ex);
            }
            return 0;
        } catch (Exception e) {
            Logger.error("CustomLinearLayoutManager scrollVerticallyBy Exception: " + e);
            return 0;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Mirrors scrollVerticallyBy for horizontal orientation, with the same return-0 and
        // relayout handling.
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("CustomLinearLayoutManager scrollHorizontallyBy IndexOutOfBoundsException: " + e + ", dx=" + dx);
            try {
                requestLayout(); // 尝试重新布局
            } catch (Exception ex) {
                Logger.error("CustomLinearLayoutManager requestLayout Exception: " + ex);
            }
            return 0;
        } catch (Exception e) {
            Logger.error("CustomLinearLayoutManager scrollHorizontallyBy Exception: " + e);
            return 0;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // 防止尝试滚动到不存在的位置
        if (position < 0) return;

        // 检查是否有适配器，以及位置是否超出范围
        if (recyclerView.getAdapter() != null && position >= recyclerView.getAdapter().getItemCount()) {
            return;
        }

        if (useDefaultScroll) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            // 创建自定义的平滑滚动器，设置滚动速度
            RecyclerView.SmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // 返回 CustomLinearLayoutManager 计算的滚动向量
                            return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // 按速度系数计算滚动速度
                            return CustomLinearLayoutManager.getSpeedFactor() / displayMetrics.density;
                        }
                    };
            smoothScroller.setTargetPosition(position);
            // Hands the scroller to this manager, which starts it on the attached RecyclerView.
            startSmoothScroll(smoothScroller);
        }
    }
}
