/*
 * DiffUtil callback that compares two snapshots of the chat message list so the adapter updates
 * only rows that moved or changed. A null list counts as empty, so its items are never read.
 */
package com.obsarex.im.chat.utils;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.obsarex.jimsdk.jetim.model.MessageModel;

import java.util.List;

/** Rows are the same message when their clientSeq is; their look changes with status, read state, ids and content. */
public class ChatListDiffCallBack extends DiffUtil.Callback {
    private final List<MessageModel> oldList, newList;

    public ChatListDiffCallBack(List<MessageModel> oldList, List<MessageModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int o, int n) {
        MessageModel a = oldList.get(o), b = newList.get(n);
        // A null message never matches, so DiffUtil treats it as removed and inserted; two
        // messages with null clientSeq do match.
        return a != null && b != null && TextUtils.equals(a.getClientSeq(), b.getClientSeq());
    }

    @Override
    public boolean areContentsTheSame(int o, int n) {
        // DiffUtil calls this only for pairs areItemsTheSame accepted, so neither message is null
        // here.
        MessageModel a = oldList.get(o), b = newList.get(n);
        // The content object is compared by identity, so a new object with equal fields still
        // counts as changed. Example: after an insert above, old row 3 becomes new row 4. Then old
        // 2 is checked against new 3, and if they are not the same message the row is rebound.
        return a.getMsgStatus() == b.getMsgStatus() && a.isRead() == b.isRead()
                && a.getSendReadCount() == b.getSendReadCount() && a.getTranslateStatus() == b.getTranslateStatus()
                && a.getMessageType() == b.getMessageType() && a.getMsgTime() == b.getMsgTime()
                && a.getProgress() == b.getProgress() && TextUtils.equals(a.getsMsgId(), b.getsMsgId())
                && a.getMessageTypeBaseModel() == b.getMessageTypeBaseModel()
                // The previous row decides the date header and the avatar.
                && (o == 0) == (n == 0) && (o == 0 || areItemsTheSame(o - 1, n - 1));
    }
}
