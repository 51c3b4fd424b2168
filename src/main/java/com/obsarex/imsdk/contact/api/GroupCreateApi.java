/*
 * Holds the creator, the group name and the member ids of a group-creation request. HttpEngine
 * serialises these fields as the JSON body posted to group/create.
 */
package com.obsarex.imsdk.contact.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** Creates a group owned by the user with these members; answers the new group's id. */
public final class GroupCreateApi implements IRequestApi {
    private String userUid, groupName;
    private List<String> memberIds;

    @Override public String getApi() { return "group/create"; }
    public GroupCreateApi setUserUid(String v) { userUid = v; return this; }
    public GroupCreateApi setGroupName(String v) { groupName = v; return this; }
    public GroupCreateApi setMemberIds(List<String> v) { memberIds = v; return this; }
}
