/*
 * A singleton that resolves the message resource by name at runtime on every call, with no cache.
 */
package com.obsarex.jimsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

/**
 * Turns a server answer code into the localized message of string resource business_code_&lt;code&gt;;
 * a code without one falls back to the server's description, then to business_code_99999.
 */
public final class BusinessCodeManager {
    private static final BusinessCodeManager INSTANCE = new BusinessCodeManager();

    public static BusinessCodeManager getInstance() {
        return INSTANCE;
    }

    /** The message for the code alone. */
    public String getMessage(int code) {
        return getMessage(code, null);
    }

    public String getMessage(int code, String description) {
        Context context = Utils.getApp();
        // getIdentifier returns 0 when no such resource exists; for example, code 1001 looks for
        // business_code_1001. A negative code gives a name containing "-", which no resource name
        // can hold, so it always falls through.
        int id = context.getResources().getIdentifier("business_code_" + code, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        // Null and empty descriptions both skip to business_code_99999.
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        return context.getString(com.obsarex.imsdk.R.string.business_code_99999);
    }
}
