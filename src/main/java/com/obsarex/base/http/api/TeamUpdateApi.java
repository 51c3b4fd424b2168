/*
 * Request for the team/update call, filled by chained setters that each store one value and return
 * the same object; nothing is checked before it is sent.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Renames a team or sets it on top ("1"); fields left null are not changed. */
public class TeamUpdateApi implements IRequestApi {
    private String teamId;
    private String teamName;
    /**
     * This is a String here, while TeamInfoModel reads top as an int.
     */
    private String top;

    @Override
    public String getApi() {
        return "team/update";
    }

    public TeamUpdateApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamUpdateApi setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public TeamUpdateApi setTop(String top) {
        this.top = top;
        return this;
    }
}
