/*
 * Thin wrapper that asks the utilcode KeyboardUtils whether the soft keyboard is showing for an
 * activity.
 */
package com.obsarex.im.chat.utils;

import android.app.Activity;

import com.blankj.utilcode.util.KeyboardUtils;

public final class KeyBoardUtils {
    private KeyBoardUtils() {
    }

    public static boolean isSoftInputVisible(Activity activity) {
        return KeyboardUtils.isSoftInputVisible(activity);
    }
}
