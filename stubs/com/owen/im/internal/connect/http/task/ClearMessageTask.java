// Stand-in for the IM client SDK (com.owen.im, not obtainable): holder of the clear-history callback.
package com.owen.im.internal.connect.http.task;

public class ClearMessageTask {
    public interface DeleteMessageCallback {
        /** On the main thread. */
        void a(boolean success);
    }
}
