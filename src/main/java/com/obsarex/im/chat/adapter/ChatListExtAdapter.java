/*
 * Backs a RecyclerView chat list with a mutable list of MessageModel that the caller also holds.
 * Each row's view type comes from the sender direction and message type, and binding is handed to
 * a MessageHandlerUtils builder loaded with the adapter's display state: search, filter and
 * highlight text, translation, read receipts, profiles, group config and selection. Updates from
 * outside find a row by client sequence, scanning back from the newest end, and notify only that
 * row; new messages are appended at the end. Selected messages live in selectedMessages, and every
 * change in their count goes to OnMultiSelectCountChangeListener. A pending scroll position makes
 * the next bind of that row flash its background.
 */
package com.obsarex.im.chat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.factory.MessageHandlerUtils;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageTypeExtUtils;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.ViewTypeConvert;
import com.obsarex.jimsdk.language.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Chat Ext
 */
public class ChatListExtAdapter extends RecyclerView.Adapter<BaseMessageHolder>
        implements BaseMessageHolder.OnItemSelectChangeListener {
    /**
     * This is the list passed to the constructor, not a copy, so clear, add, set and
     * replaceMessages all change the caller's list too. getItemCount, getItemViewType and
     * onBindViewHolder accept a null list, but the update methods expect it to be non-null.
     */
    public final List<MessageModel> messages;
    /**
     * Holds the checked messages in the order they were added. The same list object is passed to
     * every row bind, and clearSelection, startSelectMode and selectMessagesFrom empty it before
     * refilling it.
     */
    public final List<MessageModel> selectedMessages = new ArrayList<>();
    public final String conversationId;
    public final boolean isGroup;
    /**
     * Langauge Setting
     */
    public final int languageType;
    /**
     * Set to true in the constructor only when the stored translate setting is exactly the string
     * "false"; otherwise it stays false until setTranslateDisabled changes it.
     */
    public boolean translateDisabled;
    /**
     * searchText, filterText and highlightText go unchanged into each bind. Their setters do not
     * notify, so new values reach only rows bound afterwards unless the caller refreshes.
     */
    public String searchText;
    public String filterText;
    public String highlightText;
    public boolean readEnabled;
    /**
     * Set to true by startSelectMode and to false by exitSelectMode, and both rebind every row.
     * While it is true, URL span clicks are ignored.
     */
    public boolean selectMode;
    /**
     * Report UnRead
     */
    public BaseMessageHolder.OnMsgUnReadCounter unreadCounter;
    /**
     * Header
     */
    public boolean hasHeader;

    public BaseMessageHolder.OnMsgActionCallback msgActionCallback;

    public BaseMessageHolder.OnLongClickCallback longClickCallback;

    public OnMultiSelectCountChangeListener multiSelectListener;
    /**
     * Game Listener
     */
    public OnGameMsgListener gameMsgListener;

    public BaseMessageHolder.OnSendFriendApplyCallback sendFriendApplyCallback;

    public String extraTag;

    /**
     * Null until a row first reports its sticker set through the listener below. After that it
     * refers to that reported set and is passed to every later bind.
     */
    public HashSet<String> animatingStickerIds;

    /**
     * The value -1 means no row is waiting to flash. Any other value is used once by the first
     * bind of that position and then reset.
     */
    public int pendingScrollPosition = -1;

    /**
     * Group Config
     */
    public GroupActiveConfigurationApi.Result groupConfig;

    /** My own avatar and nickname, and the peer's, for the rows; the peer may be disabled. */
    public String myAvatar, myNickname, peerAvatar, peerNickname;
    public boolean peerDisabled;
    public boolean fileHelper;
    /** The group shows activity-score labels. */
    public boolean activeEnabled;

    /**
     * Language type, translate setting and group activity config are read from storage only once,
     * here. languageType is final, so a later language change needs a new adapter, while translate
     * and group config can be changed through their fields.
     */
    public ChatListExtAdapter(List<MessageModel> messages, String conversationId, boolean isGroup) {
        this.messages = messages;
        this.conversationId = conversationId;
        this.isGroup = isGroup;
        languageType = MultiLanguageUtil.getInstance().getLanguageType();
        if (SpManager.getInstance().getTranslateSetting().equals("false")) {
            translateDisabled = true;
        }
        groupConfig = SpManager.getInstance().getGroupActiveConfiguration();
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * Unlike the peer setters below, this does not rebind, so the new value shows only on rows
     * bound afterwards.
     */
    public void setMyAvatar(String myAvatar) {
        this.myAvatar = myAvatar;
    }

    public void setMyNickname(String myNickname) {
        this.myNickname = myNickname;
    }

    /**
     * Peer avatar, peer nickname, the disabled flag and activity labels go into every row's bind,
     * so these setters refresh the whole list.
     */
    public void setAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
        notifyDataSetChanged();
    }

    public void setNickname(String peerNickname) {
        this.peerNickname = peerNickname;
        notifyDataSetChanged();
    }

    public void setPeerDisabled(boolean peerDisabled) {
        this.peerDisabled = peerDisabled;
        notifyDataSetChanged();
    }

    public void setFileHelper(boolean fileHelper) {
        this.fileHelper = fileHelper;
    }

    public void setActiveEnabled(boolean activeEnabled) {
        this.activeEnabled = activeEnabled;
        notifyDataSetChanged();
    }

    public void setTranslateDisabled(boolean translateDisabled) {
        this.translateDisabled = translateDisabled;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setOnLongClickCallback(BaseMessageHolder.OnLongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    /**
     * Listener
     */
    public final onGameStickersHasAnimationNumChangeListener onGameStickersHasAnimationNumChangeListener = new onGameStickersHasAnimationNumChangeListener() {
        @Override
        public void onAnimatingStickersChanged(HashSet<String> animatingStickerIds) {
            // Stores the reported set by reference rather than copying it, so
            // removeAnimatingStickerId later edits the same set the row handed over.
            ChatListExtAdapter.this.animatingStickerIds = animatingStickerIds;
        }
    };

    public final MessageExtUtils.OnUrlMsgSpanClickListener urlClickListener = new MessageExtUtils.OnUrlMsgSpanClickListener() {
        @Override
        public void onUrlClick(String url, int position) {
            // URL Preview
            if (isSelectMode()) {
                return;
            }
            if (msgActionCallback != null) {
                msgActionCallback.onAction(position, -1, 6, false, url);
            }
        }
    };

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder class is chosen from the view type. The callbacks are copied into the holder
        // only here, so changing msgActionCallback, longClickCallback or unreadCounter later
        // affects only holders created after the change.
        BaseMessageHolder messageHolder = MessageTypeExtUtils.createViewHolder(parent, viewType);
        messageHolder.setConversationId(conversationId);
        messageHolder.setGroupMode(isGroup);
        messageHolder.setOnMsgActionCallback(msgActionCallback);
        messageHolder.setOnLongClickCallback(longClickCallback);
        //Report UnRead
        messageHolder.setOnUnReadCounter(unreadCounter);
        return messageHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a null or empty list, an out-of-range position or a null entry.
        if (messages == null || messages.isEmpty()) {
            return -1;
        }
        if (position >= messages.size() || position < 0) {
            return -1;
        }
        MessageModel message = messages.get(position);
        if (message == null) {
            return -1;
        }

        int messageType = message.getMessageType();
        // Quoted messages use their own view type
        if (!TextUtils.isEmpty(message.getQuoteID()) && !"null".equals(message.getQuoteID().toLowerCase())) {
            messageType = 500;
        }
        return ViewTypeConvert
                .toViewType(
                        message.isMeSend() ? 1 : 0,
                        messageType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder itemHolder, int position) {
        if (messages == null || position >= messages.size() || position < 0) {
            return;
        }
        // Set again on every bind so that a recycled holder always reports selection changes to
        // this adapter.
        itemHolder.setOnItemSelectChangeListener(this);
        //View Type
        final int viewType = getItemViewType(position);
        final int realViewType = ViewTypeConvert.getMessageType(viewType);
        //Pre Message
        MessageModel preMessage = null;
        // The previous row's message is passed so the binder can compare neighbouring rows. For
        // the first row it is null.
        if (position - 1 >= 0) {
            preMessage = messages.get(position - 1);
        }
        //Current Message
        MessageModel message = messages.get(position);
        if (message == null) {
            return;
        }
        // Report unread
        reportUnreadMessage(message);
        //Bind Content
        MessageHandlerUtils.create(realViewType, false)
                .holder(itemHolder)
                .message(message)
                .preMessage(preMessage)
                .searchText(searchText)
                .filterText(filterText)
                .highlightText(highlightText)
                .extraTag(extraTag)
                .readEnabled(readEnabled)
                .translateDisabled(translateDisabled)
                .group(isGroup)
                .languageType(languageType)
                .urlClickListener(urlClickListener)
                .sendFriendApplyCallback(sendFriendApplyCallback)
                .conversationId(conversationId)
                .selectMode(selectMode)
                .previewMode(false)
                .selectedMessages(selectedMessages)
                .gameMsgListener(gameMsgListener)
                .stickerAnimationListener(onGameStickersHasAnimationNumChangeListener)
                .animatingStickerIds(animatingStickerIds)
                .groupConfig(groupConfig)
                .hasHeader(hasHeader)
                .users(myAvatar, myNickname, peerAvatar, peerNickname, peerDisabled)
                .fileHelper(fileHelper)
                .activeEnabled(activeEnabled)
                .bind();
        // The flash runs once and the position is then cleared, so a later rebind or recycle of
        // the same row does not flash again.
        if (pendingScrollPosition != -1 && pendingScrollPosition == position) {
            animateHighlight(itemHolder.getBgView());
            pendingScrollPosition = -1;
        }
    }

    public void clear() {
        // This empties the caller's list as well, since the adapter holds that same list.
        messages.clear();
        notifyDataSetChanged();
    }

    public void setPendingScrollPosition(int pendingScrollPosition) {
        this.pendingScrollPosition = pendingScrollPosition;
    }

    /**
     * Animates alpha from 0 to 1 over 300 ms, then repeats 5 more times, reversing each time. The
     * six passes take 1800 ms and end on a reversed pass, at alpha 0.
     */
    public final void animateHighlight(final View view) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.setRepeatCount(5);
        animator.setRepeatMode(ValueAnimator.REVERSE); //Reverse
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                // Leaves the view fully transparent once the flash is over.
                view.setAlpha(0f);
            }
        });
    }

    public void setOnMsgActionCallback(BaseMessageHolder.OnMsgActionCallback msgActionCallback) {
        this.msgActionCallback = msgActionCallback;
    }

    /**
     * Get Message
     *
     * @return message
     */
    public MessageModel findMessageAt(int position) {
        // Returns null instead of throwing when the position is outside the list.
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Update SEND MESSAGE Receipt Status
     */
    public void updateSendReceipt(String clientSeq, long sendReadCount, long sendTotalCount) {
        // Walks back from the newest row and updates only the first message whose clientSeq
        // matches. A group message stores the given counts, for example read 3 of 5. A one-to-one
        // message ignores them and stores 1 of 1. The match is marked read in both cases; with no
        // match nothing changes.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(clientSeq)) {
                MessageModel receiptMessage = messages.get(i);
                if (receiptMessage.isGroup()) {
                    receiptMessage.setSendTotalCount(sendTotalCount);
                    receiptMessage.setSendReadCount(sendReadCount);
                } else {
                    receiptMessage.setSendTotalCount(1L);
                    receiptMessage.setSendReadCount(1L);
                }
                receiptMessage.setRead(true);
                messages.set(i, receiptMessage);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Set Filterword
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    /**
     * Index of message
     */
    public int indexOfMessage(MessageModel messageModel) {
        if (messages == null || messages.isEmpty()) {
            return -1;
        }
        // indexOf matches by MessageModel.equals, so the result depends on how that class defines
        // equality.
        return messages.indexOf(messageModel);
    }

    public void setOnSendFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback sendFriendApplyCallback) {
        this.sendFriendApplyCallback = sendFriendApplyCallback;
    }

    public void clearSelection() {
        // Empties the selection and reports a count of 0 without notifying the adapter, so rows
        // show the change only on their next bind.
        getSelectedMessages().clear();
        if (multiSelectListener != null) {
            multiSelectListener.onSelectCountChanged(0);
        }
    }

    public void setOnGameMsgListener(OnGameMsgListener gameMsgListener) {
        this.gameMsgListener = gameMsgListener;
    }

    /**
     * Replace Message By Seq
     */
    public void replaceMessage(MessageModel model) {
        // Puts the given object in place of the newest row with the same clientSeq. Nothing
        // happens when no row matches.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(model.getClientSeq())) {
                messages.set(i, model);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Update Message By Seq
     *
     * @param message need Update
     */
    public void updateMessageContent(MessageModel message) {
        // Keeps the existing message object and replaces only its type-specific body, so the
        // status, ids and read counts already stored stay as they were.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(message.getClientSeq())) {
                MessageModel messageModel = messages.get(i);
                messageModel.setMessageTypeBaseModel(message.getMessageTypeBaseModel());
                messages.set(i, messageModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public MessageModel getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Copies the send status, translate status and body into the stored message. The server
     * message id is copied only when the update carries a non-empty one, so an update without an
     * id keeps the id already known.
     */
    public void updateMessageStatus(MessageModel model, int msgStatus, int translateStatus) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(model.getClientSeq())) {
                MessageModel messageModel = messages.get(i);
                messageModel.setMsgStatus(msgStatus);
                messageModel.setTranslateStatus(translateStatus);
                if (!TextUtils.isEmpty(model.getsMsgId())) {
                    messageModel.setsMsgId(model.getsMsgId());
                }
                messageModel.setMessageTypeBaseModel(model.getMessageTypeBaseModel());
                messages.set(i, messageModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setOnMsgUnReadCounter(BaseMessageHolder.OnMsgUnReadCounter unreadCounter) {
        this.unreadCounter = unreadCounter;
    }

    public void reportUnreadMessage(MessageModel message) {
        // Only messages with both a client sequence and a server id are counted. unreadCounter
        // must be set before such messages are bound.
        if (!TextUtils.isEmpty(message.getClientSeq()) && !TextUtils.isEmpty(message.getsMsgId())) {
            unreadCounter.countUnRead(message);
        }
    }

    public void exitSelectMode() {
        selectMode = false;
        notifyDataSetChanged();
    }

    public boolean upsertMessage(MessageModel model) {
        // Returns false after replacing a row whose clientSeq matches, and true after appending
        // the model as a new last row. For example, with 20 rows and no match, the model becomes
        // row 20 and the method returns true.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(model.getClientSeq())) {
                // Update
                messages.set(i, model);
                notifyItemChanged(i);
                return false;
            }
        }
        // Insert New
        int index = messages.size();
        messages.add(model);
        notifyItemInserted(index);
        return true;
    }

    public void notifyMessageChanged(MessageModel messageModel) {
        if (messages.isEmpty()) {
            return;
        }
        // Looks the message up by equals. A message that is not in the list is ignored without
        // error.
        int position = messages.indexOf(messageModel);
        if (position < 0) {
            return;
        }
        notifyItemChanged(position);

    }

    public void addMessage(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        int index = messages.size();
        messages.add(messageModel);
        notifyItemInserted(index);

    }

    public List<MessageModel> getSelectedMessages() {
        return selectedMessages;
    }

    public void setOnMultiSelectCountChangeListener(OnMultiSelectCountChangeListener listener) {
        this.multiSelectListener = listener;
    }

    public void release() {
        gameMsgListener = null;
        // Uses the same false flag that onBindViewHolder passes to MessageHandlerUtils.create.
        MessageHandlerUtils.release(false);

    }

    public void setReadEnabled(boolean readEnabled) {
        this.readEnabled = readEnabled;
    }

    @Override
    public boolean onSelectChanged(boolean isChecked, int position) {
        // Returns false only when a new check is refused: with 100 messages already selected,
        // checking another shows a toast and leaves the list unchanged. An uncheck removes the
        // message by equals, and the count is reported even when nothing was removed.
        MessageModel messageModel = getMessageAt(position);
        if (isChecked) {
            // Select
            if (selectedMessages.size() >= 100) {
                ToastUtil.show(StringUtils.getString(R.string.chat_select_max_msg));
                return false;
            }
            selectedMessages.add(messageModel);
        } else {
            selectedMessages.remove(messageModel);
        }
        if (multiSelectListener != null) {
            multiSelectListener.onSelectCountChanged(selectedMessages.size());
        }
        return true;
    }

    public void selectMessagesFrom(int position) {
        // Starts from an empty selection, which reports 0 once, then walks from the given position
        // to the end of the list. The 100 limit is checked before the type filter. For example,
        // from row 10 of 200 selectable messages, rows 10 to 109 are selected and the toast
        // appears at row 110.
        clearSelection();
        for (int i = position; i < getItemCount(); i++) {
            MessageModel messageModel = getMessageAt(i);
            if (selectedMessages.size() >= 100) {
                ToastUtil.show(StringUtils.getString(R.string.chat_select_max_msg));
                break;
            }
            if (messageModel.getMessageType() == 19
                    || messageModel.getMessageType() == MessageModel.TYPE_UNKNOWN
                    || messageModel.getMessageType() == MessageModel.TYPE_CARD
                    || messageModel.getMessageType() == MessageModel.TYPE_RECALL
                    || messageModel.getMessageType() == MessageModel.TYPE_DELETE
                    || messageModel.getMessageType() == 15
                    || messageModel.getMessageType() == MessageModel.TYPE_CALL
                    || messageModel.getMessageType() == MessageModel.TYPE_GROUP_NOTICE
                    || messageModel.getMessageType() == MessageModel.TYPE_GAME_STICKER
                    || messageModel.getMessageType() == MessageModel.TYPE_SYSTEM
                    || messageModel.getMessageType() == MessageModel.TYPE_MERGE_FORWARD
            ) {
                // These message types cannot be selected
                continue;
            }
            selectedMessages.add(messageModel);
        }
        // Rebinds every row and then reports the final count once.
        notifyDataSetChanged();
        if (multiSelectListener != null) {
            multiSelectListener.onSelectCountChanged(selectedMessages.size());
        }
    }

    public void startSelectMode(int position) {
        // Makes the message at the given position the only selected message and reports a count of
        // 1. The whole list is rebound so every row is drawn in select mode.
        selectMode = true;
        selectedMessages.clear();
        selectedMessages.add(getMessageAt(position));
        notifyDataSetChanged();
        if (multiSelectListener != null) {
            multiSelectListener.onSelectCountChanged(1);
        }
    }


    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getFilterText() {
        return filterText;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void removeAnimatingStickerId(String stickerId) {
        // Edits the set most recently reported through the sticker listener. Nothing happens
        // before the first report.
        if (animatingStickerIds != null) {
            animatingStickerIds.remove(stickerId);
        }
    }

    public MessageModel getMessageAt(int position) {
        // Locks on the adapter, as replaceMessages does, so a read here never sees the list
        // halfway through being refilled there.
        synchronized (this) {
            if (messages == null || messages.isEmpty()) {
                return null;
            }
            if (position < 0 || position > messages.size() - 1) {
                return null;
            }
            return messages.get(position);
        }
    }

    public void replaceMessages(List<MessageModel> list) {
        synchronized (this) {
            // Refills the same list object under the lock, so anyone holding that list sees the
            // new contents. The whole list is then rebound outside the lock.
            messages.clear();
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<MessageModel> getData() {
        // Returns the live list, not a copy. Changes made through it need a notify call to appear
        // on screen.
        return messages;
    }

    public interface OnGameMsgListener {
        void onGameMessage(String gameName, MessageModel messageModel);
    }

    public interface onGameStickersHasAnimationNumChangeListener {
        void onAnimatingStickersChanged(HashSet<String> animatingStickerIds);

    }

    public interface OnMultiSelectCountChangeListener {
        void onSelectCountChanged(int count);
    }
}
