/*
 * Covers the file helper chat, u1's notes in chat "100002", in one scenario. The call, schedule
 * and link controls are hidden; a note is sent and an earlier one deleted; a multi-select forward
 * is started; and the screen closes when the helper is switched off. The helpers row and menu wait
 * for a row's view, long-press its bubble and click a menu entry found by its text. cleanUp puts
 * back the static SpManager.fileHelperVisible flag that the test switches off, so later tests
 * start with the helper shown.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

/** The file helper: u1's own notes, chat id "100002". */
public class FileHelperChatActivityTest extends ServerTestBase {
    @After
    public void cleanUp() {
        SpManager.fileHelperVisible = true;
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        // Rows bind asynchronously, so the holder is polled for before its view is used.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the row's bubble and picks the menu item. */
    private static void menu(Activity a, int position, int label) {
        row(a, position).findViewById(R.id.ll_bubble_chatui).performLongClick();
        // Idles the main looper so that the menu dialog opened by the long press is showing before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (item.getParent() != list) item = (View) item.getParent();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsAndDeletesAndForwardsWithoutCallsOrLinksAndClosesWhenTurnedOff() throws Exception {
        // The earlier note is on the server before the chat opens, so history loads exactly one
        // row.
        post("u1", "im/msg/send", Map.of("chatId", "100002", "chatType", 0, "clientSeq", "f1", "messageType", 0, "content", "{\"content\":\"earlier\"}"));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startChat(launcher, "100002", "File helper", "");
        FileHelperChatActivity a = Robolectric.buildActivity(FileHelperChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertEquals(View.GONE, a.mBinding.chatBottomBar.getVideoCallMenuWidget().getVisibility());
        assertEquals(View.GONE, a.mBinding.chatBottomBar.getVoiceCallMenuWidget().getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_chat_schedule).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.area_link).getVisibility());

        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText("note");
        a.findViewById(R.id.bottom_send_iv).performClick();
        // The new row counts as sent only once getsMsgId is set after the server answers.
        waitFor(() -> adapter(a).getItemCount() == 2 && adapter(a).getMessageAt(1).getsMsgId() != null);
        // The second entry in the server log is the new note, addressed to the helper chat id.
        ImRoutes.Msg sent = server.get(ImRoutes.class).messages().get(1);
        assertEquals("100002", sent.targetId);

        // Deletes row 0, the earlier note, and confirms in the dialog that follows; both the list
        // and the server log drop to one message, the new note.
        menu(a, 0, R.string.chat_message_menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_confirm).performClick();
        waitFor(() -> adapter(a).getItemCount() == 1 && server.get(ImRoutes.class).messages().size() == 1);
        assertTrue(server.get(ImRoutes.class).messages().get(0).content.contains("note"));

        menu(a, 0, R.string.chatpop_menu_multi);
        a.findViewById(R.id.single_forward_tv).performClick();
        // Forwarding from here starts the picker for a result with isFileHelper set.
        Intent forward = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getBooleanExtra("isFileHelper", false));
        // Cancel leaves multi-select, and the schedule icon stays hidden afterwards.
        a.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.iv_chat_schedule).getVisibility());

        SpManager.fileHelperVisible = false;
        // Publishing false on the showFileHelper channel, with the flag already cleared, makes the
        // open chat finish once the looper runs.
        LiveDataBus.getInstance().with("showFileHelper").setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        long t = System.nanoTime();
        // Gives half a second of real time for any work started by the close, so the checks below
        // see its full effect.
        waitFor(() -> System.nanoTime() - t > 500_000_000L);
        assertEquals(1, OIM.getInstance().db().msgs("chatId=?", new String[]{"100002"}, false, 0).size()); // the notes stay
        // u2's history query for chat "100002" on the server returns no rows.
        assertEquals(0, ((List<?>) post("u2", "im/msg/history", Map.of("chatId", "100002", "chatType", 0)).get("data")).size());
    }
}
