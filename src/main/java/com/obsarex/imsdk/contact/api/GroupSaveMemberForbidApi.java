/*
 * Builds a mute or unmute request for several members of one group. Every setter returns this so
 * calls can chain, and HttpEngine posts the fields as JSON. Response is the shape of the answer, a
 * list of member ids.
 */
package com.obsarex.imsdk.contact.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** Mutes (forbidStatus 1) or unmutes (0) group members; forbidTime -1 is for ever, else minutes. */
public final class GroupSaveMemberForbidApi implements IRequestApi {
    private String userId, groupId;
    private int forbidStatus;
    /**
     * A long, so it holds either a minute count or the -1 marker. It stays 0 when never set.
     */
    private long forbidTime;
    private List<String> memberIds;

    @Override public String getApi() { return "group/member/forbid"; }
    public GroupSaveMemberForbidApi setUserId(String v) { userId = v; return this; }
    public GroupSaveMemberForbidApi setGroupId(String v) { groupId = v; return this; }
    public GroupSaveMemberForbidApi setForbidStatus(int v) { forbidStatus = v; return this; }
    public GroupSaveMemberForbidApi setForbidTime(long v) { forbidTime = v; return this; }
    public GroupSaveMemberForbidApi setMemberIds(List<String> v) { memberIds = v; return this; }

    public static final class Response {
        /**
         * The member ids the answer lists, filled by Gson.
         */
        public List<String> memberIds;
    }
}
