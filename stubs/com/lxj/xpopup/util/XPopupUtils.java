// Stand-in for XPopup's XPopupUtils: the members the app calls.
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class XPopupUtils {
    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Whether the night (dark) theme is on. */
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
