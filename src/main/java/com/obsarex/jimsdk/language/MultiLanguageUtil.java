/*
 * Stores the language choice as one int in a private SharedPreferences file named jimsdk_language.
 * The file is opened afresh on every call through utilcode's application context.
 */
package com.obsarex.jimsdk.language;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/** The app's language choice: 0 follows the system, 1 simplified Chinese, 2 traditional Chinese, 3 English. */
public final class MultiLanguageUtil {
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("jimsdk_language", Context.MODE_PRIVATE);
    }

    public int getLanguageType() {
        return prefs().getInt("type", 0);
    }

    public void setLanguageType(int type) {
        // apply writes to disk in the background, but getLanguageType sees the new value at once.
        prefs().edit().putInt("type", type).apply();
    }
}
