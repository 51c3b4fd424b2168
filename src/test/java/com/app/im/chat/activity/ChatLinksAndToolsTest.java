/*
 * UI tests of a chat's links bar, links in message text, scheduled deletion, the collect list and
 * the network check, run with u1 on screen against the StubServer set up by ServerTestBase. Each
 * test seeds data by posting to the server as some user and opens the chat through its own start
 * helper. It then acts on views and checks both the screen and the server's records. Pop-ups are
 * read as Robolectric's latest dialog, and every wait goes through waitFor, which moves the main
 * looper's clock.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.activity.NetworkDetectionActivity;
import com.obsarex.base.view.web.ChatLinkActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.im.mine.activity.CollectListActivity;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

/** Issue 12: the links bar, links in messages, scheduled deletion, the collect list and the network check. */
public class ChatLinksAndToolsTest extends ServerTestBase {

    /**
     * A blank launcher calls the chat's own start method, so the Intent is the one the app builds,
     * and the chat is then built from that captured Intent. Only GroupChatActivity is told apart;
     * every other type gets the single-chat Intent titled Bob.
     */
    private <T extends Activity> T open(Class<T> type, String chatId) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        if (type == GroupChatActivity.class) GroupChatActivity.start(launcher, chatId, "Team", "");
        else SingleChatActivity.start(launcher, chatId, "Bob", "");
        T a = Robolectric.buildActivity(type, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // A single looper idle lets the startup work posted during setup run before the test reads
        // views.
        waitFor(() -> true);
        return a;
    }

    private static ChatListExtAdapter messages(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static Dialog dialog() {
        // The looper is drained first so that a dialog posted to the main thread exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a debounced view a second time: once a click gets through, a new popup shows. */
    private static void clickAgain(View v) {
        // This is the dialog showing now; a click counts as getting through only when a different
        // one appears.
        Dialog old = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            // Clicks repeat while waitFor moves the clock 50 ms each round, until the debounce
            // lets one pass.
            v.performClick();
            return ShadowDialog.getLatestDialog() != old;
        });
    }

