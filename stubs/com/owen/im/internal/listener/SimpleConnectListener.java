// Stand-in for the IM client SDK (com.owen.im, not obtainable): connection listener with empty defaults; on
// the main thread. Added listeners are told the current status at once.
package com.owen.im.internal.listener;

public class SimpleConnectListener {
    public static final int CONNECTING = 0, CONNECTED = 1, DISCONNECTED = 2;

    /** status: 0 connecting, 1 connected, 2 disconnected/failed. */
    public void b(int status) {
    }

    /** The connection failed or broke. */
    public void a(int code, String msg) {
    }
}
