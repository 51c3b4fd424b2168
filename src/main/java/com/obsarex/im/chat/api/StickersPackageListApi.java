/*
 * Request for a list of sticker packages: fluent setters fill the parameters and getApi gives the
 * endpoint path.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Sticker packages: the user's added ones (mine) or all featured ones; answers List<StickersPackageBean>. */
public final class StickersPackageListApi implements IRequestApi {
    private String userUid;
    /**
     * False unless setMine(true) is called, so a bare request asks for the featured packages.
     */
    private boolean mine;

    @Override public String getApi() { return "stickers/package/list"; }
    public StickersPackageListApi setUserUid(String v) { userUid = v; return this; }
    public StickersPackageListApi setMine(boolean v) { mine = v; return this; }
}
