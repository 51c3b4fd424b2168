/*
 * Mutable, serializable view model of one message. It carries type and status codes, chat and
 * sender details, read counts, translation and upload flags, plus one MsgBaseContent holding the
 * type-specific payload. MessageModelBuilder fills a fresh model for outgoing messages; all other
 * fields are set through the setters. Identity rests on clientSeq alone, so equals and hashCode
 * treat two copies of the same message as one, which lets lists and sets find a message from a new
 * copy. A few getters derive what the screen shows rather than returning the raw field.
 */
package com.obsarex.jimsdk.jetim.model;

import android.text.TextUtils;

import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;

import java.io.Serializable;

/**
 * A chat message as the screens show it (made from the IM client's MsgBean by
 * OIMMsgBeanConverterUtils). Two models are equal when they are the same message: same clientSeq.
 */
public class MessageModel implements Serializable {
    /**
     * The type codes are not consecutive; MessageModelBuilder picks TYPE_TEXT_AT instead of
     * TYPE_TEXT whenever a text has at least one mention.
     */
    public static final int TYPE_UNKNOWN = -1, TYPE_TEXT = 0, TYPE_IMAGE = 1, TYPE_VIDEO = 2, TYPE_VOICE = 4,
            TYPE_FILE = 5, TYPE_CARD = 6, TYPE_MERGE_FORWARD = 18, TYPE_RECALL = 8, TYPE_DELETE = 9,
            TYPE_TEXT_AT = 10, TYPE_STICKER = 12, TYPE_GROUP_NOTICE = 16, TYPE_CALL = 20,
            TYPE_GAME_STICKER = 21, TYPE_SYSTEM = 100;
    /** Message status: 0 received, 1 and 4 sending, 2 sent, 3 failed. */
    public static final int STATUS_RECEIVED = 0, STATUS_SENDING = 1, STATUS_SENT = 2, STATUS_FAILED = 3;

    /** Sent by the signed-in user. */
    public boolean isMeSend;
    /**
     * MessageModelBuilder does not set this, so an outgoing model holds null here until its chat
     * is assigned.
     */
    private String chatId;
    /** The chat's target (the peer or the group), as the message names it. */
    private String fromUid;
    /** 0 one-to-one, 1 group. */
    private int chatType;
    /**
     * Client-side id of the message and the only basis of equals and hashCode; it is null until
     * assigned, and such a model equals only itself.
     */
    private String clientSeq;
    /**
     * Server id; getHaveReadSMsgId returns this same value.
     */
    private String sMsgId;
    /**
     * One of the TYPE_ codes, and it decides which MsgBaseContent subclass messageTypeBaseModel
     * holds; for example, MessageModelBuilder pairs TYPE_FILE with MsgFileContent.
     */
    private int messageType;
    private int displayType;
    /** For a recall notice: the type of the recalled message. */
    private int backMsgType;
    private long msgTime;
    /**
     * Starts at 0, STATUS_RECEIVED, until set; the builder sets outgoing models to STATUS_SENDING.
     */
    private int msgStatus;
    /** -1/0 none, 1 translating, 2 shown, 3 hidden, 4 failed. */
    private int translateStatus;
    /** 1 when the file has been uploaded. */
    private int uploadFileStatus;
    private String quoteID;
    private String senderId;
    private String senderNickName;
    private String senderRealShowName;
    private String senderAvatar;
    private boolean fromStatusDisabled;
    private int groupMemberRole;
    private long activityScore;
    private long dailyScore;
    private boolean read;
    private long sendReadCount;
    private long sendTotalCount;
    /**
     * Defaults to true, the only field that does not start at its type's zero value.
     */
    private boolean needShow = true;
    private int progress;
    /**
     * MsgBaseContent is Serializable too, so serializing a model carries its content with it.
     */
    private MsgBaseContent messageTypeBaseModel;

    /**
     * The field is also public, so besides these accessors it can be read or written directly.
     */
    public boolean isMeSend() {
        return isMeSend;
    }

