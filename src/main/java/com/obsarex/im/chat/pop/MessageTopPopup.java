/*
 * Pin confirmation popup whose for-all option text is passed only when forAllAllowed is true, and
 * 0 otherwise.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.im.chat.R;

/**
 * Pins a message: for me, or for all when the box is ticked. Pinning for all is offered in a
 * single chat, and in a group to its admins (1) and owner (2).
 */
public class MessageTopPopup extends ChatConfirmPopup {
    public MessageTopPopup(Context context, boolean isGroup, int role) {
        super(context, R.string.chatpop_top_title, R.string.chatpop_top_content, forAllAllowed(isGroup, role) ? R.string.chatpop_top_for_all : 0);
    }

    public static boolean forAllAllowed(boolean isGroup, int role) {
        // Example: a group member with role 0 gets false, a group owner (2) gets true, and any
        // role in a single chat gets true.
        return !isGroup || role == 1 || role == 2;
    }

    /** Told true to pin for all, false for me. */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) { confirmListener = listener; }
}
