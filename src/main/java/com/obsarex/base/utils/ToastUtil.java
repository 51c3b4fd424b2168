/*
 * Shows short and long toasts with the application context. A call already on the main thread
 * shows the toast directly; any other call reposts itself to a main-looper Handler, so any thread
 * may call these methods. Null text is ignored.
 */
package com.obsarex.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/** Toasts, shown on the main thread. */
public final class ToastUtil {
    /**
     * Bound to the main looper, so a post from any thread runs where the toast can be shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(String text) {
        if (text == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
        } else {
            // Reposting the same method makes the main-thread branch run the second time; the null
            // check has already passed.
            MAIN.post(() -> show(text));
        }
    }

    public static void show(int resId) {
        show(Utils.getApp().getString(resId));
    }

    /** A success toast: the text after a check mark. */
    public static void showSuccess(int resId) {
        // The resource text is shown after a check mark and a space.
        show("\u2713 " + Utils.getApp().getString(resId));
    }

    /** A long toast, for a tip the user must read (e.g. playback switched to the earpiece). */
    public static void showLong(String text) {
        if (text == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG).show();
        } else {
            MAIN.post(() -> showLong(text));
        }
    }
}
