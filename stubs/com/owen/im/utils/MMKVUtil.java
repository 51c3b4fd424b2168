// Stand-in for the IM client SDK (com.owen.im, not obtainable): the SDK's key-value store (MMKV in the real SDK,
// which needs native libraries), kept here in SharedPreferences. Uses OIM's context.
package com.owen.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.owen.im.OIM;

public class MMKVUtil {
    public static Store a() {
        return new Store(OIM.getInstance().context().getSharedPreferences("oim_kv", Context.MODE_PRIVATE));
    }

    public static class Store {
        private final SharedPreferences sp;

        Store(SharedPreferences sp) {
            this.sp = sp;
        }

        public String getString(String key, String def) { return sp.getString(key, def); }
        public void putString(String key, String value) { sp.edit().putString(key, value).apply(); }
        public long getLong(String key, long def) { return sp.getLong(key, def); }
        public void putLong(String key, long value) { sp.edit().putLong(key, value).apply(); }
    }
}
