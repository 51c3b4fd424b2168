// Stand-in for the IM client SDK (com.owen.im, not obtainable): handed to SendMessageListener.b with a message
// that needs work (upload, translation) before it is sent; call one of these when done.
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface PreprocessingCallback {
    /** The work is done: send the bean (its content may have changed). */
    void a(MsgBean bean);

    /** The work failed: the message is marked failed. */
    void b(MsgBean bean, Throwable e);
}
