/*
 * Request that edits one notice's title, content and flags, identified by group and notice id.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Edits a group notice (popup and top as 1/0); answers the saved notice. */
public final class GroupNoticeModifyApi implements IRequestApi {
    private String userId, groupId, noticeId, content, title;
    /**
     * popup and top default to 0, so leaving a flag unset turns it off.
     */
    private int popup, top;

    @Override public String getApi() { return "group/notice/modify"; }
    public GroupNoticeModifyApi setUserId(String v) { userId = v; return this; }
    public GroupNoticeModifyApi setGroupId(String v) { groupId = v; return this; }
    public GroupNoticeModifyApi setNoticeId(String v) { noticeId = v; return this; }
    public GroupNoticeModifyApi setContent(String v) { content = v; return this; }
    public GroupNoticeModifyApi setTitle(String v) { title = v; return this; }
    public GroupNoticeModifyApi setPopup(int v) { popup = v; return this; }
    public GroupNoticeModifyApi setTop(int v) { top = v; return this; }

    public static final class Response {
        /**
         * The response fields are public and read directly.
         */
        public String noticeId, title, content;
    }
}
