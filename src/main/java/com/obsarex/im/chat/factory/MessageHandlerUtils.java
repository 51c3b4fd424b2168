/*
 * Prepares one message row for display: a short-lived instance per bind carries the row's
 * settings, set through chained setters, and bind applies the parts every row shares before
 * delegating to a cached MessageHandler. Handlers are looked up once per row type and kept in
 * static caches until release clears them. Fields are package-private so the handlers in
 * MessageHandlers read them directly while filling the bubble.
 */
package com.obsarex.im.chat.factory;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import java.util.HashSet;
import java.util.List;

/**
 * Binds a message into its row: create(type, preview) takes the handler of the row type (500 for
 * a quoting message) from the chat list's cache or the preview's (forward detail), the setters
 * hand over what the row needs, and bind() fills the common parts (date, time, sender, status,
 * selection, clicks) and lets the handler fill the bubble.
 * The holder's click callbacks get the row type where the holder names a position: a tap on the
 * bubble reports (adapter position, type, 0, ...), a long press (type, view, adapter position).
 */
public final class MessageHandlerUtils {
    /** Rows further apart than this in time get a date header. */
    static final long DATE_GAP = 5 * 60 * 1000;
    /**
     * Static, so cached handlers outlive any one adapter until release; two maps keep the chat
     * list and the preview apart so each can drop only its own. SparseArray is unsynchronized, so
     * create and release belong on one thread.
     */
    private static final SparseArray<MessageHandler> LIST = new SparseArray<>(), PREVIEW = new SparseArray<>();
    /**
     * The row type given to create; bind hands it to the bubble's click and long-press bindings.
     */
    final int type;
    final MessageHandler handler;
    /**
     * Only a MessageRowHolder is bound; any other holder makes bind return at once.
     */
    BaseMessageHolder holder;
    /**
     * preMessage is the row above, used only for the date header; null means the first row, which
     * always shows a date.
     */
    MessageModel message, preMessage;
    String searchText, filterText, highlightText, extraTag, conversationId;
    boolean readEnabled, translateDisabled, group, selectMode, previewMode, hasHeader, senderMode, showNickname,
            fileHelper, activeEnabled, peerDisabled;
    int languageType;
    MessageExtUtils.OnUrlMsgSpanClickListener urlClickListener;
    BaseMessageHolder.OnSendFriendApplyCallback sendFriendApplyCallback;
    List<MessageModel> selectedMessages;
    ChatListExtAdapter.OnGameMsgListener gameMsgListener;
    ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener stickerAnimationListener;
    /**
     * Shared with the list: gameSticker adds a message's client sequence here so one throw starts
     * its roll only once.
     */
    HashSet<String> animatingStickerIds;
    GroupActiveConfigurationApi.Result groupConfig;
    String myAvatar, myNickname, peerAvatar, peerNickname;

    private MessageHandlerUtils(int type, MessageHandler handler) {
        this.type = type;
        this.handler = handler;
    }

    /**
     * Example: the first create(12, false) builds the sticker handler into LIST and later ones
     * reuse it, while create(12, true) builds its own entry in PREVIEW. Each call returns a new
     * instance, so only the handler is shared between rows.
     */
    public static MessageHandlerUtils create(int messageType, boolean preview) {
        SparseArray<MessageHandler> cache = preview ? PREVIEW : LIST;
        MessageHandler handler = cache.get(messageType);
        if (handler == null) {
            handler = MessageHandlers.forType(messageType);
            cache.put(messageType, handler);
        }
        return new MessageHandlerUtils(messageType, handler);
    }

    /** Drops the handlers of the chat list (false) or of the preview (true). */
    public static void release(boolean preview) {
        (preview ? PREVIEW : LIST).clear();
    }

