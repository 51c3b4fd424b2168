/*
 * A plain data holder filled by Gson from the friend-detail answer and written back as JSON by the
 * contact store, so its field names are the storage format as well. The derived getters choose
 * display names and decode the userType and status codes.
 */
package com.obsarex.jimsdk.db.entity;

import android.text.TextUtils;

/** A contact as the server's friend detail gives it (JSON field names = the fields) and the local store keeps it. */
public class ContactEntity {
    private String userUid;
    private String userName;
    private String nickname;
    private String remarks;
    private String avatar;
    /** 0 user, 1 the file helper, 2 a system account. */
    private int userType;
    /** 1 when the account is disabled. */
    private int status;
    private int userSessionStatus;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    /** Messages before this time are not to be shown (0: none). */
    private long canMsgTime;
    /** The contact group the contact is in. */
    private String ugUuid;
    private int msgTop;
    private int msgNoPromt;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickNameOrUserName() {
        // Falls back to userName when nickname is null or empty; for example, nickname "" with
        // userName "bo" gives "bo".
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    /** The remark if one is set, else the nickname. */
    public String getNickNameOrRemark() {
        // An empty remark counts as unset, so remarks "" with nickname "Ann" gives "Ann". The
        // result is null when both are unset.
        return TextUtils.isEmpty(remarks) ? nickname : remarks;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isUserFileHelper() {
        // Only code 1 counts; 0, 2 and any unknown value do not.
        return userType == 1;
    }

    public boolean isUserTypeSystem() {
        return userType == 2;
    }

    public boolean isStatusDisabled() {
        // Only 1 counts as disabled; 0 or any other value does not.
        return status == 1;
    }

    public int getUserSessionStatus() {
        return userSessionStatus;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public String getUgUuid() {
        return ugUuid;
    }

    public int getMsgTop() {
        return msgTop;
    }

    public void setMsgTop(int msgTop) {
        this.msgTop = msgTop;
    }

    public int getMsgNoPromt() {
        return msgNoPromt;
    }

    public void setMsgNoPromt(int msgNoPromt) {
        this.msgNoPromt = msgNoPromt;
    }
}
