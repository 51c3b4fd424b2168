/*
 * Builds an explicit Intent for a class name inside the app's own package, so another module's
 * screen opens without a compile-time reference to it.
 */
package com.obsarex.base.utils;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/** Intents for screens of other modules, named by class name. */
public final class IntentUtil {
    private IntentUtil() {
    }

    public static Intent getIntent(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
