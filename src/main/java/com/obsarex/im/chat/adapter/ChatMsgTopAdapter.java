package com.obsarex.im.chat.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.viewholder.ChatMsgTopHolder;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.ViewTypeConvert;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.List;

/**
 *
 * Adapter
 */
public class ChatMsgTopAdapter extends RecyclerView.Adapter<ChatMsgTopHolder> {

    public final List<GroupMsgTopListApi.MsgTopBean> topMessages;
    public final String conversationId;

    public ChatMsgTopHolder.OnMsgActionCallback msgActionCallback;

    public ChatMsgTopHolder.OnLongClickCallback longClickCallback;

    public ChatMsgTopHolder.OnPositioningClickCallback positioningClickCallback;

    public ChatMsgTopAdapter(List<GroupMsgTopListApi.MsgTopBean> topMessages, String conversationId) {
        this.topMessages = topMessages;
        this.conversationId = conversationId;
    }


    @Override
    public int getItemCount() {
        return topMessages != null ? topMessages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 when the list is empty, the position is out of range, or the bean or its
        // message is null.
        if (topMessages == null || topMessages.isEmpty()) {
            return -1;
        }
        if (position >= topMessages.size() || position < 0) {
            return -1;
        }
        GroupMsgTopListApi.MsgTopBean msgTopBean = topMessages.get(position);
        if(msgTopBean == null || msgTopBean.getMessage() == null){
            return -1;
        }
        MessageModel message = msgTopBean.getMessage();

        int messageType = message.getMessageType();
        return ViewTypeConvert
                .toViewType(
                        message.isMeSend() ? 1 : 0,
                        messageType);
    }

    @NonNull
    @Override
    public ChatMsgTopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final int direction = ViewTypeConvert.getDirection(viewType);
        int layoutId = R.layout.item_top_message_text_from;
        if (direction == 1) {
            layoutId = R.layout.item_top_message_text_to;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ChatMsgTopHolder messageHolder = new ChatMsgTopHolder(view);
        messageHolder.setOnLongClickCallback(longClickCallback);
        messageHolder.setOnMsgActionCallback(msgActionCallback);
        messageHolder.setOnPositioningClickCallback(positioningClickCallback);
        return messageHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMsgTopHolder holder, int position) {
        if (topMessages == null || position >= topMessages.size() || position < 0) {
            return;
        }
        //View Type
        final int viewType = getItemViewType(position);
        //Top Message
        GroupMsgTopListApi.MsgTopBean topMessageBean;
        //Pre Message
        MessageModel preMessage = null;
        // The previous bean's message may be null, and a null is treated below the same as having
        // no previous message.
        if (position - 1 >= 0) {
            topMessageBean = topMessages.get(position - 1);
            preMessage = topMessageBean.getMessage();
        }
        //Current Message
        topMessageBean = topMessages.get(position);
        MessageModel message = topMessageBean.getMessage();
        if (message == null) {
            return;
        }
        holder.setMsgTime(message.getMsgTime());
        if (message.isFromStatusDisabled()) {
            holder.showSenderName(true,StringUtils.getString(R.string.member_status_disabled));
        } else {
            // Looks the sender up as a member of this conversation. If there is no member, or the
            // member has an empty display name, the local contact is tried next.
            GroupMember member = OIM.getInstance().getGroupMemberManager().getGroupMember(conversationId, message.getSenderId());
            if (member != null && !TextUtils.isEmpty(member.getRealShowName())) {
                holder.showSenderName(true,member.getRealShowName());
            } else {
                //Fall back to the local contact
                ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(message.getSenderId());
                // Starts as an empty string, so a missing contact or an empty remark both fall
                // through to the sender name carried by the message.
                String remarks = "";
                if (contactEntity != null) {
                    remarks = contactEntity.getRemarks();
                }
                //1.
                if (!TextUtils.isEmpty(remarks)) {
                    holder.showSenderName(true,remarks);
                } else {
                    //2.
                    holder.showSenderName(true, message.getSenderRealShowName());
                }
            }
        }
        if (message.isMeSend()) {
            holder.hideAvatar();
        } else {
            //Show the avatar unless the previous message has the same sender
            if (preMessage == null || preMessage.getMessageType() == MessageModel.TYPE_RECALL) {
                holder.setAvatarVisible(true);
            } else {
                String preSenderId = preMessage.getSenderId();
                // Turns a null or empty previous sender id into "" so the equals check cannot
                // throw. For example, a null previous id compared with "u1" does not match, so the
                // avatar is shown.
                if (TextUtils.isEmpty(preSenderId)) {
                    preSenderId = "";
                }
                if (preSenderId.equals(message.getSenderId())) {
                    //Same sender
                    holder.setAvatarVisible(false);
                } else {
                    holder.setAvatarVisible(true);
                }
            }
            //Disabled sender avatar
            if (message.isFromStatusDisabled()) {
                holder.setAvatarResource(R.drawable.ic_contact_disabled);
            } else {
                holder.setAvatarUrl(message.getSenderAvatar());
            }
        }

        if (message.isMeSend) {
            holder.setTranslateContent(formatSelfContent(message));
            holder.setTranslateStatus(message.getTranslateStatus());
        } else {
            holder.setTranslateContent(formatOtherContent(message));
            holder.setTranslateStatus(message.getRealShowTranslateStatus());
        }
        // The main content is always built with the false flag, whatever the direction.
        holder.setContent(formatContent(message));
        holder.setViewType(viewType);
    }

    public final CharSequence formatSelfContent(MessageModel message) {
        return MessageExtUtils.buildMessageContent(message, urlClickListener, true);
    }

    public final CharSequence formatOtherContent(MessageModel message) {
        return MessageExtUtils.buildReceivedContent(message, urlClickListener, false);
    }

    public final CharSequence formatContent(MessageModel message) {
        return MessageExtUtils.buildMessageContent(message, urlClickListener, false);
    }


    public void setOnMsgActionCallback(ChatMsgTopHolder.OnMsgActionCallback msgActionCallback) {
        this.msgActionCallback = msgActionCallback;
    }

    public void setOnLongClickCallback(ChatMsgTopHolder.OnLongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    public void setOnPositioningClickCallback(ChatMsgTopHolder.OnPositioningClickCallback positioningClickCallback) {
        this.positioningClickCallback = positioningClickCallback;
    }

    public GroupMsgTopListApi.MsgTopBean getTopMessage(int position) {
        // Returns null instead of throwing for a position outside the list.
        if (position < 0 || position >= topMessages.size()) {
            return null;
        }
        return topMessages.get(position);
    }

    public final MessageExtUtils.OnUrlMsgSpanClickListener urlClickListener = new MessageExtUtils.OnUrlMsgSpanClickListener() {
        @Override
        public void onUrlClick(String url, int position) {
            // URL Preview
            if (msgActionCallback != null) {
                msgActionCallback.onAction(position, -1, 6, false, url);
            }
        }
    };
}
