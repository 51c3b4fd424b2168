package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** One group notice by id; answers it as GroupNoticeModifyApi.Response. */
public final class GroupNoticeDetailApi implements IRequestApi {
    private final String noticeId;

    public GroupNoticeDetailApi(String noticeId) { this.noticeId = noticeId; }

    @Override public String getApi() { return "group/notice/detail"; }
}
