/*
 * Confirms withdrawing a message; passes 0 as the option text, so no for-all choice is offered.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.im.chat.R;

/** Asks before a sent message is withdrawn for everyone. */
public class MessageWithdrawConfirmPopup extends ChatConfirmPopup {
    public MessageWithdrawConfirmPopup(Context context) {
        super(context, R.string.chatpop_withdraw_title, R.string.chatpop_withdraw_content, 0);
    }

    /**
     * The base listener takes a checked flag; this adapter ignores it and runs the plain Runnable.
     */
    public void setOnConfirmClickListener(Runnable listener) { confirmListener = checked -> listener.run(); }
}
