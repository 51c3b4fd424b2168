// Stand-in for the IM client SDK (com.owen.im, not obtainable): a member of a group.
package com.owen.im.internal.connect.db.model;

import android.text.TextUtils;

public class GroupMember {
    private String groupId, userUid, userNickname, userAvatar, nicknameInGroup, roleName, roleNameEn, headWearUrl;
    /** 0 member, 1 admin, 2 owner, 3 hidden/system. */
    private int role;
    private long roleId, activityScore, dailyScore;

    public GroupMember() {
    }

    public GroupMember(String groupId, String userUid, String userNickname, String userAvatar, int role) {
        this.groupId = groupId;
        this.userUid = userUid;
        this.userNickname = userNickname;
        this.userAvatar = userAvatar;
        this.role = role;
    }

    /** The name shown in the group: the in-group nickname, else the user's nickname. */
    public String getRealShowName() { return TextUtils.isEmpty(nicknameInGroup) ? userNickname : nicknameInGroup; }
    /** The name a message from this member carries. */
    public String getRealSendName() { return getRealShowName(); }
    public String getGroupId() { return groupId; }
    public String getUserUid() { return userUid; }
    public String getUserNickname() { return userNickname; }
    public String getUserAvatar() { return userAvatar; }
    public String getNicknameInGroup() { return nicknameInGroup; }
    public void setNicknameInGroup(String v) { nicknameInGroup = v; }
    public int getRole() { return role; }
    public long getRoleId() { return roleId; }
    public void setRoleId(long v) { roleId = v; }
    public String getRoleName() { return roleName; }
    public String getRoleNameEn() { return roleNameEn; }
    public String getHeadWearUrl() { return headWearUrl; }
    public long getActivityScore() { return activityScore; }
    public long getDailyScore() { return dailyScore; }
}
