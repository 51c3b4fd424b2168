// Stand-in for the IM client SDK (com.owen.im, not obtainable): told how a message sent in a chat goes; on the
// main thread.
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface SendMessageListener {
    /** The message needs preprocessing (z0): show it, do the work, then call back. */
    void b(MsgBean bean, PreprocessingCallback callback);

    /** The message was stored and is being sent (status 1), and again when sent (status 2, sMsgId). */
    void c(MsgBean bean);

    /** Sending failed (status 3). */
    void a(MsgBean bean, Throwable e);
}
