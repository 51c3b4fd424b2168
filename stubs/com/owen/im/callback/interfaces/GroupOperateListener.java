// Stand-in for the IM client SDK (com.owen.im, not obtainable): result of a change sent to the server; on the
// main thread.
package com.owen.im.callback.interfaces;

public interface GroupOperateListener {
    void onSuccess();

    void onFail(int code, String msg);
}
