/*
 * Request whose path depends on which id is given.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** One group notice by id (as GroupNoticeModifyApi.Response), or with only a groupId all its notices, newest first. */
public final class GroupNoticeDetailApi implements IRequestApi {
    private final String noticeId, groupId;

    public GroupNoticeDetailApi(String noticeId, String groupId) { this.noticeId = noticeId; this.groupId = groupId; }

    /**
     * Example: a null noticeId with groupId "g" asks group/notice/list. Any non-null noticeId asks
     * group/notice/detail, whatever the groupId.
     */
    @Override public String getApi() { return noticeId == null ? "group/notice/list" : "group/notice/detail"; }
}
