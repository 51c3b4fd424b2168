// Stand-in for the IM client SDK (com.owen.im, not obtainable): holder of the history-page anchor.
package com.owen.im.internal.connect.http.task;

public class GetChatHistoryMessageTask {
    /** The anchor of a history page: the oldest message shown (older messages are loaded). */
    public static class MsgInfoBean {
        public String sMsgId;
        public long time;
        /** 1 sending, 2 sent, -1 failed, 0 other (as BaseChatActivity.loadMessages maps it). */
        public int status;

        public void d(String sMsgId) { this.sMsgId = sMsgId; }
        public void b(long time) { this.time = time; }
        public void c(int status) { this.status = status; }
    }
}
