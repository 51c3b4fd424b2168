/*
 * Friend request sent from one user to another.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** A friend request from userUid to friendUserUid. Answer: Boolean. */
public class SendApplyApi implements IRequestApi {
    private String userUid, friendUserUid;

    @Override public String getApi() { return "friend/apply/send"; }
    /**
     * Both setters return this. userUid is the sender and friendUserUid the receiver.
     */
    public SendApplyApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public SendApplyApi setFriendUserUid(String friendUserUid) { this.friendUserUid = friendUserUid; return this; }
}
