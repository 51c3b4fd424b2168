/*
 * Carries the two uids of a friend-detail request. HttpEngine posts them as JSON to the path
 * getApi names.
 */
package com.obsarex.imsdk.contact.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** A contact's details as the server holds them; answers a ContactEntity. */
public final class FriendDetailApi implements IRequestApi {
    /**
     * friendUserUid is the contact asked about, and userUid is the asking user.
     */
    private String friendUserUid, userUid;

    @Override public String getApi() { return "contact/friend/detail"; }
    public FriendDetailApi setFriendUserUid(String v) { friendUserUid = v; return this; }
    public FriendDetailApi setUserUid(String v) { userUid = v; return this; }
}
