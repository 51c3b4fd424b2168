/*
 * Confirms resending a failed message; passes 0 as the option text, the value MessageTopPopup also
 * passes when it offers no for-all option.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.im.chat.R;

/** Asks before a failed message is sent again. */
public class MessageResendConfirmPopup extends ChatConfirmPopup {
    public MessageResendConfirmPopup(Context context) {
        super(context, R.string.chatpop_resend_title, R.string.chatpop_resend_content, 0);
    }

    /**
     * The base listener takes a checked flag; this adapter drops it and runs the plain Runnable.
     */
    public void setOnConfirmClickListener(Runnable listener) { confirmListener = checked -> listener.run(); }
}
