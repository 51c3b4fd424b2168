/*
 * Request for a keyword search of stickers within a chat: three fluent setters fill the parameters
 * and getApi gives the endpoint path.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Stickers whose name holds the keyword; answers List<StickersBean>. */
public final class StickersSearchApi implements IRequestApi {
    private String userUid, chatId, keyword;

    @Override public String getApi() { return "stickers/search"; }
    public StickersSearchApi setUserUid(String v) { userUid = v; return this; }
    public StickersSearchApi setChatId(String v) { chatId = v; return this; }
    public StickersSearchApi setKeyword(String v) { keyword = v; return this; }
}
