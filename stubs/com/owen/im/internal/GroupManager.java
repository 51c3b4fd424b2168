// Stand-in for the IM client SDK (com.owen.im, not obtainable): groups, from the server
// (im/group/info) into the local store.
package com.owen.im.internal;

import com.google.gson.reflect.TypeToken;
import com.obsarex.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetInfoListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManager {
    private final OIM oim;

    public GroupManager(OIM oim) {
        this.oim = oim;
    }

    /** The group's info and members from the server (stored); on failure the stored one if any, else onFail. */
    public void getGroupInfo(String groupId, GroupGetInfoListener l) {
        OIM.IO.execute(() -> {
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("groupId", groupId);
                GroupEntity g = OIM.GSON.fromJson(oim.post("im/group/info", body), GroupEntity.class);
                GroupEntity old = oim.db().group(groupId);
                if (old != null) g.setLocalSendTime(old.getLocalSendTime());
                oim.db().saveGroup(g);
                List<GroupMember> members = OIM.GSON.fromJson(oim.post("im/group/members", body), new TypeToken<List<GroupMember>>() {}.getType());
                oim.db().saveMembers(groupId, members);
                OIM.main(() -> l.onSuccess(g));
            } catch (Exception e) {
                GroupEntity stored = oim.db().group(groupId);
                int code = OIM.ApiError.code(e);
                // The server's group errors (-1 dissolved, -2 removed, -3 banned, -4) go to onGroupError.
                if (e instanceof OIM.ApiError && code <= -1 && code >= -4 && l instanceof SimpleGroupGetInfoListener)
                    OIM.main(() -> ((SimpleGroupGetInfoListener) l).onGroupError(stored, code));
                else OIM.main(() -> { if (stored != null) l.onSuccess(stored); else l.onFail(code, e.getMessage()); });
            }
        });
    }

    /** Remembers when the user last sent in the group. */
    public void setLocalSendTime(String groupId, long time) {
        GroupEntity g = oim.db().group(groupId);
        if (g == null) return;
        g.setLocalSendTime(time);
        oim.db().saveGroup(g);
    }
}
