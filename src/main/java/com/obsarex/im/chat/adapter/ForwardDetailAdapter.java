/*
 * Shows the messages of a forwarded chat record in a RecyclerView, with each message's type used
 * as its view type. Holders come from MessageTypeExtUtils.createHolder, which receives the
 * nickname flag and the avatar mode; the callbacks in place at that moment are set on them. Each
 * bind passes the message, the message before it and the language to a handler from
 * MessageHandlerUtils.create(type, true). replaceMessages swaps the whole list, and release drops
 * the action callback and calls MessageHandlerUtils.release with the same true flag.
 */
package com.obsarex.im.chat.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.factory.MessageHandlerUtils;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageTypeExtUtils;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.language.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardDetailAdapter extends RecyclerView.Adapter<BaseMessageHolder> {

    public boolean showNickname;
    public boolean showAvatar;
    public int language;

    public List<MessageModel> messages = new ArrayList<>();
    public BaseMessageHolder.OnMsgActionCallback actionCallback;
    public BaseMessageHolder.OnLongClickCallback longClickCallback;


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message type selects both the holder built in onCreateViewHolder and the handler
        // used in onBindViewHolder.
        return messages.get(position).getMessageType();
    }



    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseMessageHolder holder = MessageTypeExtUtils.createHolder(parent, viewType, showNickname);
        holder.setGroupMode(showAvatar);
        // Callbacks are set when a holder is created, so a callback set later does not reach
        // holders that already exist; URL taps still go to the current callback through
        // urlSpanClickListener.
        holder.setOnMsgActionCallback(actionCallback);
        holder.setOnLongClickCallback(longClickCallback);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        int type = getItemViewType(position);
        MessageModel message = messages.get(position);

        // The first row has no previous message and gets null.
        MessageModel preMessage = position - 1 >= 0 ? messages.get(position - 1) : null;
        MessageHandlerUtils.create(type, true).holder(holder)
                .message(message)
                .preMessage(preMessage)
                .setSenderMode(true)
                .languageType(language)
                .urlClickListener(urlSpanClickListener)
                .setShowNickname(showNickname)
                .bind();
    }

    /**
     * URL taps go to actionCallback as action 6, with the tapped row, the url and the fixed
     * arguments -1 and false. They are dropped when no callback is set.
     */
    public final MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener = new MessageExtUtils.OnUrlMsgSpanClickListener() {
        @Override
        public void onUrlClick(String url, int position) {
            if (actionCallback != null) {
                actionCallback.onAction(position, -1, 6, false, url);
            }
        }
    };


    public ForwardDetailAdapter(boolean showAvatar, boolean showNickname) {
        this.showNickname = showNickname;
        this.showAvatar = showAvatar;

        // The language type is read once here, so a language change afterwards is not applied to
        // this adapter.
        language = MultiLanguageUtil.getInstance().getLanguageType();
    }

    public List<MessageModel> getData() {
        return messages;
    }


    public void setActionCallback(BaseMessageHolder.OnMsgActionCallback callback) {
        this.actionCallback = callback;
    }

    /**
     * Copies the given messages into the adapter's own list and redraws all rows.
     */
    public void replaceMessages(List<MessageModel> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void release() {
        actionCallback = null;
        MessageHandlerUtils.release(true);
    }
}
