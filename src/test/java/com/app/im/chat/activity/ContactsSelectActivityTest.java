/*
 * Drives the forwarding contact picker end to end against the test server. The helpers seed chats
 * by posting as other users and waiting until the client has stored each message. The picker is
 * opened in two ways: directly, with a forward intent naming fps (forward), or through the real
 * multi-select path in the file helper chat (pickerFromChat). The tests then tick rows, confirm,
 * and read back what the server logged as sent by u1 (sentTo), or read the error screen the picker
 * starts.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.obsarex.im.ServerTestBase;
import imserver.ChatRoutes;
import imserver.ImRoutes;

public class ContactsSelectActivityTest extends ServerTestBase {
    /**
     * Posts a one-to-one text to u1 as `from`, then polls until the message manager can find it
     * under the pair (from, clientSeq). Later steps need that local copy, since forwards look
     * messages up by that fp.
     */
    private void receive(String from, String clientSeq, String text) throws Exception {
        post(from, "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", 0, "content", text));
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp(from, clientSeq) != null);
    }

    private List<ImRoutes.Msg> sentTo(String target) {
        List<ImRoutes.Msg> out = new ArrayList<>();
        // Scans the server's whole message log and keeps u1's sends to one target in log order.
        // The one-by-one test relies on that order to see "hello" before "world".
        for (ImRoutes.Msg m : server.get(ImRoutes.class).messages()) if (m.senderId.equals("u1") && m.targetId.equals(target)) out.add(m);
        return out;
    }

    private Activity forward(boolean merge) {
        // The intent carries the action code 275, source chat u2 and the fps c1 and c2 received in
        // forwardsOneByOneAndMerged. isMergeMsg chooses between one combined message and one
        // message per fp.
        Intent intent = new Intent().putExtra("action", 275).putExtra("chatId", "u2").putExtra("isMergeMsg", merge)
                .putExtra("msgFpList", new ArrayList<>(List.of("c1", "c2")));
        ActivityController<ContactsSelectActivity> c = Robolectric.buildActivity(ContactsSelectActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)).setup();
        ContactsSelectActivity a = c.get();
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.cp_rv);
        // Robolectric lays nothing out by itself, so a fixed measure and layout are needed for the
        // RecyclerView to create row views that clickInRow can reach.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Rows: the "all chats" group, then the chats newest first (u3, u2).
        clickInRow(rv, 1, 0);
        // Confirming sends the forward for the ticked row; the picker then finishes with
        // RESULT_OK.
        a.findViewById(R.id.cp_confirm).performClick();
        // The finish comes after asynchronous work, so the result code is only read once
        // isFinishing turns true.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        return a;
    }

    /** Opens the file helper chat, multi-selects its one message and starts the picker as its forward does. */
    private ContactsSelectActivity pickerFromChat() throws Exception {
        // Gives the file helper chat "100002" one note of u1's own, in the JSON text shape, so
        // that position 0 in that chat has a bubble to long-press.
        post("u1", "im/msg/send", Map.of("chatId", "100002", "chatType", 0, "clientSeq", "f1", "messageType", 0, "content", "{\"content\":\"note\"}"));
        receive("u2", "c1", "hello");
        receive("u3", "c3", "hi");
        server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1", "u3");
        post("u2", "im/msg/send", Map.of("chatId", "g1", "chatType", 1, "clientSeq", "g1", "messageType", 0, "content", "yo"));
        // Holds off opening the chat until OIM's b().l("g1") returns non-null, after the group
        // message was posted.
        waitFor(() -> OIM.getInstance().b().l("g1") != null);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startChat(launcher, "100002", "File helper", "");
        FileHelperChatActivity chat = Robolectric.buildActivity(FileHelperChatActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rv_msg_data);
        waitFor(() -> messages.findViewHolderForAdapterPosition(0) != null);
        // A long press on the bubble opens the message menu dialog; the multi-select entry is then
        // found in that dialog's list by its string.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_bubble_chatui).performLongClick();
        waitFor(() -> true);
        ArrayList<View> multi = new ArrayList<>();
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv).findViewsWithText(multi, chat.getString(R.string.chatpop_menu_multi), View.FIND_VIEWS_WITH_TEXT);
        View item = multi.get(0);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        chat.findViewById(R.id.single_forward_tv).performClick();
        // The chat starts the picker for a result, so it is built from the intent of that recorded
        // start.
        ContactsSelectActivity a = Robolectric.buildActivity(ContactsSelectActivity.class, Shadows.shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.cp_rv);
        // Rows arrive asynchronously; this waits until all three chat names appear.
        waitFor(() -> rows(rv).contains("Team") && rows(rv).contains("Bob") && rows(rv).contains("Carol"));
        return a;
    }

    /** Lays the picker's rows out; their names as shown, the tick left out. */
    private static List<String> rows(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<String> out = new ArrayList<>();
        // Starts at child 1 to skip the first row, and substring(2) drops the first two characters
        // of each label.
        for (int i = 1; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(R.id.cp_item_text)).getText().toString().substring(2));
        return out;
    }

    @Test
    public void listsNeverOpenedChatsByTheirNames() throws Exception {
        RecyclerView rv = pickerFromChat().findViewById(R.id.cp_rv);
        // Rows run newest message first: the group g1, whose message was posted last, then u3,
        // then u2. The file helper chat itself is not among them.
        assertEquals(List.of("Team", "Carol", "Bob"), rows(rv));
    }

    @Test
    public void forwardsOnlyToTargetsThePreCheckLetsThroughAndListsTheOthers() throws Exception {
        // Contact status 1 on the pair u1|u2 and a muted g1 make the pre-check refuse those two
        // targets, so of the three ticked rows only u3 receives the forward.
        server.get(ImRoutes.class).contactFields.put("u1|u2", new HashMap<>(Map.of("status", 1)));
        server.get(ChatRoutes.class).mutedGroups.add("g1");
        ContactsSelectActivity a = pickerFromChat();
        RecyclerView rv = a.findViewById(R.id.cp_rv);
        for (int i = 1; i <= 3; i++) {
            // Re-lays the list before every tap so that row views exist again after the previous
            // tap's update.
            rows(rv);
            clickInRow(rv, i, 0); // Team, Carol, Bob
        }
        a.findViewById(R.id.cp_confirm).performClick();
        waitFor(() -> a.isFinishing() && sentTo("u3").size() == 1);
        // The picker itself starts the error screen, listing each refused target with the text for
        // its code.
        ForwardErrorActivity e = Robolectric.buildActivity(ForwardErrorActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView rows = e.findViewById(R.id.rv_data);
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ": " + ((TextView) row.findViewById(R.id.tv_des)).getText());
        }
        assertEquals(Set.of("Team: " + e.getString(R.string.chat_forward_error_code_41045), "Bob: " + e.getString(R.string.chat_forward_error_code_900018)), shown);
        // What u3 receives is the file helper note.
        assertTrue(sentTo("u3").get(0).content.contains("note"));
        assertTrue(sentTo("u2").isEmpty() && sentTo("g1").isEmpty());
    }

    @Test
    public void forwardsOneByOneAndMerged() throws Exception {
        receive("u2", "c1", "hello");
        receive("u2", "c2", "world");
        receive("u3", "c3", "hi");
        forward(false);
        // Forwarding one by one sends two separate messages, c1 then c2, in that order.
        waitFor(() -> sentTo("u3").size() == 2);
        assertEquals("hello", sentTo("u3").get(0).content);
        assertEquals("world", sentTo("u3").get(1).content);
        forward(true);
        // The merged forward is the third message to u3.
        waitFor(() -> sentTo("u3").size() == 3);
        ImRoutes.Msg merged = sentTo("u3").get(2);
        // Type 18 is the type these tests use for merged forward content; its JSON carries the
        // text of both source messages.
        assertEquals(18, merged.messageType);
        assertTrue(merged.content.contains("hello") && merged.content.contains("world"));
    }
}
