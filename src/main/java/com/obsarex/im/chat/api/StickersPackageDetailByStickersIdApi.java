/*
 * Request that finds a package from one sticker id: the two fluent setters fill the parameters and
 * getApi gives the endpoint path.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The sticker package that holds a sticker. */
public final class StickersPackageDetailByStickersIdApi implements IRequestApi {
    private String userUid, stickersId;

    @Override public String getApi() { return "stickers/package/bySticker"; }
    public StickersPackageDetailByStickersIdApi setUserUid(String v) { userUid = v; return this; }
    public StickersPackageDetailByStickersIdApi setStickersId(String v) { stickersId = v; return this; }
}
