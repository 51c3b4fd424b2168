/*
 * Request for the user's collected messages, carrying only the user id.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The user's collected messages, newest first; answers List<MsgBean>. */
public final class CollectListApi implements IRequestApi {
    private String userUid;

    @Override public String getApi() { return "collect/list"; }
    public CollectListApi setUserUid(String v) { userUid = v; return this; }
}
