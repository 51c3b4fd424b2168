/*
 * When the popup is created, fills pop_confirm_chatpop with the given string resources. Cancel
 * only dismisses; confirm dismisses and then reports whether the check box is ticked. Subclasses
 * choose the texts and set confirmListener.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.im.chat.R;

/** Confirm dialog shared by the chat's confirm popups: title, text, an optional check box, cancel and confirm. */
public class ChatConfirmPopup extends CenterPopupView {
    /** Told on confirm whether the check box was ticked. */
    public interface OnConfirmClickListener { void onConfirm(boolean checked); }

    private final int titleRes, contentRes, checkRes;
    /**
     * Public so subclasses can wrap their own callback types in it; when it is null, confirm only
     * dismisses.
     */
    public OnConfirmClickListener confirmListener;

    /** checkRes 0 hides the check box. */
    public ChatConfirmPopup(Context context, int titleRes, int contentRes, int checkRes) {
        super(context);
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.checkRes = checkRes;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_confirm_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.cp_title)).setText(titleRes);
        ((TextView) findViewById(R.id.cp_content)).setText(contentRes);
        CheckBox check = findViewById(R.id.cp_check);
        // The check box is only ever made visible here. With 0 it keeps the layout's own
        // visibility, and its state is still read on confirm.
        if (checkRes != 0) {
            check.setText(checkRes);
            check.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.cp_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.cp_confirm).setOnClickListener(v -> {
            // The popup closes first, and the listener then gets the box's state as read at the
            // moment of the tap.
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm(check.isChecked());
        });
    }
}