    /** Taps the row of the list that shows text. */
    private static void tapRow(RecyclerView rv, String text) {
        // Only rows laid out as children are searched, so the target row must be on screen.
        waitFor(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) {
                rv.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View v, String text) {
        // contentEquals compares characters only, so styled text matches its plain string, but the
        // match must cover the whole text.
        if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
        // The search goes depth-first through every child, so the text may sit in any nested
        // TextView of the row.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> links(String uid, String chatId, int chatType) {
        try {
            // Reads data.links from the answer. Checked exceptions are rewrapped so this can run
            // inside a waitFor lambda.
            return (List<Map<String, Object>>) ((Map<String, Object>) post(uid, "chat/link/list", Map.of("chatId", chatId, "chatType", chatType)).get("data")).get("links");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void receive(String clientSeq, String content) throws Exception {
        // Bob sends a text to u1 in a one-to-one chat; the clientSeq is what later comes back as
        // the message id.
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", 0, "content", content));
    }

    @Test
    public void linksBarShowsAddsEditsDeletesAndOpensLinks() throws Exception {
        // The link is saved before the chat opens, so Docs arrives with the bar's first load.
        post("u1", "chat/link/save", Map.of("chatId", "u2", "chatType", 1, "name", "Docs", "url", "docs.example"));
        SingleChatActivity a = open(SingleChatActivity.class, "u2");
        RecyclerView bar = a.findViewById(R.id.rv_link);
        waitFor(() -> bar.getAdapter().getItemCount() == 2); // the add item and Docs
        tapRow(bar, "Docs");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("docs.example", page.getStringExtra(ChatLinkActivity.EXTRA_URL));
        ChatLinkActivity shown = Robolectric.buildActivity(ChatLinkActivity.class, page).setup().get();
        assertEquals("Docs", shown.titleView.getText().toString());
        assertEquals("http://docs.example", shadowOf(shown.webView).getLastLoadedUrl());

        a.findViewById(R.id.bt_link_add).performClick();
        Dialog editor = dialog();
        ((EditText) editor.findViewById(R.id.cp_link_name)).setText("Wiki");
        ((EditText) editor.findViewById(R.id.cp_link_url)).setText("wiki.example");
        editor.findViewById(R.id.cp_confirm).performClick();
        waitFor(() -> bar.getAdapter().getItemCount() == 3);
        // Index 1 because Docs was saved first; the other side of the chat sees the same list.
        assertEquals("Wiki", links("u2", "u1", 1).get(1).get("name")); // Bob's side of the chat

        a.findViewById(R.id.bt_link_setting).performClick();
        ViewGroup rows = dialog().findViewById(R.id.cp_list_root);
        // Child 3 of the settings list is the Docs row, as the url in the editor below shows;
        // child 4 is the one deleted further down.
        rows.getChildAt(3).findViewById(R.id.cp_item_edit).performClick();
        editor = dialog();
        assertEquals("docs.example", ((EditText) editor.findViewById(R.id.cp_link_url)).getText().toString());
        ((EditText) editor.findViewById(R.id.cp_link_name)).setText("Docs 2");
        editor.findViewById(R.id.cp_confirm).performClick();
        // An edit renames in place: the server's first link gets the new name and the bar keeps
        // three items.
        waitFor(() -> "Docs 2".equals(links("u1", "u2", 1).get(0).get("name")));
        assertEquals(3, bar.getAdapter().getItemCount());

        rows.getChildAt(4).findViewById(R.id.cp_item_delete).performClick();
        // Confirms the prompt that the delete button opens.
        dialog().findViewById(R.id.pop_primary_confirm_tv).performClick();
        waitFor(() -> links("u1", "u2", 1).size() == 1 && bar.getAdapter().getItemCount() == 2);
        // The settings list had at least five children, since child 4 was used, and has four after
        // the delete.
        assertEquals(4, rows.getChildCount());
        assertEquals(a.getString(R.string.chat_link_toast_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatConfigNoticeReloadsTheLinksInsteadOfAddingThemAgain() throws Exception {
        // A group with u1 and u2 in it, opened below by u1.
        server.get(ImRoutes.class).addGroup("G1", "Team", "u1", "u2");
        post("u1", "chat/link/save", Map.of("chatId", "G1", "chatType", 2, "name", "Docs", "url", "docs.example"));
        GroupChatActivity a = open(GroupChatActivity.class, "G1");
        RecyclerView bar = a.findViewById(R.id.rv_link);
        waitFor(() -> bar.getAdapter().getItemCount() == 3); // add, settings and Docs
        // Bob saves a link while u1 has the chat open, so the bar can change only through a notice
        // from the server.
        post("u2", "chat/link/save", Map.of("chatId", "G1", "chatType", 2, "name", "Wiki", "url", "wiki.example"));
        waitFor(() -> bar.getAdapter().getItemCount() != 3);
        // Exactly 4 means add, settings, Docs and Wiki, which is a reload of the list; adding the
        // whole list again would give more.
        assertEquals(4, bar.getAdapter().getItemCount());
    }

    @Test
    public void aTextOptionFillsTheLinkEditor() throws Exception {
        // The message content carries an options list beside its text.
        receive("b1", "{\"content\":\"pick one\",\"options\":[\"news.example\",\"blog.example\"]}");
        SingleChatActivity a = open(SingleChatActivity.class, "u2");
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> messages(a).getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        ((MessageRowHolder) rv.findViewHolderForAdapterPosition(0)).bubble.performLongClick();
        // A long press on the bubble opened the message menu; here its text-options entry is
        // tapped.
        tapRow(dialog().findViewById(R.id.cp_rv), a.getString(R.string.chatpop_menu_text_options));
        // Picking an option in the next dialog opens the link editor with that url filled in.
        tapRow(dialog().findViewById(R.id.recyclerView), "blog.example");
        assertEquals("blog.example", ((EditText) dialog().findViewById(R.id.cp_link_url)).getText().toString());
    }

    @Test
    public void groupManagersGetAddAndSettingsMembersThePlaceholderFileHelperNoBar() {
        server.get(ImRoutes.class).addGroup("G1", "Team", "u1", "u2");
        server.get(ImRoutes.class).addGroup("G2", "Club", "u2", "u1");
        GroupChatActivity owner = open(GroupChatActivity.class, "G1");
        RecyclerView bar = owner.findViewById(R.id.rv_link);
        // The owner sees the settings button and a bar of two items, add and settings, since G1
        // has no links.
        waitFor(() -> owner.findViewById(R.id.bt_link_setting).getVisibility() == View.VISIBLE && bar.getAdapter().getItemCount() == 2);
        // The placeholder stays hidden for the manager but shows for a member, whose add button is
        // gone.
        assertEquals(View.GONE, owner.findViewById(R.id.view_link_holder).getVisibility());
        GroupChatActivity member = open(GroupChatActivity.class, "G2");
        // Visibility is read only after the group entity has loaded.
        waitFor(() -> member.groupEntity != null);
        assertEquals(View.VISIBLE, member.findViewById(R.id.view_link_holder).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.bt_link_add).getVisibility());
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startChat(launcher, "u1", "File helper", "");
        Activity helper = Robolectric.buildActivity(FileHelperChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The file helper chat hides the whole links area.
        assertEquals(View.GONE, helper.findViewById(R.id.area_link).getVisibility());
    }

    @Test
    public void aLinkInAMessageOpensThePageWithThatMessage() throws Exception {
        // A first plain message pushes the link message to row 1, so the test shows that the right
        // row is read.
        receive("b1", "{\"content\":\"first\"}");
        receive("b2", "{\"content\":\"see news.example/today\"}");
        SingleChatActivity a = open(SingleChatActivity.class, "u2");
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> messages(a).getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);
        TextView text = ((MessageRowHolder) rv.findViewHolderForAdapterPosition(1)).textView;
        Spanned s = (Spanned) text.getText();
        // The first clickable span is invoked directly, as a tap on the linked text would do.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(text);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("news.example/today", page.getStringExtra(ChatLinkActivity.EXTRA_URL));
        // The message id passed to the page is the clientSeq b2.
        assertEquals("b2", page.getStringExtra(ChatLinkActivity.EXTRA_MSG_ID));
    }

    @Test
    public void scheduledDeletionDropsOlderMessagesAndCanBeClosed() throws Exception {
        // u1 is offline while Bob sends, so both messages reach the client only on reconnect,
        // after the first one has been made older.
        OIM.getInstance().disconnect();
        receive("b1", "{\"content\":\"old\"}");
        // 2 * 86_400_000 ms moves the first message two days back.
        server.get(ImRoutes.class).messages().get(0).msgTime -= 2 * 86_400_000L;
        receive("b2", "{\"content\":\"new\"}");
        // The trailing slash of the address is cut off for connect.
        OIM.getInstance().connect(server.getAddress().replaceAll("/$", ""), "u1");
        SingleChatActivity a = open(SingleChatActivity.class, "u2");
        waitFor(() -> messages(a).getItemCount() == 2);
        a.findViewById(R.id.iv_chat_schedule).performClick();
        RecyclerView menu = dialog().findViewById(R.id.recyclerView);
        // There are three entries while deletion is off; once it is on, a fourth, the close entry,
        // is listed.
        assertEquals(3, menu.getAdapter().getItemCount());
        // With 1 day chosen, the two-day-old message goes and the new one stays.
        tapRow(menu, a.getString(R.string.chat_manage_schedule_delete_day, "1"));
        waitFor(() -> messages(a).getItemCount() == 1);
        assertEquals("new", com.obsarex.im.chat.utils.MessageExtUtils.getPlainText(messages(a).getMessageAt(0), false));
        assertEquals(a.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());

        // The schedule button is debounced, so the second click is retried until a new menu shows.
        clickAgain(a.findViewById(R.id.iv_chat_schedule));
        menu = dialog().findViewById(R.id.recyclerView);
        assertEquals(4, menu.getAdapter().getItemCount());
        tapRow(menu, a.getString(R.string.chat_manage_schedule_delete_close));
        // Gson's number comes back as a Double and is read through Number; 0 days means deletion
        // is closed.
        waitFor(() -> { try { return ((Number) ((Map<?, ?>) post("u1", "chat/schedule/get", Map.of("chatId", "u2", "isGroup", 0)).get("data")).get("delayDays")).intValue() == 0; } catch (Exception e) { throw new RuntimeException(e); } });
    }

    @Test
    public void collectEntryListsCollectedMessagesAndOpensAFile() throws Exception {
        receive("b1", "{\"content\":\"keep me\"}");
        // A file message of type 5 whose url points into the server's files path.
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b2", "messageType", 5,
                "content", "{\"fileName\":\"a.pdf\",\"size\":3,\"url\":\"" + server.getAddress() + "files/a.pdf\"}"));
        // u1 collects every stored message in send order, the text first and then the file.
        for (ImRoutes.Msg m : server.get(ImRoutes.class).messages())
            post("u1", "collect/add", Map.of("sMsgId", m.sMsgId, "collectType", "SINGLE_CHAT"));
        SingleChatActivity a = open(SingleChatActivity.class, "u2");
        a.findViewById(R.id.bottom_menu_collect_iv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectListActivity.class.getName(), intent.getComponent().getClassName());
        CollectListActivity c = Robolectric.buildActivity(CollectListActivity.class, intent).setup().get();
        RecyclerView list = c.findViewById(R.id.cp_rv);
        // Both rows must be laid out, since the clicks below go through getChildAt.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).performClick(); // the text: nothing opens
        assertEquals(null, shadowOf(c).getNextStartedActivity());
        list.getChildAt(0).performClick(); // the file, collected last
        Intent file = shadowOf(c).getNextStartedActivity();
        assertEquals(CommonFileDetailActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("a.pdf", file.getStringExtra("name"));
        // The file page is told it was opened from the collect list.
        assertTrue(file.getBooleanExtra("isCollect", false));
    }

    @Test
    public void networkCheckReachesTheServerAndReportsItGone() {
        SingleChatActivity a = open(SingleChatActivity.class, "u2");
        a.findViewById(R.id.bt_network_detection).performClick();
        NetworkDetectionActivity n = Robolectric.buildActivity(NetworkDetectionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The button is disabled while a run is going, so re-enabled means the run is over.
        n.startButton.performClick();
        waitFor(() -> n.startButton.isEnabled());
        String row = ((TextView) n.resultList.getChildAt(0)).getText().toString();
        // The row's text doubles as the failure message; it must begin with the server's address
        // and ": reachable".
        assertTrue(row, row.startsWith(server.getAddress() + ": reachable"));
        // With the server stopped, the same address fails and the first row shows the formatted
        // fail text.
        server.stop();
        n.startButton.performClick();
        waitFor(() -> n.startButton.isEnabled());
        assertEquals(n.getString(R.string.network_detection_fail_base, server.getAddress()), ((TextView) n.resultList.getChildAt(0)).getText().toString());
    }
}
