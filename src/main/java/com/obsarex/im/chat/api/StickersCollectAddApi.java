package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Collects a sticker into the user's liked stickers. */
public final class StickersCollectAddApi implements IRequestApi {
    private String userUid, url, packageId, format, extra;
    private int width, height;

    @Override public String getApi() { return "stickers/collect/add"; }
    public StickersCollectAddApi f(String v) { userUid = v; return this; }
    public StickersCollectAddApi d(String v) { url = v; return this; }
    public StickersCollectAddApi a(String v) { packageId = v; return this; }
    public StickersCollectAddApi e(int v) { width = v; return this; }
    public StickersCollectAddApi g(int v) { height = v; return this; }
    public StickersCollectAddApi b(String v) { format = v; return this; }
    public StickersCollectAddApi c(String v) { extra = v; return this; }
}
