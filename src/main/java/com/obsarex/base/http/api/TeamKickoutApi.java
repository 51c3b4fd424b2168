/*
 * Request that removes the user userUid from the team teamId.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Removes a member from a team. Answer: whether a member was removed. */
public class TeamKickoutApi implements IRequestApi {
    private String teamId;
    private String userUid;

    @Override
    public String getApi() {
        return "team/kickout";
    }

    /**
     * Both setters return this, so teamId and userUid can be set in one chain.
     */
    public TeamKickoutApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamKickoutApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
