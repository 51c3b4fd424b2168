// Stand-in for SmartRefreshLayout 1.x (not served): hosts a header, a footer and one content view;
// pulling the content down past the header's height refreshes, pulling it up past the footer's
// height loads more, and the listeners are called for each.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Drives the header, footer and content by setting translationY on every child directly, with no
 * animator, so releasing, finishing and autoRefresh jump straight to their offsets, where the
 * SmartRefreshLayout library animates each of these moves.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean noMoreData;
    private final int touchSlop;
    private float downY;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) header = (RefreshHeader) child;
            else if (child instanceof RefreshFooter && footer == null) footer = (RefreshFooter) child;
            else if (content == null) content = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(width, height);
        if (header != null) header.onInitialized(this, header.getView().getMeasuredHeight(), maxDrag(header));
        if (footer != null) footer.onInitialized(this, footer.getView().getMeasuredHeight(), maxDrag(footer));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) content.layout(0, 0, width, height);
        if (header != null) {
            View v = header.getView();
            v.layout(0, -v.getMeasuredHeight(), width, 0);
        }
        if (footer != null) {
            View v = footer.getView();
            v.layout(0, height, width, height + v.getMeasuredHeight());
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || state != RefreshState.None) return false;
        float dy = ev.getY() - downY;
        return (dy > touchSlop && canRefresh() && !canContentScroll(-1))
                || (dy < -touchSlop && canLoadMore() && !canContentScroll(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != RefreshState.None && !isPulling()) return true;
                int moved = (int) ((ev.getY() - downY) * DRAG_RATE);
                if (moved > 0 && canRefresh()) {
                    moveTo(Math.min(moved, maxDrag(header)), true);
                    setState(moved >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (moved < 0 && canLoadMore()) {
                    moveTo(Math.max(moved, -maxDrag(footer)), true);
                    setState(-moved >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                } else {
                    moveTo(0, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) startRefresh();
                else if (state == RefreshState.ReleaseToLoad) startLoadMore();
                else if (isPulling()) reset();
                return true;
            default:
                return true;
        }
    }

    private boolean isPulling() {
        return state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                || state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad;
    }

    private boolean canRefresh() {
        return enableRefresh && refreshListener != null;
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !noMoreData;
    }

    private boolean canContentScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return footer == null ? 0 : footer.getView().getMeasuredHeight();
    }

    private int maxDrag(RefreshInternal view) {
        return view == null ? getHeight() : (int) (view.getView().getMeasuredHeight() * MAX_DRAG_RATE);
    }

    private void moveTo(int newOffset, boolean dragging) {
        offset = newOffset;
        applyOffset();
        if (offset >= 0 && header != null && headerHeight() > 0) {
            header.onMoving(dragging, offset / (float) headerHeight(), offset, headerHeight(), maxDrag(header));
        }
        if (offset <= 0 && footer != null && footerHeight() > 0) {
            footer.onMoving(dragging, -offset / (float) footerHeight(), -offset, footerHeight(), maxDrag(footer));
        }
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(offset);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) return;
        state = newState;
        if (header != null) header.onStateChanged(this, old, newState);
        if (footer != null) footer.onStateChanged(this, old, newState);
    }

    private void reset() {
        // Jumps back to offset 0 at once, both after a finished refresh or load and after a pull
        // released short of the header or footer height; the library animates the content back
        // instead.
        moveTo(0, false);
        setState(RefreshState.None);
    }

    private void startRefresh() {
        moveTo(headerHeight(), false);
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onReleased(this, headerHeight(), maxDrag(header));
            header.onStartAnimator(this, headerHeight(), maxDrag(header));
        }
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        moveTo(-footerHeight(), false);
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.onReleased(this, footerHeight(), maxDrag(footer));
            footer.onStartAnimator(this, footerHeight(), maxDrag(footer));
        }
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        setNoMoreData(false);
        if (state == RefreshState.Refreshing) {
            int delay = header == null ? 0 : header.onFinish(this, true);
            setState(RefreshState.RefreshFinish);
            postDelayed(this::reset, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            int delay = footer == null ? 0 : footer.onFinish(this, true);
            setState(RefreshState.LoadFinish);
            postDelayed(this::reset, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        setNoMoreData(true);
        return this;
    }

    private void setNoMoreData(boolean value) {
        noMoreData = value;
        if (footer != null) footer.setNoMoreData(value);
    }

    @Override
    public boolean autoRefresh() {
        // Moves to the full header height and calls onRefresh synchronously, so the listener has
        // already run when this returns true; the library animates the header in instead of
        // jumping.
        if (state != RefreshState.None || !canRefresh()) return false;
        moveTo(headerHeight(), false);
        setState(RefreshState.ReleaseToRefresh);
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }
}
