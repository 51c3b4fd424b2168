/*
 * Request that removes chosen members' messages from a group.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;
import java.util.List;

/** Deletes the group messages of the given members. */
public final class GroupDeleteGroupMemberHistoryApi implements IRequestApi {
    /**
     * This request names the caller userId, where the chat requests use userUid.
     */
    private String userId, groupId;
    private List<String> memberIds;

    @Override public String getApi() { return "group/member/history/delete"; }
    public GroupDeleteGroupMemberHistoryApi setUserId(String v) { userId = v; return this; }
    public GroupDeleteGroupMemberHistoryApi setGroupId(String v) { groupId = v; return this; }
    /**
     * The list is stored by reference, so changing it before the request is sent changes what is
     * sent.
     */
    public GroupDeleteGroupMemberHistoryApi setMemberIds(List<String> v) { memberIds = v; return this; }
}
