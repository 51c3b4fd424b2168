/*
 * Drives SingleChatActivity, and once GroupChatActivity, under Robolectric against the test server
 * from ServerTestBase, checking what each message-menu entry does on screen and in the server's
 * message store. Each test seeds messages by posting to the server as another user. arrived then
 * waits until the client has stored them before open launches the chat, and send types into the
 * input bar and waits for the server id. longPress and menu open a row's dialog and click an entry
 * found by its index in MessageMenu's shared item list. confirm answers the follow-up popup, and
 * onServer reads the server's messages for assertions.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.adapter.ForwardNodeAdapter;
import com.obsarex.imsdk.contact.bean.SecondNode;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;
import imserver.ImRoutes;

/** What a user does to a message row of a chat between u1 (Alice, on screen) and u2 (Bob). */
public class MessageMenuTest extends ServerTestBase {

    /** PictureSelector drops a preview within 600 ms of the last one on the fake clock, which restarts each test. */
    @org.junit.Before
    public void forgetTheLastPreview() throws Exception {
        // lastClickTime is static, so setLong takes a null receiver; a value far below any clock
        // reading makes the next preview count as long after the last one.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
    }

    /**
     * Launches the chat the way the app does: start, called on a bare launcher activity, only
     * records an intent, which is then taken back and used to build and set up the chat activity.
     */
    private SingleChatActivity open(String chatId) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, chatId, "Bob", "");
        SingleChatActivity a = Robolectric.buildActivity(SingleChatActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE); // history loaded
        return a;
    }

    /**
     * Posts a text from the given user to u1 over the server's send route. The tests later pass
     * the same clientSeq to arrived as the fingerprint to look up, for example receive("u2", "b1",
     * …) followed by arrived("u2", "b1").
     */
    private void receive(String from, String clientSeq, String text) throws Exception {
        post(from, "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", 0,
                "content", "{\"content\":\"" + text + "\"}"));
    }

    /** Waits until the client stored the message, so the chat opens with it in its history. */
    private static void arrived(String chatId, String fp) {
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp(chatId, fp) != null);
    }

    private static ChatListExtAdapter adapter(Activity a) {
        // The message list's adapter, cast to the chat's own adapter type so rows can be read as
        // MessageModel and the selection can be queried.
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static MessageModel send(Activity a, String text) {
        // The row count before sending, so the new message's index is known: with 2 rows shown,
        // the sent one must appear at index 2.
        int n = adapter(a).getItemCount();
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText(text);
        a.findViewById(R.id.bottom_send_iv).performClick();
        MessageModel[] sent = new MessageModel[1];
        // Both conditions must hold: a row was added, and that row already carries a server id, so
        // a message still pending does not count. The one-slot array lets the lambda hand the row
        // back out.
        waitFor(() -> adapter(a).getItemCount() == n + 1 && (sent[0] = adapter(a).getMessageAt(n)).getsMsgId() != null);
        return sent[0];
    }

    /** Long-presses row position; the menu's dialog, or null when none opened. */
    private static Dialog longPress(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        // Scrolling first makes the row bound to a view holder; without it
        // findViewHolderForAdapterPosition returns null for rows off screen.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        // The dialog shown before the press, kept so that a stale dialog left from an earlier
        // press is not taken for a new menu.
        Dialog before = ShadowDialog.getLatestDialog();
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_bubble_chatui).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the press opened no new dialog, or when it did not stay showing; a group
        // notice row, for example, leaves the latest dialog unchanged.
        return d == before || d == null || !d.isShowing() ? null : d;
    }

    /** Long-presses row position and picks action from its menu. */
    private static void menu(Activity a, int position, int action) {
        Dialog d = longPress(a, position);
        // This relies on the dialog's list showing entries in the same order as MessageMenu's item
        // list, so an action's index there is also its row position in cp_rv.
        int index = MessageMenu.getInstance().getItems().indexOf(action);
        assertTrue("no " + action + " in " + MessageMenu.getInstance().getItems(), index >= 0);
        RecyclerView list = d.findViewById(R.id.cp_rv);
        waitFor(() -> list.findViewHolderForAdapterPosition(index) != null);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest popup, ticking its check box first when asked. */
    private static void confirm(boolean tick) {
        // Always acts on the most recent dialog, so it must be called right after the step that
        // opened the popup. With tick set, the delete tests see the message removed on the server
        // as well as locally.
        Dialog d = ShadowDialog.getLatestDialog();
        if (tick) ((CheckBox) d.findViewById(R.id.cp_check)).setChecked(true);
        d.findViewById(R.id.cp_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ImRoutes.Msg> onServer() {
        return server.get(ImRoutes.class).messages();
    }

    @Test
    public void menuEntriesFollowTypeSenderAndState() throws Exception {
        // A short recall window lets the test see the entry only an own message gets (292) and
        // then watch it disappear once the window has passed.
        server.bootConfig.put("messageRecallTimeMilli", 5000);
        signIn();
        receive("u2", "b1", "hi");
        arrived("u2", "b1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertTrue(longPress(a, 0) != null);
        assertTrue(MessageMenu.getInstance().getItems().containsAll(List.of(289, 290, 291, 293, 294, 295)));
        assertFalse(MessageMenu.getInstance().getItems().contains(292));
        ShadowDialog.getLatestDialog().dismiss();
        MessageModel mine = send(a, "mine");
        assertTrue(longPress(a, 1) != null);
        assertTrue(MessageMenu.getInstance().getItems().contains(292));
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> !a.canWithdrawMessage(mine, true)); // the server's recall time has passed
        assertTrue(longPress(a, 1) != null);
        assertFalse(MessageMenu.getInstance().getItems().contains(292));
        ShadowDialog.getLatestDialog().dismiss();
        // A message of type 16 is posted directly, since receive only builds plain texts.
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b2", "messageType", 16,
                "content", "{\"title\":\"notice\"}"));
        waitFor(() -> adapter(a).getItemCount() == 3);
        assertNull(longPress(a, 2)); // a group notice offers nothing: no menu
        assertTrue(MessageMenu.getInstance().getItems().isEmpty());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        receive("u2", "b1", "copy me");
        arrived("u2", "b1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        menu(a, 0, 289);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is checked as well as the clipboard, so a copy that fails silently is caught.
        assertEquals(a.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQuoteOfATextOpensNoPreview() throws Exception {
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b1", "messageType", 1,
                "content", "{\"url\":\"http://127.0.0.1:1/a.jpg\",\"thumbUrl\":\"http://127.0.0.1:1/a.jpg\",\"width\":4,\"height\":4}"));
        receive("u2", "b2", "plain words");
        arrived("u2", "b1");
        arrived("u2", "b2");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 2);
        // The quote entry is picked on row 1, the text; the image at row 0 only makes sure that an
        // image preview could be opened if the quote pointed at it.
        menu(a, 1, 293);
        send(a, "agreed");
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the click debounce
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_bubble_chatui).performClick();
        waitFor(() -> true);
        // No activity started: tapping a reply that quotes a text opens nothing.
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void quoteIsSentWithTheQuotedIdAndOpensTheQuotedImage() throws Exception {
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b1", "messageType", 1,
                "content", "{\"url\":\"http://127.0.0.1:1/a.jpg\",\"thumbUrl\":\"http://127.0.0.1:1/a.jpg\",\"width\":4,\"height\":4}"));
        arrived("u2", "b1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        // The image's server id, which the reply must carry as its quoteId.
        String quotedId = adapter(a).getMessageAt(0).getsMsgId();
        menu(a, 0, 293);
        waitFor(() -> true);
        TextView quote = ((com.obsarex.im.chat.view.ChatBottomBar) a.findViewById(R.id.chat_bottom_bar)).getQuoteContent();
        // Before sending, the bottom bar shows the quoted image's summary string rather than any
        // text.
        assertEquals(a.getString(com.obsarex.imsdk.R.string.jimsdk_summary_image), quote.getText().toString());
        send(a, "nice picture");
        // Index 1 is the reply, since index 0 of the server's store is the image itself.
        assertEquals(quotedId, onServer().get(1).quoteId);
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        TextView quoteRow = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_quote_chatui);
        // endsWith is used because the quote line holds more text before the summary.
        assertTrue(quoteRow.getText().toString().endsWith(a.getString(com.obsarex.imsdk.R.string.jimsdk_summary_image)));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_bubble_chatui).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The preview intent is consumed here, so the later peek sees only activities started
        // after the image is deleted.
        shadowOf(a).getNextStartedActivity();
        menu(a, 0, 291); // the quoted image deleted: the quote opens nothing
        confirm(false);
        // Deleting the image leaves only the reply, which now moves to position 0.
        waitFor(() -> adapter(a).getItemCount() == 1);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_bubble_chatui).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void deleteForMeAndForBoth() throws Exception {
        SingleChatActivity a = open("u2");
        send(a, "one");
        send(a, "two");
        // Unticked, the delete removes "one" from this screen only: the server still holds both
        // messages and marks the first one hidden for u1.
        menu(a, 0, 291);
        confirm(false);
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertEquals(2, onServer().size());
        assertTrue(onServer().get(0).hiddenFor.contains("u1"));
        // After the first delete, row 0 is "two"; ticked, it is removed from the server too, so
        // only the hidden first message stays.
        menu(a, 0, 291);
        confirm(true);
        waitFor(() -> adapter(a).getItemCount() == 0);
        assertEquals(1, onServer().size());
    }

    @Test
    public void withdrawShowsTheNoticeOnBothSidesAndToastsFailure() throws Exception {
        SingleChatActivity a = open("u2");
        send(a, "oops");
        menu(a, 0, 292);
        confirm(false);
        // The recall changes the message on the server to type 8 in place, so the count stays 1;
        // the client's row becomes type 8 as well.
        waitFor(() -> onServer().size() == 1 && onServer().get(0).messageType == 8);
        waitFor(() -> adapter(a).getItemCount() == 1 && adapter(a).getMessageAt(0).getMessageType() == 8);
        MessageModel again = send(a, "again");
        // u1 deletes the message through the API directly, outside the activity, so the screen
        // still shows it while the server no longer has it.
        post("u1", "im/msg/delete", Map.of("chatId", "u2", "chatType", 0, "sMsgIds", List.of(again.getsMsgId()), "forAll", true));
        menu(a, 1, 292); // gone from the server (deleted on another device): the recall fails
        confirm(false);
        waitFor(() -> a.getString(R.string.chat_message_toast_withdraw_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A failed recall leaves both rows as they were.
        assertEquals(2, adapter(a).getItemCount());
    }

    @Test
    public void aRecallInAGroupShowsItsNotice() throws Exception {
        server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1", "u2");
        Map<String, Object> sent = post("u2", "im/msg/send", Map.of("chatId", "g1", "chatType", 1, "clientSeq", "b1",
                "messageType", 0, "content", "{\"content\":\"wrong group\"}"));
        // The server id comes from the data object of the send route's response; the recall and
        // the fingerprint below both need it.
        String sMsgId = (String) ((Map<?, ?>) sent.get("data")).get("sMsgId");
        post("u2", "im/msg/recall", Map.of("chatId", "g1", "chatType", 1, "sMsgId", sMsgId));
        // The recall notice is stored under the fingerprint "recall-" plus the recalled message's
        // server id.
        arrived("g1", "recall-" + sMsgId);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GroupChatActivity.start(launcher, "g1", "Team", "");
        GroupChatActivity a = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // the notice is shown (a group hides one without backMsgType), the recalled message is not
        waitFor(() -> adapter(a).getItemCount() == 1 && adapter(a).getMessageAt(0).getMessageType() == 8);
    }

    @Test
    public void collectStoresOnTheServerAndToasts() throws Exception {
        receive("u2", "b1", "keep");
        arrived("u2", "b1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        menu(a, 0, 294);
        waitFor(() -> a.getString(R.string.chat_toast_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // The first stored collect must carry the collected row's server id.
        assertEquals(adapter(a).getMessageAt(0).getsMsgId(), server.get(BaseRoutes.class).collects.get(0).fields.get("sMsgId"));
        // With the server stopped, a second collect must fail and show the toast from the
        // business_code_99999 string.
        server.stop();
        menu(a, 0, 294);
        waitFor(() -> a.getString(com.obsarex.base.R.string.business_code_99999).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the picker the chat asked for, ticks the chat to, sends; the picker's result. */
    private Intent pick(Activity chat, int action, String to) {
        // Takes the intent the chat started, which must target ContactsSelectActivity and carry
        // the expected action extra.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getIntExtra("action", 0));
        ContactsSelectActivity p = Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
        RecyclerView rv = p.findViewById(R.id.cp_rv);
        // Waits until the picker has loaded more than one node before scanning them.
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        List<BaseNode> rows = ((ForwardNodeAdapter) rv.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            // Only SecondNode rows carry a peer uid; each one matching the target is clicked,
            // which ticks it before the confirm button sends.
            if (rows.get(i) instanceof SecondNode && to.equals(((SecondNode) rows.get(i)).getPeerUid())) {
                rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        p.findViewById(R.id.cp_confirm).performClick();
        // The request intent is returned so that a caller can hand it back to the chat with
        // receiveResult.
        return intent;
    }

    @Test
    public void shareSendsTheMessageToThePickedChat() throws Exception {
        // A message from u3 gives u1 a conversation with u3 on the server.
        receive("u3", "c1", "from Carol");
        receive("u2", "b1", "share me");
        arrived("u2", "b1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        menu(a, 0, 290);
        pick(a, 274, "u3");
        // Three messages: u3's, u2's and the shared copy.
        waitFor(() -> onServer().size() == 3);
        ImRoutes.Msg shared = onServer().get(2);
        assertEquals("u3", shared.targetId);
        // The copy goes to u3 and carries the original text inside its content.
        assertTrue(shared.content.contains("share me"));
    }

    @Test
    public void multiSelectCountsCapsAtOneHundredAndLeaves() throws Exception {
        // 101 texts, b0 to b100, one more than the selection limit.
        for (int i = 0; i < 101; i++) receive("u2", "b" + i, "m" + i);
        // Waiting for the last one is enough only if the client stores them in order.
        arrived("u2", "b100");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() > 0);
        // The chat opens with a page of history; each pull on the refresh layout must add rows, or
        // the wait fails, until all 101 rows are loaded.
        while (adapter(a).getItemCount() < 101) { // pull down for the older pages
            int shown = adapter(a).getItemCount();
            ((RecyclerView) a.findViewById(R.id.rv_msg_data)).scrollToPosition(0);
            drag(a.findViewById(R.id.srl_msg), 600);
            waitFor(() -> adapter(a).getItemCount() > shown);
        }
        // Entering multi-select from a row selects that row, so the merge template shows a count
        // of 1.
        menu(a, 0, 295);
        ((RecyclerView) a.findViewById(R.id.rv_msg_data)).scrollToPosition(0);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_multi_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.chat_bottom_bar).getVisibility());
        assertEquals(a.getString(R.string.chat_message_multi_operation_merge_forward_template, 1),
                ((TextView) a.findViewById(R.id.merge_forward_tv)).getText().toString());
        a.findViewById(R.id.tv_multiple).performClick();
        // Select-all stops at 100 of the 101 rows and shows the limit toast.
        waitFor(() -> adapter(a).getSelectedMessages().size() == 100);
        assertEquals(a.getString(R.string.chat_select_max_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.chat_message_multi_operation_single_forward_template, 100),
                ((TextView) a.findViewById(R.id.single_forward_tv)).getText().toString());
        a.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> a.findViewById(R.id.bottom_multi_ll).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.chat_bottom_bar).getVisibility());
        // Re-enters the mode from the last row to check that back press leaves the mode while the
        // activity stays open.
        menu(a, 100, 295);
        a.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> a.findViewById(R.id.bottom_multi_ll).getVisibility() == View.GONE);
        assertFalse(a.isFinishing());
    }

    @Test
    public void forwardMergedAndOneByOneThenLeaveTheMode() throws Exception {
        receive("u3", "c1", "from Carol");
        // The reply from u2 is in the history too; the merge below must leave it out.
        receive("u2", "b1", "unread, not forwardable");
        arrived("u2", "b1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        send(a, "f1");
        send(a, "f2");
        menu(a, 0, 295);
        a.findViewById(R.id.tv_multiple).performClick();
        a.findViewById(R.id.merge_forward_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No picker yet: the merge first asks in a popup whether to forward the rest.
        assertNull(shadowOf(a).peekNextStartedActivity());
        confirm(false); // "some can't be forwarded": forward the rest
        Intent intent = pick(a, 275, "u3");
        // Five: c1, b1, f1, f2, and the merged message.
        waitFor(() -> onServer().size() == 5);
        ImRoutes.Msg merged = onServer().get(4);
        assertEquals(18, merged.messageType);
        assertEquals("u3", merged.targetId);
        // The merged message holds f2 but not the reply from u2, so that message was dropped from
        // the merge.
        assertTrue(merged.content.contains("f2") && !merged.content.contains("unread"));
        // Handing the picker's result back to the chat ends multi-select mode.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> a.findViewById(R.id.bottom_multi_ll).getVisibility() == View.GONE);
        // Row 1 is f1; one-by-one forward sends it as a plain text of type 0.
        menu(a, 1, 295);
        a.findViewById(R.id.single_forward_tv).performClick();
        pick(a, 275, "u3");
        waitFor(() -> onServer().size() == 6);
        assertEquals("u3", onServer().get(5).targetId);
        assertEquals(0, onServer().get(5).messageType);
        assertTrue(onServer().get(5).content.contains("f1"));
    }

    @Test
    public void deleteTheSelection() throws Exception {
        SingleChatActivity a = open("u2");
        send(a, "x1");
        send(a, "x2");
        send(a, "x3");
        // Starts multi-select on row 1 (x2); tapping row 2 (x3) adds it, so two are selected.
        menu(a, 1, 295);
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_bubble_chatui).performClick();
        assertEquals(2, adapter(a).getSelectedMessages().size());
        a.findViewById(R.id.delete_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticked, the delete removes both selected messages from the server too, leaving only x1
        // there and on screen, and the mode ends.
        confirm(true);
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertEquals(1, onServer().size());
        assertEquals("x1", ((com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent) adapter(a).getMessageAt(0).getMessageTypeBaseModel()).getContent());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_multi_ll).getVisibility());
    }
}
