/*
 * Holds the nested UserInfo profile type; the outer class cannot be created.
 */
package com.obsarex.base.http.api;

import java.io.Serializable;

/** The signed-in user's profile (SpManager.getUserInfo). */
public final class UserInfoApi {
    private UserInfoApi() {
    }

    /**
     * Immutable, since all three values are fixed by the constructor, and Serializable, so it can
     * be written out with Java serialization.
     */
    public static class UserInfo implements Serializable {
        private final String userUid, nickname, avatar;

        public UserInfo(String userUid, String nickname, String avatar) {
            this.userUid = userUid;
            this.nickname = nickname;
            this.avatar = avatar;
        }
        public String getUserUid() { return userUid; }
        public String getNickname() { return nickname; }
        public String getAvatar() { return avatar; }
    }
}
