package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Deletes one saved link of a chat; answers true when it was removed. */
public final class ChatLinkDeleteApi implements IRequestApi {
    private String userUid, chatId, linkId;
    private int chatType;

    @Override public String getApi() { return "chat/link/delete"; }
    public ChatLinkDeleteApi d(String userUid) { this.userUid = userUid; return this; }
    public ChatLinkDeleteApi a(String chatId) { this.chatId = chatId; return this; }
    public ChatLinkDeleteApi b(String linkId) { this.linkId = linkId; return this; }
    public ChatLinkDeleteApi c(int chatType) { this.chatType = chatType; return this; }
}
