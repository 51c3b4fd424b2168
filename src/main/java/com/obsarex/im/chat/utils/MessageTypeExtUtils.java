/*
 * Picks and inflates the row layout for a message, then wraps it in a MessageRowHolder. Notice
 * types always get the centered notice layout. Every other type gets the outgoing or incoming
 * layout by direction. The chat list works out direction and type from its packed view type, while
 * the forward detail always uses the incoming layout.
 */
package com.obsarex.im.chat.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.utils.ViewTypeConvert;

/** The row of each message type and direction. */
public final class MessageTypeExtUtils {
    private MessageTypeExtUtils() {
    }

    /** Types shown as a line in the middle: recall (8), deletion (9), time (19) and system (100) notices. */
    public static boolean isNotice(int type) {
        return type == 8 || type == 9 || type == 19 || type == 100;
    }

    /** The chat list's row for a view type (direction and type, see ViewTypeConvert). */
    public static BaseMessageHolder createViewHolder(ViewGroup parent, int viewType) {
        // Direction 1 means outgoing; the chat list always hides the role.
        return create(parent, ViewTypeConvert.getMessageType(viewType), ViewTypeConvert.getDirection(viewType) == 1, true);
    }

    /** The forward detail's row: every message as received, with its sender's role when nicknames show. */
    public static BaseMessageHolder createHolder(ViewGroup parent, int messageType, boolean showNickname) {
        // The role shows only when nicknames show.
        return create(parent, messageType, false, !showNickname);
    }

    private static BaseMessageHolder create(ViewGroup parent, int type, boolean outgoing, boolean hideRole) {
        // The notice test comes before direction, so a notice looks the same whoever sent it.
        int layout = isNotice(type) ? R.layout.item_message_notice_chatui
                : outgoing ? R.layout.item_message_to_chatui : R.layout.item_message_from_chatui;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MessageRowHolder(view, hideRole, outgoing);
    }
}
