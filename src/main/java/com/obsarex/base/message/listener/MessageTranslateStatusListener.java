package com.obsarex.base.message.listener;

import com.obsarex.jimsdk.jetim.model.MessageModel;

/** Progress of message translations (MessageTranslateManage). */
public interface MessageTranslateStatusListener {
    /** The message's translation state changed (translating, shown, hidden). */
    void onStatusChanged(MessageModel model);

    /** Translating an outgoing message failed with this server code; the send fails. */
    void onSendTranslateFailed(MessageModel model, int code, String msg);

    /** Translating a received message failed (translate status 4); status is the message's (send) status. */
    void onReceiveTranslateFailed(MessageModel model, int status, int code, String msg);

    /** The message's (send) status and its new translate status. */
    void onTranslateProgress(MessageModel model, int status, int translateStatus);
}
