/*
 * Shows chat confirmation popups and the message menu as real XPopup dialogs over a
 * GroupActiveConfigActivity host and checks which options appear. show() returns the optional
 * check box only when it is visible. confirm() ticks that box when given it, presses confirm, and
 * returns what confirmListener received. The delete and pin popups offer the extra choice only for
 * certain constructor arguments. The menu popup lists the shared MessageMenu items plus a pin
 * entry.
 */
package com.obsarex.im.chat.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.im.chat.activity.GroupActiveConfigActivity;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.lxj.xpopup.XPopup;
import com.obsarex.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** "For both" and "for all" are offered by sender and role; the ticked choice is what confirm reports. */
@RunWith(RobolectricTestRunner.class)
public class ChatPopupRulesTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own host activity.
     */
    private final Activity host = Robolectric.buildActivity(GroupActiveConfigActivity.class).setup().get();

    /** Shows the popup as a window; the check box of the shown dialog, or null when hidden. */
    private View show(ChatConfirmPopup popup) {
        new XPopup.Builder(host).hasNavigationBar(false).asCustom(popup).show();
        // Idles so the popup finishes showing before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View check = d.findViewById(R.id.cp_check);
        // Returning null for a hidden box lets tests compare the result with null and pass it
        // straight to confirm.
        return check.getVisibility() == View.VISIBLE ? check : null;
    }

    private static Boolean confirm(ChatConfirmPopup popup, View check) {
        AtomicReference<Boolean> got = new AtomicReference<>();
        // The listener is replaced before any click so the value confirm reports is captured; the
        // box is clicked only when one was shown, which ticks it.
        popup.confirmListener = got::set;
        if (check != null) check.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_confirm).performClick();
        // Confirming must also dismiss the popup.
        assertFalse(popup.isShow());
        return got.get();
    }

    @Test
    public void deleteForBothBySenderRoleAndState() {
        // These four argument combinations, including the shorter overload, all hide the extra
        // choice.
        assertEquals(null, show(new MessageDeleteConfirmPopup(host, true, false, true, 0)));
        assertEquals(null, show(new MessageDeleteConfirmPopup(host, true, false, false, 2)));
        assertEquals(null, show(new MessageDeleteConfirmPopup(host, false, true, false, 0)));
        assertEquals(null, show(new MessageDeleteConfirmPopup(host, true, true, 0)));
        MessageDeleteConfirmPopup admin = new MessageDeleteConfirmPopup(host, true, false, true, 1);
        // With the box shown and ticked, confirm reports true.
        assertEquals(true, confirm(admin, show(admin)));
        MessageDeleteConfirmPopup mine = new MessageDeleteConfirmPopup(host, true, true, false, 0);
        assertNotNull(show(mine));
        // The box is shown but left unticked, so confirm reports false.
        assertEquals(false, confirm(mine, null));
    }

    @Test
    public void messageMenuShowsMessageMenuActionsAndThePinState() {
        MessageModel m = new MessageModel();
        m.setMessageType(0);
        m.setMeSend(true);
        m.setMsgStatus(2);
        // Fills the shared MessageMenu list, and the count n below is read from it to check the
        // popup shows those entries plus one.
        MessageMenu.getInstance().start(0, m, false).addWithdraw(0, true);
        List<Integer> picked = new ArrayList<>();
        boolean[] pin = {false};
        MessageMenuPopUp menu = new MessageMenuPopUp(host, 0, true, true, 0, false, 0, null);
        menu.setOnMenuClickListener((holder, action) -> picked.add(action));
        new XPopup.Builder(host).asCustom(menu).show();
        // The pin entry is added after the popup is shown and lands after the menu items, at
        // position n.
        menu.addPinItem(true, true, 1, () -> pin[0] = true);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        // Measuring and laying out the list by hand gives it a size, so view holders exist for
        // findViewHolderForAdapterPosition.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        int n = MessageMenu.getInstance().getItems().size();
        assertEquals(n + 1, rv.getAdapter().getItemCount());
        // Pinned for all, seen by a plain member: the entry pins (only a manager cancels a pin for all).
        assertEquals(host.getString(R.string.chatpop_menu_top), ((TextView) rv.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.cp_item_text)).getText().toString());
        // Clicking the first row reports its action and closes the menu without running the pin
        // callback.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(List.of(MessageMenu.getInstance().getItems().get(0)), picked);
        assertFalse(menu.isShow());
        assertFalse(pin[0]);
    }

    @Test
    public void pinForAllByChatAndRole() {
        // With the flag true, a third argument of 0 hides the choice, while 2 shows it and a
        // ticked box makes confirm report true.
        assertEquals(null, show(new MessageTopPopup(host, true, 0)));
        MessageTopPopup owner = new MessageTopPopup(host, true, 2);
        assertEquals(true, confirm(owner, show(owner)));
        MessageTopPopup single = new MessageTopPopup(host, false, 2);
        // Nothing is ticked here, so confirm reports false however the box is shown.
        show(single);
        assertEquals(false, confirm(single, null));
    }
}
