// Stand-in for the in-house logger (not served): writes to Android's log.
package com.logan;

import android.util.Log;

public final class Logger {
    private static final String TAG = "IM";

    private Logger() {
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
