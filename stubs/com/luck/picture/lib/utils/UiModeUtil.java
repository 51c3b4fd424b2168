// Stand-in for the UiModeUtil the app expects in PictureSelector (the served v3.11.1 lacks it).
package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class UiModeUtil {
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
