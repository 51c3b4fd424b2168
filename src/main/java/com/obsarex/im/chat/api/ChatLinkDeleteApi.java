/*
 * Request body for removing one saved link from a chat. The setters return this so that calls
 * chain.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Deletes one saved link of a chat; answers true when it was removed. */
public final class ChatLinkDeleteApi implements IRequestApi {
    private String userUid, chatId, linkId;
    /**
     * chatType defaults to 0 unless set. ChatLinkGetListApi gives 2 for a group chat and 1 for a
     * single one.
     */
    private int chatType;

    @Override public String getApi() { return "chat/link/delete"; }
    public ChatLinkDeleteApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public ChatLinkDeleteApi setChatId(String chatId) { this.chatId = chatId; return this; }
    /**
     * The linkId matches ChatLinkDTO.getLinkId() from the list request.
     */
    public ChatLinkDeleteApi setLinkId(String linkId) { this.linkId = linkId; return this; }
    public ChatLinkDeleteApi setChatType(int chatType) { this.chatType = chatType; return this; }
}
