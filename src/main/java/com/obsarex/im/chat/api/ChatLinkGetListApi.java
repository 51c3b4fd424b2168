package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;
import java.util.List;

/** The chat's saved links (chatType 2 group, 1 single). */
public final class ChatLinkGetListApi implements IRequestApi {
    private String userUid, chatId;
    private int chatType;

    @Override public String getApi() { return "chat/link/list"; }
    public ChatLinkGetListApi c(String userUid) { this.userUid = userUid; return this; }
    public ChatLinkGetListApi a(String chatId) { this.chatId = chatId; return this; }
    public ChatLinkGetListApi b(int chatType) { this.chatType = chatType; return this; }

    public static final class Response {
        private List<ChatLinkDTO> links;
        private boolean showNotice;
        public Response(List<ChatLinkDTO> links, boolean showNotice) { this.links = links; this.showNotice = showNotice; }
        public List<ChatLinkDTO> a() { return links; }
        /** Whether the settings (type-2) item shows: the user may manage the links. */
        public boolean b() { return showNotice; }
    }

    public static final class ChatLinkDTO {
        private String chatId, linkId, name, url;
        public ChatLinkDTO(String chatId, String linkId, String name, String url) {
            this.chatId = chatId; this.linkId = linkId; this.name = name; this.url = url;
        }
        public String a() { return chatId; }
        public String b() { return linkId; }
        public String c() { return name; }
        public String d() { return url; }
    }
}
