/*
 * Request that marks one notice read for one user within its group.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Marks a group notice read for the user. */
public final class GroupNoticeReadApi implements IRequestApi {
    private String userId, groupId, noticeId;

    @Override public String getApi() { return "group/notice/read"; }
    public GroupNoticeReadApi setUserId(String v) { userId = v; return this; }
    public GroupNoticeReadApi setGroupId(String v) { groupId = v; return this; }
    public GroupNoticeReadApi setNoticeId(String v) { noticeId = v; return this; }
}
