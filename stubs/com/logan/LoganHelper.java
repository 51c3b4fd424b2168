// Stand-in for the in-house log writer (not served): writes each entry to Android's log.
package com.logan;

import android.util.Log;

public final class LoganHelper {
    private static final LoganHelper INSTANCE = new LoganHelper();

    public static LoganHelper getInstance() {
        return INSTANCE;
    }

    public void write(String type, String msg) {
        Log.w(type, msg);
    }
}
