// Stand-in for the IM client SDK (com.owen.im, not obtainable): told of each message that arrives for a chat
// (pushed by the server, or found by a resync); on the main thread.
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface MessageReceiveListener {
    /** targetId: the chat the message belongs to (bean.getChatId()). */
    void a(MsgBean bean, String targetId);
}
