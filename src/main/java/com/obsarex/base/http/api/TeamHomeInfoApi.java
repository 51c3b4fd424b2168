/*
 * Request for one user's team home figures, identified by userUid.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The user's invite counters over all their teams. Answer: TeamInfoModel. */
public class TeamHomeInfoApi implements IRequestApi {
    private String userUid;

    @Override
    public String getApi() {
        return "team/home/info";
    }

    /**
     * Returns this, so the call can be chained.
     */
    public TeamHomeInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
