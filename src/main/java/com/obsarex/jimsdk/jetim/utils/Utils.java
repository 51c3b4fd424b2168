/*
 * Wraps one Handler on the main looper. post queues the task there, so it runs later even when
 * called from the main thread.
 */
package com.obsarex.jimsdk.jetim.utils;

import android.os.Handler;
import android.os.Looper;

/** Main-thread helpers of the SDK. */
public final class Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Utils() {
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
