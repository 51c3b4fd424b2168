/*
 * Shows each member of a group call by avatar. It looks the member's stored contact up by id when
 * the row binds and hands that avatar to ImageLoader.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.owen.im.internal.model.message.call.CallMemberDTO;

/** The members of a group's running call: each one's avatar as the stored contact gives it. */
public class GroupChatCallPanelAdapter extends BaseQuickAdapter<CallMemberDTO, BaseViewHolder> {
    public GroupChatCallPanelAdapter(int layoutResId) { super(layoutResId); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CallMemberDTO item) {
        // The lookup runs on every bind, so a contact stored after the call began shows once the
        // row binds again.
        ContactEntity contact = DbManager.getInstance().getContactDao().getContact(item.getId());
        // A member with no stored contact passes null to the loader. default_avatar is given as
        // both placeholder and error, so a missing or failed image shows it.
        ImageLoader.getInstance().load(contact == null ? null : contact.getAvatar()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(holder.getView(R.id.iv_avatar));
    }
}
