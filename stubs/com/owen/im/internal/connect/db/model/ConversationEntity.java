// Stand-in for the IM client SDK (com.owen.im, not obtainable): one conversation of the local store:
// draft (with its @-list), unread count, pinned time, do-not-disturb and the last message.
package com.owen.im.internal.connect.db.model;

public class ConversationEntity {
    private String chatId;
    /** 0 single chat, 1 group. */
    private int chatType;
    /** JSON of a TextMsgContent (text with \u000b-separated mention uids, and the @-users). */
    private String draft;
    private int unreadCount;
    /** 0 when not pinned, else the time it was pinned. */
    private long pinnedTime;
    private boolean dnd;
    private String lastClientSeq;
    private long lastTime;

    public ConversationEntity() {
    }

    public ConversationEntity(String chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    public String getChatId() { return chatId; }
    public int getChatType() { return chatType; }
    public String getDraft() { return draft; }
    public void setDraft(String v) { draft = v; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int v) { unreadCount = v; }
    public long getPinnedTime() { return pinnedTime; }
    public void setPinnedTime(long v) { pinnedTime = v; }
    public boolean isDnd() { return dnd; }
    public void setDnd(boolean v) { dnd = v; }
    public String getLastClientSeq() { return lastClientSeq; }
    public void setLastClientSeq(String v) { lastClientSeq = v; }
    public long getLastTime() { return lastTime; }
    public void setLastTime(long v) { lastTime = v; }
}
