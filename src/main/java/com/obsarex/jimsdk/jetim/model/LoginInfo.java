/*
 * Immutable holder built by JIMSdk.getLoginInfo from the stored login model. When nobody is signed
 * in, it holds an empty id and nickname and a null avatar.
 */
package com.obsarex.jimsdk.jetim.model;

/** The signed-in user as the SDK names it. */
public class LoginInfo {
    private final String userId;
    private final String nickname;
    private final String avatar;

    public LoginInfo(String userId, String nickname, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
