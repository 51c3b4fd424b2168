/*
 * Refresh header for a SmartRefreshLayout that shows a grey ProgressDrawable in the
 * iv_refresh_header image of header_pull_load. onMoving scales that image with the pull
 * percentage. Only the pull, release and refresh states start the spinner, and onFinish stops it.
 * The remaining RefreshHeader callbacks are empty, and horizontal drag is reported as unsupported.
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
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

@SuppressLint("RestrictedApi")
public class PullLoadHeader extends LinearLayout implements RefreshHeader {

    public ImageView refreshImage;
    public ProgressDrawable progressDrawable;

    public PullLoadHeader(Context context) {
        this(context, null);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end here. The layout must supply iv_refresh_header, since
     * refreshImage is dereferenced without a null check here and in onMoving.
     */
    public PullLoadHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View header = View.inflate(context, R.layout.header_pull_load, this);
        refreshImage = header.findViewById(R.id.iv_refresh_header);
        // One drawable serves the header's whole life. It is tinted once as an opaque ARGB grey.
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
        // Below full pull the icon scales with the fraction; for example, 0.25 gives a quarter
        // size. At 1 and above the previous scale stays, so the icon does not grow past its last
        // value while overscrolled.
        if (percent < 1f) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Unlike the footer, the load states do not start the spinner here. None, RefreshFinish
        // and every other state leave it as it is.
        switch (newState) {
            case None:
                break;
            case PullDownToRefresh:
            case ReleaseToRefresh:
            case Refreshing:
                progressDrawable.start();
                break;
            case RefreshFinish:
                break;
        }
    }



    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stopping only here means a spinner started by a pull runs until the layout reports the
        // finish.
        progressDrawable.stop();
        return 0;
    }
    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    }
}
