package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a message to the user's collection. Answer: Boolean. */
public class CollectAddApi implements IRequestApi {
    private String userUid, sMsgId, collectType;

    @Override public String getApi() { return "collect/add"; }
    public CollectAddApi c(String userUid) { this.userUid = userUid; return this; }
    public CollectAddApi b(String sMsgId) { this.sMsgId = sMsgId; return this; }

    /** "GROUP_CHAT" or "SINGLE_CHAT". */
    public CollectAddApi a(String collectType) { this.collectType = collectType; return this; }
}