    public void setMeSend(boolean meSend) {
        isMeSend = meSend;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * True only for chatType 1; any other value, including unknown ones, counts as one-to-one.
     */
    public boolean isGroup() {
        return chatType == 1;
    }

    public String getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(String clientSeq) {
        this.clientSeq = clientSeq;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public void setsMsgId(String sMsgId) {
        this.sMsgId = sMsgId;
    }

    /** The server id that a read report names for this message. */
    public String getHaveReadSMsgId() {
        return sMsgId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getBackMsgType() {
        return backMsgType;
    }

    public void setBackMsgType(int backMsgType) {
        this.backMsgType = backMsgType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    /** The translate status a received message's row shows: "shown" needs a translation to show. */
    public int getRealShowTranslateStatus() {
        // For example, status 2 on a text with an empty received translation returns 0, and so
        // does status 2 on any non-text content; every other status passes through unchanged.
        if (translateStatus == 2 && (!(messageTypeBaseModel instanceof MsgTextContent)
                || TextUtils.isEmpty(((MsgTextContent) messageTypeBaseModel).getReceiveTranslate()))) {
            return 0;
        }
        return translateStatus;
    }

    public int getUploadFileStatus() {
        return uploadFileStatus;
    }

    public void setUploadFileStatus(int uploadFileStatus) {
        this.uploadFileStatus = uploadFileStatus;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public void setQuoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    /** The name shown for the sender: the name in the group if there is one, else the nickname. */
    public String getSenderRealShowName() {
        // Null and empty group names both fall back to the nickname, which may itself be null.
        return TextUtils.isEmpty(senderRealShowName) ? senderNickName : senderRealShowName;
    }

    public void setSenderRealShowName(String senderRealShowName) {
        this.senderRealShowName = senderRealShowName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public boolean isFromStatusDisabled() {
        return fromStatusDisabled;
    }

    public void setFromStatusDisabled(boolean fromStatusDisabled) {
        this.fromStatusDisabled = fromStatusDisabled;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public void setGroupMemberRole(int groupMemberRole) {
        this.groupMemberRole = groupMemberRole;
    }

    public long getActivityScore() {
        return activityScore;
    }

    public void setActivityScore(long activityScore) {
        this.activityScore = activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }

    public void setDailyScore(long dailyScore) {
        this.dailyScore = dailyScore;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getSendReadCount() {
        return sendReadCount;
    }

    public void setSendReadCount(long sendReadCount) {
        this.sendReadCount = sendReadCount;
    }

    public long getSendTotalCount() {
        return sendTotalCount;
    }

    public void setSendTotalCount(long sendTotalCount) {
        this.sendTotalCount = sendTotalCount;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    /** Playback or transfer progress, 0-100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public MsgBaseContent getMessageTypeBaseModel() {
        return messageTypeBaseModel;
    }

    public void setMessageTypeBaseModel(MsgBaseContent messageTypeBaseModel) {
        this.messageTypeBaseModel = messageTypeBaseModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A model without a clientSeq equals only itself, matching hashCode's fallback to the
        // identity hash; two models with the same clientSeq are equal even if every other field
        // differs.
        if (!(o instanceof MessageModel) || clientSeq == null) return false;
        return clientSeq.equals(((MessageModel) o).clientSeq);
    }

    @Override
    public int hashCode() {
        // Falling back to identity keeps models without a clientSeq apart in hash sets. A model
        // whose clientSeq is set after insertion changes its hash and can no longer be found.
        return clientSeq == null ? System.identityHashCode(this) : clientSeq.hashCode();
    }

    @Override
    public String toString() {
        // Brief form for logs: chat, clientSeq/sMsgId, type and status, leaving out the content
        // and the sender.
        return "MessageModel{" + chatId + " " + clientSeq + "/" + sMsgId + " type=" + messageType + " status=" + msgStatus + "}";
    }
}
