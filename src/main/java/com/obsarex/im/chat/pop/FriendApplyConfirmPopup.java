/*
 * Reuses ChatConfirmPopup with the friend-apply texts and no check box; confirm runs the given
 * Runnable.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.im.chat.R;

/** Asks before a friend application is sent to the chat's peer. */
public class FriendApplyConfirmPopup extends ChatConfirmPopup {
    public FriendApplyConfirmPopup(Context context) {
        super(context, R.string.chatpop_apply_title, R.string.chatpop_apply_content, 0);
    }

    public FriendApplyConfirmPopup setOnConfirmListener(Runnable onConfirm) {
        // The check state is ignored; returns this so the call can be chained before the popup is
        // shown.
        confirmListener = checked -> onConfirm.run();
        return this;
    }
}
