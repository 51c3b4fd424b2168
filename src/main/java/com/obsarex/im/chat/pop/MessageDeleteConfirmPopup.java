/*
 * Reuses ChatConfirmPopup with the delete texts, and adds the check box only when bothAllowed
 * permits deletion on the other side. The box's label differs between a group and a private chat.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.obsarex.im.chat.R;

/**
 * Asks before messages are deleted. "Also delete for the other side" is offered only where it is
 * allowed: the message has reached the server, and it is my own, or I am a group's admin (1) or owner (2).
 */
public class MessageDeleteConfirmPopup extends ChatConfirmPopup {
    /** File helper: the messages are all mine. */
    public MessageDeleteConfirmPopup(Context context, boolean canDeleteBoth) {
        // isMeSend true and isGroup false make the offer depend on canDeleteBoth alone.
        this(context, canDeleteBoth, true, false, 0);
    }

    /** A selection: in a group only a manager may delete others' messages for all. */
    public MessageDeleteConfirmPopup(Context context, boolean canDeleteBoth, boolean isGroup, int role) {
        // Outside a group the messages count as mine; in a group they count as not mine, so the
        // role decides. For example, a group with role 0 makes bothAllowed false, and no check box
        // is shown.
        this(context, canDeleteBoth, !isGroup, isGroup, role);
    }

    public MessageDeleteConfirmPopup(Context context, boolean canDeleteBoth, boolean isMeSend, boolean isGroup, int role) {
        super(context, R.string.chatpop_delete_title, R.string.chatpop_delete_content,
                bothAllowed(canDeleteBoth, isMeSend, isGroup, role) ? (isGroup ? R.string.chatpop_delete_for_all : R.string.chatpop_delete_for_both) : 0);
    }

    public static boolean bothAllowed(boolean canDeleteBoth, boolean isMeSend, boolean isGroup, int role) {
        // && binds tighter than ||, so this reads: canDeleteBoth, and either mine or a group with
        // role 1 or 2. For example, a group, not mine, role 2 gives true.
        return canDeleteBoth && (isMeSend || isGroup && (role == 1 || role == 2));
    }

    /** Told whether the message goes on the other side(s) too. */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) { confirmListener = listener; }
}
