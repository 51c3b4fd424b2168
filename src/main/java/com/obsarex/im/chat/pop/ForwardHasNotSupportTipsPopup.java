/*
 * Reuses ChatConfirmPopup with the forward texts and no check box.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.im.chat.R;

/** Tells that some selected messages can't be forwarded; confirm forwards the rest. */
public class ForwardHasNotSupportTipsPopup extends ChatConfirmPopup {
    public ForwardHasNotSupportTipsPopup(Context context) {
        super(context, R.string.chatpop_forward_title, R.string.chatpop_forward_not_support, 0);
    }

    /**
     * Wraps the Runnable and drops the check state. The Runnable must not be null, because it is
     * called on confirm.
     */
    public void setOnConfirmClickListener(Runnable listener) { confirmListener = checked -> listener.run(); }
}
