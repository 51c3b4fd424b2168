// Stand-in for the IM client SDK (com.owen.im, not obtainable): a group as the server describes it to the
// signed-in user (imserver.ImRoutes "im/group/info"), kept in the local store.
package com.owen.im.internal.connect.db.model;

import java.util.List;

public class GroupEntity {
    private String groupId, groupName, groupAvatar;
    private int memberCount;
    /** The signed-in user's role: 0 member, 1 admin, 2 owner. */
    private int userGroupRole;
    private boolean privateChat, activeEnabled, netCall, groupInformStatus, messageInform = true;
    /** Messages before this time are not to be shown (0 none). */
    private long canMsgTime, localSendTime;
    private GroupNoticeDTO groupNotice;
    private transient List<GroupMember> groupMemberList;

    public static class GroupNoticeDTO {
        private String noticeId, content;
        public String getNoticeId() { return noticeId; }
        public String getContent() { return content; }
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String v) { groupId = v; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String v) { groupName = v; }
    public String getGroupAvatar() { return groupAvatar; }
    public void setGroupAvatar(String v) { groupAvatar = v; }
    public int getMemberCount() { return memberCount; }
    public int getUserGroupRole() { return userGroupRole; }
    public boolean isPrivateChat() { return privateChat; }
    public void setPrivateChat(boolean v) { privateChat = v; }
    public boolean isActiveEnabled() { return activeEnabled; }
    public boolean isNetCall() { return netCall; }
    public void setNetCall(boolean v) { netCall = v; }
    public boolean isGroupInformStatus() { return groupInformStatus; }
    public void setIsGroupInformStatus(boolean v) { groupInformStatus = v; }
    public void setMessageInform(boolean v) { messageInform = v; }
    public long getCanMsgTime() { return canMsgTime; }
    public long getLocalSendTime() { return localSendTime; }
    public void setLocalSendTime(long v) { localSendTime = v; }
    public GroupNoticeDTO getGroupNotice() { return groupNotice; }
    public List<GroupMember> getGroupMemberList() { return groupMemberList; }
    public void setGroupMemberList(List<GroupMember> v) { groupMemberList = v; }
}
