/*
 * Request that collects a message; userUid, sMsgId and collectType are set through chained
 * setters.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a message to the user's collection. Answer: Boolean. */
public class CollectAddApi implements IRequestApi {
    private String userUid, sMsgId, collectType;

    @Override public String getApi() { return "collect/add"; }
    /**
     * Each setter returns this, for example new
     * CollectAddApi().setUserUid(u).setSMsgId(id).setCollectType("GROUP_CHAT").
     */
    public CollectAddApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public CollectAddApi setSMsgId(String sMsgId) { this.sMsgId = sMsgId; return this; }

    /** "GROUP_CHAT" or "SINGLE_CHAT". */
    public CollectAddApi setCollectType(String collectType) { this.collectType = collectType; return this; }
}
