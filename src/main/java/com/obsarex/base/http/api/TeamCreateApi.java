/*
 * Request that creates a team from a name, an invite code and the int top, all set through chained
 * setters.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Creates a team; a taken invite code answers 42016. Answer: the new team's id. */
public class TeamCreateApi implements IRequestApi {
    /**
     * Stays 0 when setTop is not called.
     */
    private int top;
    private String teamName;
    private String inviteCode;

    @Override
    public String getApi() {
        return "team/create";
    }

    public TeamCreateApi setTop(int top) {
        this.top = top;
        return this;
    }

    public TeamCreateApi setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public TeamCreateApi setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }
}
