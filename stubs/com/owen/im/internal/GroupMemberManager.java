// Stand-in for the IM client SDK (com.owen.im, not obtainable): group members, from the server
// (im/group/members) into the local store.
package com.owen.im.internal;

import com.google.gson.reflect.TypeToken;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberManager {
    private final OIM oim;

    public GroupMemberManager(OIM oim) {
        this.oim = oim;
    }

    /** The group's members from the server (stored). */
    public void getGroupMembers(String groupId, GroupGetMemberListener l) {
        OIM.IO.execute(() -> {
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("groupId", groupId);
                List<GroupMember> list = OIM.GSON.fromJson(oim.post("im/group/members", body), new TypeToken<List<GroupMember>>() {}.getType());
                oim.db().saveMembers(groupId, list);
                OIM.main(() -> l.onSuccess(list));
            } catch (Exception e) {
                OIM.main(() -> l.onFail(OIM.ApiError.code(e), e.getMessage()));
            }
        });
    }

    /** The stored member, or null. */
    public GroupMember getGroupMember(String groupId, String uid) {
        return oim.db().member(groupId, uid);
    }
}
