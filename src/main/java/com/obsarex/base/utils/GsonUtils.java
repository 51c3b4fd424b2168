/*
 * One Gson instance for all callers, so TranslateManager writes and reads settings with the same
 * setup.
 */
package com.obsarex.base.utils;

import com.google.gson.Gson;

/** One shared Gson. */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
