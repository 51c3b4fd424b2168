/*
 * Request for all pinned messages of a chat. Each result is a MsgTopBean pairing the pin type with
 * the stored message.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.jetim.model.MessageModel;

/** Every pinned message of a chat (the pinned-list screen); answers the stored message rows. */
public final class GroupMsgTopListApi implements IRequestApi {
    private String userUid, chatId;
    /**
     * type starts at 1 and has no setter, so this request always sends 1.
     */
    private int type = 1;

    @Override public String getApi() { return "chat/top/group/list"; }
    public GroupMsgTopListApi setUserUid(String v) { userUid = v; return this; }
    public GroupMsgTopListApi setChatId(String v) { chatId = v; return this; }

    /** A pinned message with its pin type (1/2 pinned for all/me). */
    public static final class MsgTopBean {
        private final Integer topType;
        /**
         * message may be null. ChatSuspensionMsgTopAdapter shows empty text for such rows.
         */
        private final MessageModel message;
        public MsgTopBean(Integer topType, MessageModel message) { this.topType = topType; this.message = message; }
        /**
         * An Integer, so the pin type may be absent.
         */
        public Integer getTopType() { return topType; }
        public MessageModel getMessage() { return message; }
    }
}
