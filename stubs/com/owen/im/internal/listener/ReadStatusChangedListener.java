// Stand-in for the IM client SDK (com.owen.im, not obtainable): told when the recipients of one of my messages
// have read it (a read receipt pushed by the server); on the main thread.
package com.owen.im.internal.listener;

public interface ReadStatusChangedListener {
    /**
     * clientSeq: my message that was read; chatId: its chat; type 0 single / 1 group;
     * readCount of totalCount recipients have read it.
     */
    void a(String clientSeq, String chatId, int type, long readCount, long totalCount);
}
