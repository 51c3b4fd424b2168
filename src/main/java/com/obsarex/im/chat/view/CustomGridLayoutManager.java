/*
 * A GridLayoutManager whose smooth scroll speed is set by a static speedFactor shared by every
 * instance of this class. The static useDefaultScroll switch sends smooth scrolls back to the
 * stock GridLayoutManager behaviour. An IndexOutOfBoundsException thrown during layout is logged
 * and swallowed instead of crashing.
 */
package com.obsarex.im.chat.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.logan.Logger;

public class CustomGridLayoutManager extends GridLayoutManager {
    /**
     * Static, so changing it affects every CustomGridLayoutManager, including scrolls already
     * started, since the scroller reads it through getSpeedFactor.
     */
    public static float speedFactor = 1;

    public static float getSpeedFactor() {
        return speedFactor;
    }

    /**
     * When true, smoothScrollToPosition ignores speedFactor and uses the inherited scroller.
     */
    public static boolean useDefaultScroll = false;


    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the inherited layout throws an IndexOutOfBoundsException, this pass ends early
            // and the children may stay partly laid out until the next layout pass.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("ChatListAdapter：" + e.getMessage());
        }
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        if (useDefaultScroll) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            // 创建自定义的平滑滚动器，设置滚动速度
            RecyclerView.SmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        // Delegates to this manager so the scroller knows which direction leads to
                        // the target item.
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // 返回 CustomGridLayoutManager 计算的滚动向量
                            return CustomGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // 按速度系数计算滚动速度
                            return CustomGridLayoutManager.getSpeedFactor() / displayMetrics.density;
                        }
                    };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
