// Stand-in for XPopup 2.x (com.lxj.xpopup, not served): the Builder with the setters the app calls;
// popups show as Android dialogs.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

public class XPopup {
    public static class Builder {
        private final Context context;
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = info;
            return popup;
        }

        /** A list of texts; a tap dismisses and tells the listener. */
        public BottomListPopupView asBottomList(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                     OnSelectListener listener, int layoutId, int itemLayoutId) {
            BottomListPopupView popup = new BottomListPopupView(context, layoutId, itemLayoutId, title, data, iconIds, checkedPosition, listener);
            popup.popupInfo = info;
            return popup;
        }

        /** The popup shows under this view. */
        public Builder atView(View v) { info.atView = v; return this; }
        /**
         * autoFocusEditText, autoOpenSoftInput, borderRadius, enableDrag, the status and
         * navigation bar flags, the dark and light theme flags, isDestroyOnDismiss and
         * moveUpToKeyboard only store their value in this stub, because no popup code here reads
         * them. In XPopup they change the popup's behaviour, for example letting the user drag a
         * bottom popup away or moving the popup up above the keyboard.
         */
        public Builder autoFocusEditText(boolean b) { info.autoFocusEditText = b; return this; }
        public Builder autoOpenSoftInput(Boolean b) { info.autoOpenSoftInput = b; return this; }
        public Builder borderRadius(float r) { info.borderRadius = r; return this; }
        public Builder dismissOnBackPressed(Boolean b) { info.dismissOnBackPressed = b; return this; }
        public Builder dismissOnTouchOutside(Boolean b) { info.dismissOnTouchOutside = b; return this; }
        public Builder enableDrag(boolean b) { info.enableDrag = b; return this; }
        public Builder hasNavigationBar(boolean b) { info.hasNavigationBar = b; return this; }
        /** Dims what is behind. */
        public Builder hasShadowBg(Boolean b) { info.hasShadowBg = b; return this; }
        public Builder hasStatusBar(Boolean b) { info.hasStatusBar = b; return this; }
        public Builder isDarkTheme(boolean b) { info.isDarkTheme = b; return this; }
        public Builder isDestroyOnDismiss(boolean b) { info.isDestroyOnDismiss = b; return this; }
        public Builder isLightNavigationBar(boolean b) { info.isLightNavigationBar = b; return this; }
        public Builder isLightStatusBar(boolean b) { info.isLightStatusBar = b; return this; }
        public Builder moveUpToKeyboard(Boolean b) { info.moveUpToKeyboard = b; return this; }
        public Builder offsetY(int y) { info.offsetY = y; return this; }
        public Builder setPopupCallback(SimpleCallback cb) { info.callback = cb; return this; }
    }
}
