/*
 * Request that adds or edits a chat link. Every field has a chaining setter.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Adds a link to a chat (no linkId) or edits one; answers the saved ChatLinkDTO. */
public final class ChatLinkSaveApi implements IRequestApi {
    private String userUid, chatId, linkId, name, url;
    /**
     * chatType follows the 2 for group, 1 for single rule of ChatLinkGetListApi.
     */
    private int chatType;

    @Override public String getApi() { return "chat/link/save"; }
    public ChatLinkSaveApi setUserUid(String v) { userUid = v; return this; }
    public ChatLinkSaveApi setChatId(String v) { chatId = v; return this; }
    public ChatLinkSaveApi setChatType(int v) { chatType = v; return this; }
    /**
     * Leaving linkId unset, and so null, makes the request an add.
     */
    public ChatLinkSaveApi setLinkId(String v) { linkId = v; return this; }
    public ChatLinkSaveApi setName(String v) { name = v; return this; }
    public ChatLinkSaveApi setUrl(String v) { url = v; return this; }
}
