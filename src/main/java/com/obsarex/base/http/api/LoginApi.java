/*
 * Sign-in request at user/login that carries only the user's uid.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Sign-in of a user by uid (the sign-in stand-in has no password). Answer: LoginModel. */
public class LoginApi implements IRequestApi {
    private String userUid;

    @Override
    public String getApi() {
        return "user/login";
    }

    /**
     * Returns this, so the call can be chained.
     */
    public LoginApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
