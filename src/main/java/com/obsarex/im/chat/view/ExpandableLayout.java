/*
 * A vertical layout whose first child is a header and second is the content. The content starts
 * hidden, and tapping the header toggles it. Opening by tap always notifies the listener; hide
 * notifies only when asked.
 */
package com.obsarex.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header over a content part, its two children in this order. Tapping the header shows or hides
 * the content; the listener hears whether the header now sits on top of the shown content.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnStatusChangeListener {
        void onStatusChange(boolean isTopAttached);
    }

    private OnStatusChangeListener statusChangeListener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the header sits above the content.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation has added the children; a layout without two children fails here.
        getContentLayout().setVisibility(GONE);
        getHeaderLayout().setOnClickListener(v -> {
            // A tap on shown content hides it, and a tap on hidden content shows it; both notify.
            if (getContentLayout().getVisibility() == VISIBLE) hide(true);
            else setExpanded(true, true);
        });
    }

    public View getHeaderLayout() {
        return getChildAt(0);
    }

    public View getContentLayout() {
        return getChildAt(1);
    }

    public void setStatusChangeListener(OnStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Hides the content; notify tells the listener. */
    public void hide(boolean notify) {
        setExpanded(false, notify);
    }

    /**
     * The listener gets the new shown state: true means the content is now visible under the
     * header.
     */
    private void setExpanded(boolean expanded, boolean notify) {
        getContentLayout().setVisibility(expanded ? VISIBLE : GONE);
        if (notify && statusChangeListener != null) statusChangeListener.onStatusChange(expanded);
    }
}
