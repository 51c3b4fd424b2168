/*
 * Drives the chat screens under Robolectric against the server from ServerTestBase, with the local
 * client as u1 and u2 acting only through server posts. Helpers open an activity from the intent a
 * launcher recorded, send or receive messages, long-press a row and pick the last menu entry, and
 * answer the confirm dialogs. Each test then checks both the pinned bar or list on screen and the
 * pin type the server reports through its check route. The static SpManager.groupMsgTopEnabled
 * flag outlives a test, so cleanUp sets it back to true after each one, even when a test fails
 * before restoring it.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.utils.SpManager;
import com.obsarex.base.view.web.ChatLinkActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.adapter.MsgTopIndicatorAdapter;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

/** Pinned messages: pin and unpin from the message menu, the pinned bar, the pinned-list screen. */
public class MsgTopTest extends ServerTestBase {
    @After
    public void cleanUp() {
        SpManager.groupMsgTopEnabled = true;
    }

    /**
     * Returns null when the source activity started nothing, so a caller can assert that a start
     * was refused. Otherwise it builds the target from the recorded intent, runs it through setup,
     * and calls waitFor once with a condition that is already true before handing it back.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        T a = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    /**
     * A bare Activity serves only as the caller of the static start methods; its shadow records
     * the intents they fire.
     */
    private static Activity launcher() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    /**
     * Takes the row count before sending, then waits for exactly one new row at index n that
     * carries a server sMsgId, so callers can read the id at once. With 0 rows, for example, the
     * wait ends when row 0 exists and its getsMsgId() is non-null.
     */
    private static void send(Activity a, String text) {
        int n = adapter(a).getItemCount();
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText(text);
        a.findViewById(R.id.bottom_send_iv).performClick();
        waitFor(() -> adapter(a).getItemCount() == n + 1 && adapter(a).getMessageAt(n).getsMsgId() != null);
    }

