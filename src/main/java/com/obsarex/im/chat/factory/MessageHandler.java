/*
 * One strategy per message type: bind receives the shared row settings, the row holder and the
 * message, and fills that type's content.
 */
package com.obsarex.im.chat.factory;

import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;

/** Fills a row's bubble (or notice) for one message type; the common parts are done by MessageHandlerUtils. */
public interface MessageHandler {
    void bind(MessageHandlerUtils b, MessageRowHolder h, MessageModel m);
}
