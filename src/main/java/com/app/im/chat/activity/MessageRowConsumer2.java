package com.app.im.chat.activity;

import com.owen.im.internal.connect.http.mode.FindMessageBean;

import java.util.List;
import java.util.function.Consumer;

// 将每条消息记录交给 ChatMsgTopActivity$2 处理
public final class MessageRowConsumer2 implements Consumer {
    public final ChatMsgTopActivity$2 handler;
    public final List rows;

    public MessageRowConsumer2(ChatMsgTopActivity$2 chatMsgTopActivity$2, List list) {
        this.handler = chatMsgTopActivity$2;
        this.rows = list;
    }

    @Override
    public final void accept(Object obj) {
        // Each element must be a FindMessageBean.RowsBean or the cast throws. Every row is added
        // to the same rows list.
        ChatMsgTopActivity$2.addMsgTopBeanFrom(this.handler, this.rows, (FindMessageBean.RowsBean) obj);
    }
}
