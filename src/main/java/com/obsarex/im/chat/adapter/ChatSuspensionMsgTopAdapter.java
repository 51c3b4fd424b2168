/*
 * Binds each pinned message to a single text view in the layout id the caller passes in.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.utils.MessageExtUtils;

/** The pinned bar under the chat's header: one page per pinned message, its text in one line. */
public class ChatSuspensionMsgTopAdapter extends BaseQuickAdapter<GroupMsgTopListApi.MsgTopBean, BaseViewHolder> {
    public ChatSuspensionMsgTopAdapter(int layoutResId) { super(layoutResId); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupMsgTopListApi.MsgTopBean item) {
        // A missing message sets empty text rather than skipping the call, so a recycled row never
        // keeps the previous message's words.
        holder.setText(R.id.tv_content, item.getMessage() == null ? "" : MessageExtUtils.getPlainText(item.getMessage(), true));
    }
}
