/*
 * A centered XPopup confirm dialog inflated from pop_custom_right_primary. The shorter
 * constructors fill in missing button texts from resources: the cancel text defaults to
 * common_cancel and the confirm text to common_confirm. onCreate puts the texts into the views and
 * hides an empty title. The cancel button only dismisses, while confirm dismisses and then calls
 * the listener.
 */
package com.obsarex.base.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.base.R;

/** Confirm dialog: title, content, cancel on the left and the primary confirm on the right. */
public class CustomRightPrimaryPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onConfirm();
    }

    private final String cancel, confirm, title, content;
    private OnConfirmClickListener listener;

    public CustomRightPrimaryPopup(Context context, String cancel, String confirm, String title, String content) {
        super(context);
        this.cancel = cancel;
        this.confirm = confirm;
        this.title = title;
        this.content = content;
    }

    public CustomRightPrimaryPopup(Context context, String confirm, String title, String content) {
        // Three-text form: the cancel text comes from common_cancel.
        this(context, context.getString(R.string.common_cancel), confirm, title, content);
    }

    public CustomRightPrimaryPopup(Context context, String title, String content) {
        // Two-text form: the confirm text comes from common_confirm, then the chained constructor
        // adds the cancel text; the title and content pass through unchanged.
        this(context, context.getString(R.string.common_confirm), title, content);
    }

    /**
     * Returns this so it can be chained on the constructor. Since the listener is read only when
     * confirm is clicked, it can be set before or after showing.
     */
    public CustomRightPrimaryPopup setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_custom_right_primary;
    }

    @Override
    protected void onCreate() {
        TextView titleTv = findViewById(R.id.pop_primary_title_tv);
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.pop_primary_content_tv)).setText(content);
        TextView cancelTv = findViewById(R.id.pop_primary_cancel_tv);
        cancelTv.setText(cancel);
        // Cancel only closes the popup; no callback is made.
        cancelTv.setOnClickListener(v -> dismiss());
        TextView confirmTv = findViewById(R.id.pop_primary_confirm_tv);
        confirmTv.setText(confirm);
        confirmTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
    }
}
