/*
 * Request that checks a group notice by its id alone.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Whether a group notice still exists. */
public final class GroupNoticeCheckApi implements IRequestApi {
    private String noticeId;

    @Override public String getApi() { return "group/notice/check"; }
    public GroupNoticeCheckApi setNoticeId(String v) { noticeId = v; return this; }
}
