/*
 * Request on the same path as GroupMsgTopListApi, used for the bar under the header.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Pinned messages of a group for the bar under the header. */
public final class GroupMsgTopListSuspensionApi implements IRequestApi {
    private String userUid, chatId;
    /**
     * type has no setter and stays 0, where GroupMsgTopListApi always sends 1.
     */
    private int type;

    @Override public String getApi() { return "chat/top/group/list"; }
    /**
     * setUserId and setGroupId fill userUid and chatId.
     */
    public GroupMsgTopListSuspensionApi setUserId(String v) { userUid = v; return this; }
    public GroupMsgTopListSuspensionApi setGroupId(String v) { chatId = v; return this; }
}
