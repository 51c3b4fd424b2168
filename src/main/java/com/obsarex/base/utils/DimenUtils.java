/*
 * Converts dp to pixels with the system display density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.obsarex.base.utils;

import android.content.res.Resources;

public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
