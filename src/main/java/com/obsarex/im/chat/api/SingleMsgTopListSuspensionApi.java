/*
 * Request for the pinned messages of one chat: each fluent setter stores one parameter and returns
 * the request, and getApi gives the endpoint path; type stays 0 unless setType is called.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Pinned messages of a single chat: type 0 for the bar, 1 for the full list. */
public final class SingleMsgTopListSuspensionApi implements IRequestApi {
    private String userUid, chatId;
    private int type;

    @Override public String getApi() { return "chat/top/single/list"; }
    public SingleMsgTopListSuspensionApi setUserUid(String v) { userUid = v; return this; }
    public SingleMsgTopListSuspensionApi setChatId(String v) { chatId = v; return this; }
    public SingleMsgTopListSuspensionApi setType(int v) { type = v; return this; }
}
