/*
 * Request for one team's details, identified by teamId.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** One team's details and counters. Answer: TeamInfoModel. */
public class TeamInfoApi implements IRequestApi {
    private String teamId;

    @Override
    public String getApi() {
        return "team/info";
    }

    public TeamInfoApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }
}
