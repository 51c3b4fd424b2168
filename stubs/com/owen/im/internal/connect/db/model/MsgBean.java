// Stand-in for the IM client SDK (com.owen.im, not obtainable): a chat message as the SDK stores,
// sends and receives it. The same JSON (Gson, these field names) goes to and comes from the server
// stand-in (imserver.ImRoutes) and is kept in the local store.
package com.owen.im.internal.connect.db.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.owen.im.internal.model.message.GameStickersMsgContent;

import java.io.Serializable;
import java.util.UUID;

public class MsgBean implements Serializable {
    /** msgStatus: 0 received, 1 and 4 sending, 2 sent (server id given), 3 failed. */
    public static final int STATUS_RECEIVED = 0, STATUS_SENDING = 1, STATUS_SENT = 2, STATUS_FAILED = 3;
    /** messageType of the bean made by obtainUnReadMessages (never stored or shown). */
    public static final int TYPE_READ_REPORT = -100;
    /** Client id, made by the sender (getFpMsgId); also called "fp". Unique per message. */
    private String clientSeq;
    /** Server id, given by the server when it accepts the message. */
    private String sMsgId;
    /** Chat as the owner of this copy sees it: the peer's uid (single chat) or the group id. */
    private String chatId;
    /** 0 single chat, 1 group. */
    private int chatType;
    private String senderId, senderNickName, senderAvatar;
    private boolean meSend;
    private int messageType, displayType;
    /** JSON text of the typed content (text, image, file ... fields; "localPath" for a local copy). */
    private String content;
    /** Server time in ms. */
    private long msgTime;
    private int msgStatus;
    /** Received: read by me (reported). Sent: read by the peer (single) / by anyone (group). */
    private boolean read;
    /** Own messages: how many have read it, of how many recipients. */
    private long sendReadCount, sendTotalCount;
    /** sMsgId of the quoted message. */
    private String quoteId;
    private String translateContent;
    private int translateStatus, uploadFileStatus;
    /** Local flag set by MessageManager.R0 (1 = voice played). */
    private int playStatus;

    /** A new client id for a message to send. */
    public static String getFpMsgId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A read report for chatId: content is the JSON array of the read messages' sMsgIds. */
    public static MsgBean obtainUnReadMessages(String chatId, boolean isGroup, String sMsgIdsJson) {
        MsgBean b = new MsgBean();
        b.chatId = chatId;
        b.chatType = isGroup ? 1 : 0;
        b.messageType = TYPE_READ_REPORT;
        b.content = sMsgIdsJson;
        return b;
    }

    /** Puts the game-sticker content in as this message's JSON content. */
    public void setmGameStickersMsgContent(GameStickersMsgContent gameStickersMsgContent) {
        content = new Gson().toJson(gameStickersMsgContent);
    }

    /** The content JSON as an object (empty object for none or non-object content). */
    public JsonObject contentJson() {
        try {
            JsonObject o = new Gson().fromJson(content, JsonObject.class);
            return o == null ? new JsonObject() : o;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    public boolean isGroup() { return chatType == 1; }
    public String getClientSeq() { return clientSeq; }
    public void setClientSeq(String v) { clientSeq = v; }
    public String getsMsgId() { return sMsgId; }
    public void setsMsgId(String v) { sMsgId = v; }
    public String getChatId() { return chatId; }
    public void setChatId(String v) { chatId = v; }
    public int getChatType() { return chatType; }
    public void setChatType(int v) { chatType = v; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String v) { senderId = v; }
    public String getSenderNickName() { return senderNickName; }
    public void setSenderNickName(String v) { senderNickName = v; }
    public String getSenderAvatar() { return senderAvatar; }
    public void setSenderAvatar(String v) { senderAvatar = v; }
    public boolean isMeSend() { return meSend; }
    public void setMeSend(boolean v) { meSend = v; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int v) { messageType = v; }
    public int getDisplayType() { return displayType; }
    public void setDisplayType(int v) { displayType = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long v) { msgTime = v; }
    public int getMsgStatus() { return msgStatus; }
    public void setMsgStatus(int v) { msgStatus = v; }
    public boolean isRead() { return read; }
    public void setRead(boolean v) { read = v; }
    public long getSendReadCount() { return sendReadCount; }
    public void setSendReadCount(long v) { sendReadCount = v; }
    public long getSendTotalCount() { return sendTotalCount; }
    public void setSendTotalCount(long v) { sendTotalCount = v; }
    public String getQuoteId() { return quoteId; }
    public void setQuoteId(String v) { quoteId = v; }
    public String getTranslateContent() { return translateContent; }
    public void setTranslateContent(String v) { translateContent = v; }
    public int getTranslateStatus() { return translateStatus; }
    public void setTranslateStatus(int v) { translateStatus = v; }
    public int getUploadFileStatus() { return uploadFileStatus; }
    public void setUploadFileStatus(int v) { uploadFileStatus = v; }
    public int getPlayStatus() { return playStatus; }
    public void setPlayStatus(int v) { playStatus = v; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
