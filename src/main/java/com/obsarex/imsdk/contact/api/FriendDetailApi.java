package com.obsarex.imsdk.contact.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** A contact's details as the server holds them; answers a ContactEntity. */
public final class FriendDetailApi implements IRequestApi {
    private String friendUid, userUid;

    @Override public String getApi() { return "friend/detail"; }
    public FriendDetailApi a(String v) { friendUid = v; return this; }
    public FriendDetailApi b(String v) { userUid = v; return this; }
}
