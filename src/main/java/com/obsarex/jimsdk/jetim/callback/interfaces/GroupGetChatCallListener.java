/*
 * onSuccess reports whether a call is running, with its content; onFail carries the error code and
 * message.
 */
package com.obsarex.jimsdk.jetim.callback.interfaces;

import com.obsarex.jimsdk.jetim.model.content.chat.MsgBizCallContent;

/** Answer of a group's running call, if any. */
public interface GroupGetChatCallListener {
    void onSuccess(boolean isHaveCall, MsgBizCallContent callContent);

    void onFail(int code, String msg);
}
