/*
 * Reads the stored signed-in user's uid, giving "" when there is no user info or no uid.
 */
package com.obsarex.im.chat.utils;

import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;

public final class UserInfoUtil {
    private UserInfoUtil() {
    }

    /** The signed-in user's uid, "" when signed out. */
    public static String getUserId() {
        UserInfoApi.UserInfo info = SpManager.getInstance().getUserInfo();
        return info == null || info.getUserUid() == null ? "" : info.getUserUid();
    }
}
