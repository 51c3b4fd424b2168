// Stand-in for XPopup's SimpleCallback: onDismiss, the one member the app overrides.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Only onDismiss exists and is called in this stub, while XPopup's SimpleCallback also has
 * onCreated, onShow and beforeDismiss.
 */
public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {
    }
}
