/*
 * Request for a new random invite code; it takes no parameters.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** A fresh random invite code. */
public class TeamInviteCodeRandomApi implements IRequestApi {
    @Override
    public String getApi() {
        return "team/inviteCode/random";
    }
}
