// Stand-in for XPopup 2.x (com.lxj.xpopup, not served): the Builder with the setters the app calls
// (under the short names it calls them by); popups show as Android dialogs.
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

        /** asBottomList: a list of texts; a tap dismisses and tells the listener. */
        public BottomListPopupView d(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                     OnSelectListener listener, int layoutId, int itemLayoutId) {
            BottomListPopupView popup = new BottomListPopupView(context, layoutId, itemLayoutId, title, data, iconIds, checkedPosition, listener);
            popup.popupInfo = info;
            return popup;
        }

        /** atView: the popup shows under this view. */
        public Builder f(View v) { info.atView = v; return this; }
        /** autoFocusEditText */
        public Builder g(boolean b) { info.autoFocusEditText = b; return this; }
        /** autoOpenSoftInput */
        public Builder h(Boolean b) { info.autoOpenSoftInput = b; return this; }
        /** borderRadius */
        public Builder i(float r) { info.borderRadius = r; return this; }
        /** dismissOnBackPressed */
        public Builder j(Boolean b) { info.dismissOnBackPressed = b; return this; }
        /** dismissOnTouchOutside */
        public Builder k(Boolean b) { info.dismissOnTouchOutside = b; return this; }
        /** enableDrag */
        public Builder l(boolean b) { info.enableDrag = b; return this; }
        /** hasNavigationBar */
        public Builder m(boolean b) { info.hasNavigationBar = b; return this; }
        /** hasShadowBg: dims what is behind */
        public Builder n(Boolean b) { info.hasShadowBg = b; return this; }
        /** hasStatusBar */
        public Builder p(Boolean b) { info.hasStatusBar = b; return this; }
        /** isDarkTheme */
        public Builder q(boolean b) { info.isDarkTheme = b; return this; }
        /** isDestroyOnDismiss */
        public Builder r(boolean b) { info.isDestroyOnDismiss = b; return this; }
        /** isLightNavigationBar */
        public Builder t(boolean b) { info.isLightNavigationBar = b; return this; }
        /** isLightStatusBar */
        public Builder u(boolean b) { info.isLightStatusBar = b; return this; }
        /** moveUpToKeyboard */
        public Builder v(Boolean b) { info.moveUpToKeyboard = b; return this; }
        /** offsetY */
        public Builder x(int y) { info.offsetY = y; return this; }
        /** setPopupCallback */
        public Builder A(SimpleCallback cb) { info.callback = cb; return this; }
    }
}
