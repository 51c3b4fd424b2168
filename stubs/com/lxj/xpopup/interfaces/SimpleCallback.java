// Stand-in for XPopup's SimpleCallback; h is onDismiss, the one member the app overrides.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    /** onDismiss */
    public void h(BasePopupView popupView) {
    }
}
