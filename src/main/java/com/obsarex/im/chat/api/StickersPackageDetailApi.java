/*
 * Request for one sticker package by its id: the two fluent setters fill the parameters and getApi
 * gives the endpoint path.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** One sticker package with its stickers. */
public final class StickersPackageDetailApi implements IRequestApi {
    private String userUid, stickersPackageId;

    @Override public String getApi() { return "stickers/package/detail"; }
    public StickersPackageDetailApi setUserUid(String v) { userUid = v; return this; }
    public StickersPackageDetailApi setStickersPackageId(String v) { stickersPackageId = v; return this; }
}
