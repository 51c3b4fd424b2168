/*
 * A centered XPopup notice inflated from pop_tips_base. onCreate fills in the title, hiding it
 * when empty, and the content, and wires the confirm view. setContent works before or after the
 * popup is built, because the content is kept in a field and pushed into the view once the view
 * exists.
 */
package com.obsarex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.base.R;

/** A notice with one confirm button; the confirm closes it, then runs the listener. */
public class TipsPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onConfirm();
    }

    private final String title;
    private String content;
    private OnConfirmClickListener listener;
    /**
     * Null until onCreate runs, which is why setContent checks it.
     */
    private TextView contentView;

    public TipsPopup(Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_tips_base;
    }

    @Override
    protected void onCreate() {
        TextView titleView = findViewById(R.id.tips_title_tv);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView = findViewById(R.id.tips_content_tv);
        contentView.setText(content);
        findViewById(R.id.tips_confirm_tv).setOnClickListener(v -> {
            dismiss();
            // The listener is read at click time, so it may be set even after the popup is shown.
            if (listener != null) listener.onConfirm();
        });
    }

    /** Replaces the text shown. */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) contentView.setText(content);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }
}
