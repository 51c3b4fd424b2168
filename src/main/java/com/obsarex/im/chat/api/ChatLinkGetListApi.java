/*
 * Request for the chat's saved links. Its Response pairs the link list with the flag that decides
 * whether the type-2 settings item appears. ChatLinkRvAdapter wraps each ChatLinkDTO as a type-0
 * row and compares rows by linkId.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;
import java.util.List;

/** The chat's saved links (chatType 2 group, 1 single). */
public final class ChatLinkGetListApi implements IRequestApi {
    private String userUid, chatId;
    /**
     * chatType is 0 unless set, outside the documented 1 and 2, so callers set it.
     */
    private int chatType;

    @Override public String getApi() { return "chat/link/list"; }
    public ChatLinkGetListApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public ChatLinkGetListApi setChatId(String chatId) { this.chatId = chatId; return this; }
    public ChatLinkGetListApi setChatType(int chatType) { this.chatType = chatType; return this; }

    /**
     * Pairs the links with the showNotice flag in one answer.
     */
    public static final class Response {
        private List<ChatLinkDTO> links;
        private boolean showNotice;
        public Response(List<ChatLinkDTO> links, boolean showNotice) { this.links = links; this.showNotice = showNotice; }
        public List<ChatLinkDTO> getLinks() { return links; }
        /** Whether the settings (type-2) item shows: the user may manage the links. */
        public boolean isShowNotice() { return showNotice; }
    }

    /**
     * All fields are set once in the constructor and have no setters.
     */
    public static final class ChatLinkDTO {
        private String chatId, linkId, name, url;
        public ChatLinkDTO(String chatId, String linkId, String name, String url) {
            this.chatId = chatId; this.linkId = linkId; this.name = name; this.url = url;
        }
        public String getChatId() { return chatId; }
        /**
         * The link id is the identity ChatLinkRvAdapter uses for equality and hashing.
         */
        public String getLinkId() { return linkId; }
        public String getName() { return name; }
        public String getUrl() { return url; }
    }
}
