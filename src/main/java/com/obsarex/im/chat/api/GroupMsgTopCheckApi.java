/*
 * Request that asks the pin state of one group message.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Pin state of one message in a group chat: topType 1/2 pinned for all/me, 3/4 cancelled for all/me, 0 none. */
public final class GroupMsgTopCheckApi implements IRequestApi {
    private String userUid, chatId, sMsgId;

    @Override public String getApi() { return "chat/top/group/check"; }
    public GroupMsgTopCheckApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public GroupMsgTopCheckApi setChatId(String chatId) { this.chatId = chatId; return this; }
    public GroupMsgTopCheckApi setSMsgId(String sMsgId) { this.sMsgId = sMsgId; return this; }

    public static final class Response {
        /**
         * type is an Integer and may be null. Unboxing it into an int throws NullPointerException,
         * so callers should compare it as an object.
         */
        private Integer type;
        public Response(Integer type) { this.type = type; }
        public Integer getType() { return type; }
    }
}
