/*
 * Adapts SingleMsgTopListCallback.addMsgTopBean to a Consumer, so that each message row passed to
 * accept is added to the one list held here.
 */
package com.app.im.chat.activity;

import com.owen.im.internal.connect.http.mode.FindMessageBean;

import java.util.List;
import java.util.function.Consumer;

// 将每条消息记录交给 SingleMsgTopListCallback 处理
public final class SingleMsgTopRowConsumer implements Consumer {
    /**
     * Receives every row, together with rows.
     */
    public final SingleMsgTopListCallback handler;
    /**
     * The same list instance is passed on every call.
     */
    public final List rows;

    public SingleMsgTopRowConsumer(SingleMsgTopListCallback callback, List list) {
        this.handler = callback;
        this.rows = list;
    }

    @Override
    public final void accept(Object obj) {
        // Each element must be a FindMessageBean.RowsBean or the cast throws. Every row is added
        // to the same rows list.
        this.handler.addMsgTopBean(this.rows, (FindMessageBean.RowsBean) obj);
    }
}