    /**
     * None of the setters validates; an unset string stays null and an unset flag false, which
     * bind and the handlers treat as off or absent.
     */
    public MessageHandlerUtils holder(BaseMessageHolder holder) { this.holder = holder; return this; }
    public MessageHandlerUtils message(MessageModel message) { this.message = message; return this; }
    public MessageHandlerUtils preMessage(MessageModel preMessage) { this.preMessage = preMessage; return this; }
    public MessageHandlerUtils searchText(String searchText) { this.searchText = searchText; return this; }
    public MessageHandlerUtils filterText(String filterText) { this.filterText = filterText; return this; }
    public MessageHandlerUtils highlightText(String highlightText) { this.highlightText = highlightText; return this; }
    public MessageHandlerUtils extraTag(String extraTag) { this.extraTag = extraTag; return this; }
    public MessageHandlerUtils readEnabled(boolean readEnabled) { this.readEnabled = readEnabled; return this; }
    public MessageHandlerUtils translateDisabled(boolean translateDisabled) { this.translateDisabled = translateDisabled; return this; }
    public MessageHandlerUtils group(boolean group) { this.group = group; return this; }
    public MessageHandlerUtils languageType(int languageType) { this.languageType = languageType; return this; }
    public MessageHandlerUtils urlClickListener(MessageExtUtils.OnUrlMsgSpanClickListener l) { this.urlClickListener = l; return this; }
    public MessageHandlerUtils sendFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback c) { this.sendFriendApplyCallback = c; return this; }
    public MessageHandlerUtils conversationId(String conversationId) { this.conversationId = conversationId; return this; }
    public MessageHandlerUtils selectMode(boolean selectMode) { this.selectMode = selectMode; return this; }
    public MessageHandlerUtils previewMode(boolean previewMode) { this.previewMode = previewMode; return this; }
    public MessageHandlerUtils selectedMessages(List<MessageModel> selected) { this.selectedMessages = selected; return this; }
    public MessageHandlerUtils gameMsgListener(ChatListExtAdapter.OnGameMsgListener l) { this.gameMsgListener = l; return this; }
    public MessageHandlerUtils stickerAnimationListener(ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener l) { this.stickerAnimationListener = l; return this; }
    public MessageHandlerUtils animatingStickerIds(HashSet<String> ids) { this.animatingStickerIds = ids; return this; }
    public MessageHandlerUtils groupConfig(GroupActiveConfigurationApi.Result config) { this.groupConfig = config; return this; }
    public MessageHandlerUtils hasHeader(boolean hasHeader) { this.hasHeader = hasHeader; return this; }
    /** Every row shows its sender as received (forward detail). */
    public MessageHandlerUtils setSenderMode(boolean senderMode) { this.senderMode = senderMode; return this; }
    public MessageHandlerUtils setShowNickname(boolean showNickname) { this.showNickname = showNickname; return this; }
    public MessageHandlerUtils fileHelper(boolean fileHelper) { this.fileHelper = fileHelper; return this; }
    public MessageHandlerUtils activeEnabled(boolean activeEnabled) { this.activeEnabled = activeEnabled; return this; }

    /** My avatar and nickname, the peer's (one-to-one chats), and whether the peer's account is disabled. */
    public MessageHandlerUtils users(String myAvatar, String myNickname, String peerAvatar, String peerNickname, boolean peerDisabled) {
        // Peer values apply only to received rows of a one-to-one chat; empty ones fall back to
        // what the message carries.
        this.myAvatar = myAvatar;
        this.myNickname = myNickname;
        this.peerAvatar = peerAvatar;
        this.peerNickname = peerNickname;
        this.peerDisabled = peerDisabled;
        return this;
    }

    /** Outgoing in this list: mine, unless every row shows as received. */
    boolean outgoing() {
        // In sender mode even my own messages take the received side, with the sender's avatar and
        // name from the message.
        return message.isMeSend() && !senderMode;
    }

    public void bind() {
        if (!(holder instanceof MessageRowHolder) || message == null) return;
        MessageRowHolder h = (MessageRowHolder) holder;
        MessageModel m = message;
        // Runs before anything is set, since the holder is reused across messages.
        h.clearContent();
        // Example: with DATE_GAP at 300000 ms, rows 299000 ms apart share one header and rows
        // 301000 ms apart get a new one; abs makes the order of the two times irrelevant.
        boolean showDate = preMessage == null || Math.abs(m.getMsgTime() - preMessage.getMsgTime()) > DATE_GAP;
        if (h.dateView != null) {
            h.dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);
            h.setDate(m.getMsgTime());
        }
        // Notice rows get only the date header and their handler; time, selection, sender and
        // clicks are skipped.
        if (h.noticeView != null) {
            handler.bind(this, h, m);
            return;
        }
        h.setTime(m.getMsgTime());
        h.setSelectMode(selectMode);
        // Checked only in select mode and only if the selected list holds this message, as
        // MessageModel's equals decides.
        h.setChecked(selectMode && selectedMessages != null && selectedMessages.contains(m));
        h.setClickBlocked(previewMode);
        h.bindRootClick();
        h.bindListeners(h.getBindingAdapterPosition());
        bindSender(h, m);
        // Set so that link spans in the text react to taps.
        if (h.textView != null) h.textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (h.bubble != null) {
            // The row type goes to the bubble's click and long-press callbacks, which report it
            // with the position.
            h.bindViewClick(h.bubble, type);
            h.bindItemLongClick(h.bubble, type);
        }
        if (h.textView != null) h.bindItemLongClick(h.textView, type);
        if (h.translateView != null) h.bindItemClick(h.translateView);
        // The handler runs last, so what it sets, such as the removed bubble background of
        // stickers, overrides the common parts.
        handler.bind(this, h, m);
    }

    /**
     * Example: a received message in a one-to-one chat with peerDisabled true shows the disabled
     * icon and the disabled-member name; in a group the message's own disabled status decides
     * instead.
     */
    private void bindSender(MessageRowHolder h, MessageModel m) {
        h.setAvatarVisible(true);
        if (outgoing()) {
            // My stored avatar wins; the message's sender avatar is used only when it is empty.
            h.loadAvatar(TextUtils.isEmpty(myAvatar) ? m.getSenderAvatar() : myAvatar);
            h.showName(false, myNickname);
            h.bindSendStatus(m, fileHelper);
        } else {
            boolean single = !group && !senderMode && !fileHelper;
            boolean disabled = single ? peerDisabled : m.isFromStatusDisabled();
            if (disabled) h.setAvatarResource(R.drawable.ic_contact_disabled);
            else h.loadAvatar(single && !TextUtils.isEmpty(peerAvatar) ? peerAvatar : m.getSenderAvatar());
            String name = disabled ? StringUtils.getString(R.string.member_status_disabled)
                    : single && !TextUtils.isEmpty(peerNickname) ? peerNickname
                    : TextUtils.isEmpty(m.getSenderRealShowName()) ? m.getSenderNickName() : m.getSenderRealShowName();
            // Received names show in groups, or in sender mode when showNickname is set;
            // one-to-one rows hide them.
            h.showName(group || (senderMode && showNickname), name);
        }
        int role = m.getGroupMemberRole();
        // The role label appears only in groups, when activity display is on or the role is 1 or
        // 2; groupConfig goes along only when activity is enabled.
        if (group && (activeEnabled || role == 1 || role == 2)) {
            h.bindRoleLabel(role, m.getActivityScore(), m.isMeSend(), activeEnabled ? groupConfig : null);
        } else if (h.roleView != null) {
            h.roleView.setVisibility(View.GONE);
        }
    }
}
