/*
 * Request that adds one package for the user: the two fluent setters fill the parameters and
 * getApi gives the endpoint path.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a sticker package to the user's packages. */
public final class StickersPackageUsedAddApi implements IRequestApi {
    private String userUid, stickersPackageId;

    @Override public String getApi() { return "stickers/package/add"; }
    public StickersPackageUsedAddApi setUserUid(String v) { userUid = v; return this; }
    public StickersPackageUsedAddApi setStickersPackageId(String v) { stickersPackageId = v; return this; }
}
