// Stand-in for XPopup's PopupInfo: the options a Builder sets.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public View atView;
    public boolean autoFocusEditText = true, autoOpenSoftInput, enableDrag = true, hasNavigationBar = true,
            hasShadowBg = true, hasStatusBar = true, isDarkTheme, isDestroyOnDismiss, isLightNavigationBar, isLightStatusBar,
            moveUpToKeyboard = true, dismissOnBackPressed = true, dismissOnTouchOutside = true;
    public float borderRadius;
    public int offsetY;
    public SimpleCallback callback;
}
