/*
 * Request that collects one sticker: each setter stores one parameter and returns the same request
 * for chaining, and getApi gives the endpoint path the parameters go to.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Collects a sticker into the user's liked stickers. */
public final class StickersCollectAddApi implements IRequestApi {
    private String userUid, url, packageId, format, extra;
    /**
     * Both stay 0 when setWidth or setHeight is not called, so a sticker of unknown size goes out
     * as 0 by 0.
     */
    private int width, height;

    @Override public String getApi() { return "stickers/collect/add"; }
    public StickersCollectAddApi setUserUid(String v) { userUid = v; return this; }
    public StickersCollectAddApi setUrl(String v) { url = v; return this; }
    public StickersCollectAddApi setPackageId(String v) { packageId = v; return this; }
    public StickersCollectAddApi setWidth(int v) { width = v; return this; }
    public StickersCollectAddApi setHeight(int v) { height = v; return this; }
    public StickersCollectAddApi setFormat(String v) { format = v; return this; }
    public StickersCollectAddApi setExtra(String v) { extra = v; return this; }
}
