package com.obsarex.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obsarex.im.chat.R;

/**
 * The group chat's call panel: a header ("N in a video call") that opens and closes the content
 * below it (the members' avatars and the join button). The status listener hears true when the
 * header stands alone (content closed), false when the content shows.
 */
public class GroupCallPanelView extends LinearLayout {
    private final View headerLayout, contentLayout;
    private StatusChangeListener statusChangeListener;

    public GroupCallPanelView(Context context) {
        this(context, null);
    }

    public GroupCallPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerLayout = inflater.inflate(R.layout.layout_call_panel_header_chatui, this, false);
        contentLayout = inflater.inflate(R.layout.layout_call_panel_content_chatui, this, false);
        addView(headerLayout);
        addView(contentLayout);
        contentLayout.setVisibility(GONE);
        headerLayout.setOnClickListener(v -> {
            if (isExpanded()) hide(true);
            else show();
        });
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        statusChangeListener = listener;
        if (listener != null) listener.onStatusChanged(!isExpanded());
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public boolean isExpanded() {
        return contentLayout.getVisibility() == VISIBLE;
    }

    public void show() {
        contentLayout.setVisibility(VISIBLE);
        if (statusChangeListener != null) statusChangeListener.onStatusChanged(false);
    }

    /** Closes the content (animate is accepted for the callers; the change is immediate). */
    public void hide(boolean animate) {
        contentLayout.setVisibility(GONE);
        if (statusChangeListener != null) statusChangeListener.onStatusChanged(true);
    }

    public interface StatusChangeListener {
        void onStatusChanged(boolean isTopAttached);
    }
}
