// Stand-in for the IM client SDK (com.owen.im, not obtainable): receives the history pages of one chat
// (registered with OIMCenter); on the main thread.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public interface HistoryMessageCallback {
    /** A page, oldest first: the newest page when isRefresh, else the page before the anchor. */
    void a(List<MsgBean> list, boolean isRefresh);

    /** Loading has started. */
    void b();

    /** The whole list to show (the newest page, after a resync brought in messages of the chat), and its size. */
    void c(List<MsgBean> list, int count);
}
