package com.obsarex.base.message.listener;

import com.obsarex.jimsdk.jetim.model.MessageModel;

/** Progress of message translations (MessageTranslateManage). */
public interface MessageTranslateStatusListener {
    /** The message's translation state changed (translating, shown, hidden). */
    void onStatusChanged(MessageModel model);

    /** Translating an outgoing message failed with this server code; the message goes out untranslated. */
    void b(MessageModel model, int code, String msg);

    /** Translating a received message failed; status is the message's new translate status. */
    void c(MessageModel model, int status, int code, String msg);

    /** Translation progress of a message (0-100). */
    void d(MessageModel model, int status, int progress);
}