    /** Bob's message in chat (a group id, or "u1"); its sMsgId on the server. */
    private String receive(String chatId, String clientSeq, String text) throws Exception {
        // Posting as u2 with chatId u1 makes a one-to-one message (chatType 0) to the local user;
        // any other id is sent as a group message (chatType 1). The content is a JSON string built
        // by concatenation, so text must not contain quotes.
        post("u2", "im/msg/send", Map.of("chatId", chatId, "chatType", chatId.equals("u1") ? 0 : 1, "clientSeq", clientSeq,
                "messageType", 0, "content", "{\"content\":\"" + text + "\"}"));
        // Locally a one-to-one chat is keyed by the peer, so a message from u2 to u1 is looked up
        // under "u2", while a group message is looked up under its group id. The wait ends once
        // the client has stored the message with that clientSeq.
        String chat = chatId.equals("u1") ? "u2" : chatId;
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp(chat, clientSeq) != null);
        return OIM.getInstance().getMessageManager().getMessageByFp(chat, clientSeq).getsMsgId();
    }

    private Object topType(String uid, String kind, String chatId, String sMsgId) throws Exception {
        // Asks the server, as uid, for one message's pin type through chat/top/<kind>/check and
        // returns data.type. The tests compare the result with Double values such as 1.0, so the
        // parsed number must come back as a Double.
        return ((Map<?, ?>) post(uid, "chat/top/" + kind + "/check", Map.of("chatId", chatId, "sMsgId", sMsgId)).get("data")).get("type");
    }

    /** Long-presses row position, waits for the menu's last entry (the pin entry) to read label, picks it. */
    private static void pinEntry(Activity a, int position, int label) {
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        // Right after a send or open the row may not be laid out yet, so the helper waits for its
        // view holder before long-pressing the text.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_message_text_content_tv).performLongClick();
        // The long press opens the message menu as the latest dialog, and its entries live in the
        // cp_rv list.
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        // Waits until every adapter item is bound as a child and the last one shows the expected
        // label. The pin and unpin entries share that last slot, and a click while the menu is
        // still filling could hit another entry.
        waitFor(() -> items.getChildCount() > 0 && items.getChildCount() == items.getAdapter().getItemCount()
                && a.getString(label).contentEquals(((TextView) items.getChildAt(items.getChildCount() - 1).findViewById(R.id.cp_item_text)).getText()));
        items.getChildAt(items.getChildCount() - 1).performClick();
        // Drains the main looper so the confirm dialog opened by the entry exists before confirm
        // or confirmCancel looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(boolean tick) {
        Dialog d = ShadowDialog.getLatestDialog();
        // cp_check is clicked only when asked. The single-chat test ticks it to pin for both
        // sides, and the group test expects it hidden.
        if (tick) d.findViewById(R.id.cp_check).performClick();
        d.findViewById(R.id.cp_confirm).performClick();
    }

    /** Checks the title of the shown confirm (CustomRightPrimaryPopup) and confirms it. */
    private static void confirmCancel(Activity a, int title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The title tells cancelling a pin made for everyone (group_msg_top_all_cancel) apart from
        // cancelling one's own (chat_message_menu_cancel_top).
        assertEquals(a.getString(title), ((TextView) d.findViewById(R.id.pop_primary_title_tv)).getText().toString());
        d.findViewById(R.id.pop_primary_confirm_tv).performClick();
    }

    private static View bar(Activity a) {
        return a.findViewById(R.id.ll_chat_msg_top);
    }

    private static RecyclerView topList(Activity a) {
        return a.findViewById(R.id.rv_chat_msg_top);
    }

    @Test
    public void menuPinsAndUnpinsByChatRoleAndPinType() throws Exception {
        Activity l = launcher();
        SingleChatActivity.start(l, "u2", "Bob", "");
        SingleChatActivity single = started(l, SingleChatActivity.class);
        send(single, "pin me");
        // The freshly sent message is the only row, so position 0 is that message.
        String id = adapter(single).getMessageAt(0).getsMsgId();
        pinEntry(single, 0, R.string.chatpop_menu_top);
        confirm(true); // single chats may pin for both
        waitFor(() -> bar(single).getVisibility() == View.VISIBLE);
        // With the box ticked, u2 sees type 1 for the message when it checks. After the cancel
        // below, its type falls back to 0.
        assertEquals(1.0, topType("u2", "single", "u1", id));
        pinEntry(single, 0, R.string.chat_message_menu_cancel_top);
        confirmCancel(single, R.string.group_msg_top_all_cancel);
        waitFor(() -> bar(single).getVisibility() == View.GONE);
        assertEquals(0.0, topType("u2", "single", "u1", id));

        // u1 is listed after u2 here, and the test treats u1 as a plain member. The confirm hides
        // cp_check, and the pin is recorded as type 2 for u1 and 0 for u2.
        server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1");
        GroupChatActivity.start(l, "g1", "Team", "");
        GroupChatActivity group = started(l, GroupChatActivity.class);
        send(group, "mine only");
        String gid = adapter(group).getMessageAt(0).getsMsgId();
        pinEntry(group, 0, R.string.chatpop_menu_top);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cp_check).getVisibility()); // members pin for themselves
        confirm(false);
        waitFor(() -> bar(group).getVisibility() == View.VISIBLE);
        assertEquals(2.0, topType("u1", "group", "g1", gid));
        assertEquals(0.0, topType("u2", "group", "g1", gid));
        pinEntry(group, 0, R.string.chat_message_menu_cancel_top);
        // Cancelling a pin made only for oneself shows the plain cancel title, unlike the
        // single-chat case above.
        confirmCancel(group, R.string.chat_message_menu_cancel_top);
        waitFor(() -> bar(group).getVisibility() == View.GONE);
        assertEquals(0.0, topType("u1", "group", "g1", gid));
    }

    @Test
    public void pinnedBarPagesOpensAndFollowsOthersChanges() throws Exception {
        // Three messages arrive from u2, and u2 pins the first two through the server before the
        // screen opens, so the bar must load existing pins on start.
        String b1 = receive("u1", "b1", "first"), b2 = receive("u1", "b2", "second"), b3 = receive("u1", "b3", "third");
        post("u2", "chat/top/single/set", Map.of("chatId", "u1", "sMsgId", b1, "topType", 1));
        post("u2", "chat/top/single/set", Map.of("chatId", "u1", "sMsgId", b2, "topType", 1));
        Activity l = launcher();
        SingleChatActivity.start(l, "u2", "Bob", "");
        SingleChatActivity a = started(l, SingleChatActivity.class);
        waitFor(() -> topList(a).getAdapter().getItemCount() == 2 && bar(a).getVisibility() == View.VISIBLE);
        RecyclerView dots = a.findViewById(R.id.rv_chat_msg_top_indicator);
        assertEquals(2, dots.getAdapter().getItemCount());
        // A pin made while the screen is open must reach it without a reopen. The newest pin, b3,
        // becomes position 0, so the list runs newest first: b3, b2, b1.
        post("u2", "chat/top/single/set", Map.of("chatId", "u1", "sMsgId", b3, "topType", 1)); // Bob pins one more
        waitFor(() -> topList(a).getAdapter().getItemCount() == 3);
        assertEquals(3, dots.getAdapter().getItemCount());
        waitFor(() -> topList(a).findViewHolderForAdapterPosition(0) != null);
        assertEquals("third", ((TextView) topList(a).findViewHolderForAdapterPosition(0).itemView).getText().toString());

        // Dragging up by two thirds of the list's height pages to the next pin. The indicator's
        // current index follows to 1, and clicking that row opens b2 through the jumpMessageModel
        // extra.
        drag(topList(a), -topList(a).getHeight() * 2 / 3f); // swipe up to the next pin
        waitFor(() -> ((MsgTopIndicatorAdapter) dots.getAdapter()).getCurrent() == 1);
        topList(a).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("b2", ((MessageModel) open.getSerializableExtra("jumpMessageModel")).getClientSeq());

        // The up control steps back to index 0 and also opens b3, so one tap both moves the bar
        // and jumps.
        a.findViewById(R.id.tv_chat_msg_top_up).performClick(); // back to the previous pin
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && ((MsgTopIndicatorAdapter) dots.getAdapter()).getCurrent() == 0);
        assertEquals("b3", ((MessageModel) shadowOf(a).getNextStartedActivity().getSerializableExtra("jumpMessageModel")).getClientSeq());
        // A second click inside the debounce window would be ignored, so the looper is advanced by
        // one second first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the click debounce
        // From index 0 the up control wraps to the last index, which is 2 with three pins and so
        // opens b1.
        a.findViewById(R.id.tv_chat_msg_top_up).performClick(); // from the first, round to the last
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && ((MsgTopIndicatorAdapter) dots.getAdapter()).getCurrent() == 2);
        assertEquals("b1", ((MessageModel) shadowOf(a).getNextStartedActivity().getSerializableExtra("jumpMessageModel")).getClientSeq());
        // Scrolling back to position 0 makes sure b3's row is bound for the click that follows.
        topList(a).scrollToPosition(0);

        // After the x0 call on b3's local record, the test waits until the local lookup no longer
        // finds it. Clicking its pin must then show the group_msg_top_nosearch toast and start
        // nothing.
        MsgBean gone = OIM.getInstance().getMessageManager().getMessageByFp("u2", "b3");
        OIM.getInstance().getMessageManager().x0(List.of(gone), false, (list, ok) -> { });
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", "b3") == null);
        topList(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> a.getString(R.string.group_msg_top_nosearch).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_message_text_content_tv).performLongClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> items.getChildCount() > 0);
        // The entry is found by matching the label from MessageMenuPopUp.label(295) rather than by
        // position. Picking it is expected to hide the pinned bar.
        String multi = a.getString(com.obsarex.im.chat.pop.MessageMenuPopUp.label(295));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (multi.contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.cp_item_text)).getText())) items.getChildAt(i).performClick();
        }
        waitFor(() -> bar(a).getVisibility() == View.GONE);
    }

    @Test
    public void pinnedListLocatesCancelsAndOpensLinks() throws Exception {
        // The group handle is kept so the test can change u1's value in g.members partway through.
        ImRoutes.Group g = server.get(ImRoutes.class).addGroup("g1", "Team", "u1", "u2");
        // Two group messages come from u2, one containing a link. u1 pins the link with type 1 and
        // the plain one with type 2 before the group screen opens.
        String link = receive("g1", "b1", "see http://example.test/a"), plain = receive("g1", "b2", "plain");
        post("u1", "chat/top/group/set", Map.of("chatId", "g1", "sMsgId", link, "topType", 1));
        post("u1", "chat/top/group/set", Map.of("chatId", "g1", "sMsgId", plain, "topType", 2));
        Activity l = launcher();
        GroupChatActivity.start(l, "g1", "Team", "");
        GroupChatActivity chat = started(l, GroupChatActivity.class);
        waitFor(() -> bar(chat).getVisibility() == View.VISIBLE);
        // The bar's icon opens the full pinned list. Position 1 is the link message, which was
        // pinned first, so this list is also newest first.
        chat.findViewById(R.id.iv_base_chat_msg_top).performClick();
        ChatMsgTopActivity a = started(chat, ChatMsgTopActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);
        TextView linkRow = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_message_text_content_tv);
        assertTrue(linkRow.getText().toString().contains("http://example.test/a"));

        // iv_positioning on a row starts the chat screen with a jump to that message.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_positioning).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("b1", ((MessageModel) shadowOf(a).getNextStartedActivity().getSerializableExtra("jumpMessageModel")).getClientSeq());

        Spanned text = (Spanned) linkRow.getText();
        // Calls the first clickable span directly, as a tap on the link would. It must start
        // ChatLinkActivity with extras whose text includes b1.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(linkRow);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatLinkActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains("b1"));

        // With the global switch off, a long press opens no dialog. The identity check against the
        // dialog taken before the press proves it.
        SpManager.groupMsgTopEnabled = false;
        Dialog before = ShadowDialog.getLatestDialog();
        linkRow.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before == ShadowDialog.getLatestDialog());
        SpManager.groupMsgTopEnabled = true;
        g.members.put("u1", 0); // no longer the owner: the server refuses and the list stays
        linkRow.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmCancel(a, R.string.group_msg_top_all_cancel);
        // Any toast ends the wait. The server-side type, which u2 still sees as 1, is what proves
        // nothing was cancelled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1.0, topType("u2", "group", "g1", link));
        g.members.put("u1", 2);
        linkRow.performLongClick(); // the owner cancels a pin for all
        shadowOf(Looper.getMainLooper()).idle();
        confirmCancel(a, R.string.group_msg_top_all_cancel);
        // A successful cancel removes the row, leaving only the type-2 pin, and u2's type for the
        // link drops to 0.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(0.0, topType("u2", "group", "g1", link));

        // An empty chat id makes start fire no intent.
        ChatMsgTopActivity.start(a, "", true, 2);
        assertNull(shadowOf(a).getNextStartedActivity());

        // receive with chat id u1 posts from u2 to u1. u1 then pins the message for itself (type
        // 2) in the one-to-one chat keyed u2.
        String mine = receive("u1", "s1", "single"); // a single chat's pin for me, cancelled from the list
        post("u1", "chat/top/single/set", Map.of("chatId", "u2", "sMsgId", mine, "topType", 2));
        SingleChatActivity.start(l, "u2", "Bob", "");
        SingleChatActivity single = started(l, SingleChatActivity.class);
        waitFor(() -> bar(single).getVisibility() == View.VISIBLE);
        single.findViewById(R.id.iv_base_chat_msg_top).performClick();
        ChatMsgTopActivity b = started(single, ChatMsgTopActivity.class);
        RecyclerView list = b.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_message_text_content_tv).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A pin made only for oneself shows the plain cancel title, and the list is empty once the
        // cancel succeeds.
        confirmCancel(b, R.string.chat_message_menu_cancel_top);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0.0, topType("u1", "single", "u2", mine));
    }
}
