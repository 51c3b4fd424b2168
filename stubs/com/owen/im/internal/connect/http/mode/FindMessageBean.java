// Stand-in for the IM client SDK (com.owen.im, not obtainable): a page of messages as the server lists them.
package com.owen.im.internal.connect.http.mode;

import java.util.List;

public class FindMessageBean {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    /** One server message row (fields as MsgBean's, from the server's view) plus its pin type. */
    public static class RowsBean {
        private String sMsgId, clientSeq, senderId, senderNickName, senderAvatar, content, quoteId;
        private int chatType, messageType, displayType, topType;
        private long msgTime;

        public String getsMsgId() { return sMsgId; }
        public String getClientSeq() { return clientSeq; }
        public String getSenderId() { return senderId; }
        public String getSenderNickName() { return senderNickName; }
        public String getSenderAvatar() { return senderAvatar; }
        public String getContent() { return content; }
        public String getQuoteId() { return quoteId; }
        public int getChatType() { return chatType; }
        public int getMessageType() { return messageType; }
        public int getDisplayType() { return displayType; }
        /** Pin type of a pinned message (set by the pinning server routes). */
        public int getTopType() { return topType; }
        public long getMsgTime() { return msgTime; }
    }
}
