/*
 * Holds the user fields of the sign-in answer, read-only through getters. JIMSdk.getLoginInfo
 * keeps only the id, nickname and avatar; the role and head-wear fields are not carried into
 * LoginInfo.
 */
package com.obsarex.jimsdk.http.model;

/** The signed-in user, as the sign-in answer gives it. */
public class LoginModel {
    private String userUID;
    private String nickname;
    private String avatar;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;

    public String getUserUID() {
        return userUID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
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
}
