/*
 * Request that sets or clears a pin on a group message.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Pins (1 for all, 2 for me) or unpins (3 for all, 4 for me) a message of a group chat. */
public final class GroupMsgTopApi implements IRequestApi {
    private String userUid, chatId, sMsgId;
    /**
     * topType is 0 unless set, which is none of the documented actions, so callers set it.
     */
    private int topType;

    @Override public String getApi() { return "chat/top/group/set"; }
    public GroupMsgTopApi setUserUid(String v) { userUid = v; return this; }
    public GroupMsgTopApi setChatId(String v) { chatId = v; return this; }
    /**
     * sMsgId identifies the message, the same key that GroupMsgTopCheckApi uses.
     */
    public GroupMsgTopApi setSMsgId(String v) { sMsgId = v; return this; }
    public GroupMsgTopApi setTopType(int v) { topType = v; return this; }
}
