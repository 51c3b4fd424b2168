/*
 * Loading footer for a SmartRefreshLayout that shows a grey ProgressDrawable in an image view from
 * the header_pull_load layout. While the user drags, onMoving scales that image by the drag
 * percentage. onStateChanged starts the spinner for the pull, release, refresh and load states,
 * and onFinish stops it. Most other RefreshFooter callbacks are empty, and it reports no
 * horizontal drag and no handling of the no-more-data flag.
 */
package com.obsarex.im.chat.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsarex.im.chat.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

@SuppressLint("RestrictedApi")
public class PullLoadFooter extends LinearLayout implements RefreshFooter {

    public ImageView refreshImage;
    public ProgressDrawable progressDrawable;
    public PullLoadFooter(Context context) {
        this(context, null);
    }

    public PullLoadFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here. The inflated layout must contain iv_refresh_header,
     * because refreshImage is used with no null check both here and in onMoving.
     */
    public PullLoadFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View header = View.inflate(context, R.layout.header_pull_load, this);
        refreshImage = header.findViewById(R.id.iv_refresh_header);
        // The drawable is created once per footer and reused by every start and stop. Its colour
        // is set as an ARGB value with full alpha.
        progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(0xFF666666);
        refreshImage.setImageDrawable(progressDrawable);
    }
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }
    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.d;
    }
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Scale follows the drag fraction below full extension, so percent 0.4 draws the icon at
        // 40% size. At 1 or more the last scale set is kept, and the icon stays near full size
        // while overscrolled.
        if (percent < 1f) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only these states start the drawable; it is stopped only in e.
        switch (newState) {
            // None, RefreshFinish and any state not listed leave the drawable alone. A spinner
            // already started keeps running until onFinish.
            case None:
                break;
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing:
            case PullUpToLoad:
            case ReleaseToLoad:
            case Loading:
                progressDrawable.start();
                break;
            case RefreshFinish:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns false whatever the flag, and the flag is not stored.
        return false;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // This is the only place the spinner stops. The returned 0 is handed back to the refresh
        // layout.
        progressDrawable.stop();
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    }
}
