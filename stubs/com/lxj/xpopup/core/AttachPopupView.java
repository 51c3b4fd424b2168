// Stand-in for XPopup's AttachPopupView: shown under the Builder's atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected int gravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected void place(WindowManager.LayoutParams lp) {
        super.place(lp);
        // Always below atView; XPopup's flips above when space below runs out.
        if (popupInfo.atView != null) {
            int[] at = new int[2];
            popupInfo.atView.getLocationOnScreen(at);
            lp.x = at[0];
            lp.y = at[1] + popupInfo.atView.getHeight() + popupInfo.offsetY;
        }
    }
}
