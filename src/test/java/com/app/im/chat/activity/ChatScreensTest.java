/*
 * Drives the chat screens for Alice (u1) against the test server, with Bob (u2) sending, pinning
 * and reading through posts to its routes. Screens are opened through the app's own start methods
 * and tracked in a list so that each test's leftovers are destroyed afterwards. The bob helper
 * blocks until Alice's client has stored each message, so later waits can count rows. The cases
 * cover a jump from the pinned list into an already open chat, a chat that keeps listening after a
 * group chat above it closes, a reload of group rows, and the start of a forward.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

/** Alice's chat screens with Bob (u2) and the group g1: jumps, screens over screens, reloads, forwarding. */
public class ChatScreensTest extends ServerTestBase {
    /**
     * Every controller built through open, so closeScreens can take each one down after a test;
     * screens that a test already destroyed itself are skipped there.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    /**
     * Goes through the screen's own start method on a throwaway launcher, so the chat is opened
     * with the exact intent the app builds; any type other than GroupChatActivity gets
     * SingleChatActivity's intent titled Bob.
     */
    private <T extends BaseChatActivity> ActivityController<T> chat(Class<T> type, String chatId) {
        Activity l = Robolectric.buildActivity(Activity.class).setup().get();
        if (type == GroupChatActivity.class) GroupChatActivity.start(l, chatId, "Team", "");
        else SingleChatActivity.start(l, chatId, "Bob", "");
        return open(type, shadowOf(l).getNextStartedActivity());
    }

    /** Bob's message to Alice (chatId "u1") or to a group; its id as Alice's client stored it. */
    private String bob(String chatId, String clientSeq) throws Exception {
        // chatType is 0 only for the direct chat with Alice and 1 for anything else; clientSeq
        // doubles as the fingerprint looked up below.
        post("u2", "im/msg/send", Map.of("chatId", chatId, "chatType", chatId.equals("u1") ? 0 : 1, "clientSeq", clientSeq,
                "messageType", 0, "content", "{\"content\":\"hi\"}"));
        // Alice's client files Bob's direct messages under his id u2, not under the u1 that the
        // sender addressed.
        String chat = chatId.equals("u1") ? "u2" : chatId;
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp(chat, clientSeq) != null);
        return OIM.getInstance().getMessageManager().getMessageByFp(chat, clientSeq).getsMsgId();
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static View row(Activity a, int position, int id) {
        RecyclerView rv = a.findViewById(id);
        // A holder exists only once the RecyclerView has laid out that position, so this waits
        // instead of reading it at once.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aJumpFromThePinnedListBringsTheOpenChatForwardThroughTheNewest() throws Exception {
        // Twenty-five messages b0 to b24 with the oldest pinned; the first page shows only 20 of
        // them, so b0 is not loaded when the jump starts.
        String first = bob("u1", "b0");
        for (int i = 1; i < 25; i++) bob("u1", "b" + i);
        post("u2", "chat/top/single/set", Map.of("chatId", "u1", "sMsgId", first, "topType", 1));
        ActivityController<SingleChatActivity> c = chat(SingleChatActivity.class, "u2");
        SingleChatActivity a = c.get();
        waitFor(() -> adapter(a).getItemCount() == 20 && a.findViewById(R.id.ll_chat_msg_top).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_base_chat_msg_top).performClick();
        ActivityController<ChatMsgTopActivity> top = open(ChatMsgTopActivity.class, shadowOf(a).getNextStartedActivity());
        row(top.get(), 0, R.id.rv).findViewById(R.id.iv_positioning).performClick();
        waitFor(() -> shadowOf(top.get()).peekNextStartedActivity() != null);
        Intent jump = shadowOf(top.get()).getNextStartedActivity();
        // The jump relies on singleTop together with CLEAR_TOP, which make the platform hand the
        // intent to the existing chat instead of creating a second copy; the next lines replay
        // that by hand.
        for (Class<?> type : List.of(SingleChatActivity.class, GroupChatActivity.class, FileHelperChatActivity.class))
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, a.getPackageManager().getActivityInfo(new ComponentName(a, type), 0).launchMode);
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        top.pause().stop().destroy(); // the host clears the screens above the chat and hands it the intent
        c.newIntent(jump);
        // After the jump the list holds all 25 rows from b0 through the newest, so a later arrival
        // appends at position 25 and the scroll-to-bottom button can reach it.
        waitFor(() -> adapter(a).getItemCount() == 25);
        assertEquals("b0", adapter(a).getMessageAt(0).getClientSeq());
        bob("u1", "new");
        waitFor(() -> adapter(a).getItemCount() == 26);
        assertEquals("new", adapter(a).getMessageAt(25).getClientSeq());
        a.findViewById(R.id.scroll_bottom_iv).performClick();
        waitFor(() -> ((LinearLayoutManager) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getLayoutManager()).findLastVisibleItemPosition() == 25);
    }

    @Test
    public void theChatBelowHearsReadsAndPinsAgainWhenTheChatAboveCloses() throws Exception {
        // The chat with Bob stays open underneath a group chat that is then destroyed; pins and
        // read receipts that arrive afterwards must still reach the chat below.
        String b1 = bob("u1", "b1");
        SingleChatActivity a = chat(SingleChatActivity.class, "u2").get();
        waitFor(() -> adapter(a).getItemCount() == 1);
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText("mine");
        a.findViewById(R.id.bottom_send_iv).performClick();
        // Bob's read receipt needs the server id of Alice's own message, so the send must be
        // acknowledged first.
        waitFor(() -> adapter(a).getItemCount() == 2 && adapter(a).getMessageAt(1).getsMsgId() != null);
        server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1");
        ActivityController<GroupChatActivity> group = chat(GroupChatActivity.class, "g1");
        waitFor(() -> group.get().groupEntity != null);
        group.pause().stop().destroy();
        post("u2", "chat/top/single/set", Map.of("chatId", "u1", "sMsgId", b1, "topType", 1));
        waitFor(() -> a.findViewById(R.id.ll_chat_msg_top).getVisibility() == View.VISIBLE);
        post("u2", "im/msg/read", Map.of("chatId", "u1", "chatType", 0, "sMsgIds", List.of(adapter(a).getMessageAt(1).getsMsgId())));
        waitFor(() -> adapter(a).getMessageAt(1).isRead());
    }

    @Test
    public void aGroupChatKeepsItsRowsWhenTheContactScreenReturnsOk() throws Exception {
        server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1");
        bob("g1", "b1");
        bob("g1", "b2");
        GroupChatActivity a = chat(GroupChatActivity.class, "g1").get();
        // The avatar click needs member u2 loaded, so both conditions are awaited before it.
        waitFor(() -> adapter(a).getItemCount() == 2 && OIM.getInstance().getGroupMemberManager().getGroupMember("g1", "u2") != null);
        ((BaseMessageHolder) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).findViewHolderForAdapterPosition(0)).avatarView.performClick();
        // Returning RESULT_OK makes the group chat reload; the two rows must come through it
        // neither doubled nor reordered.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        long t = System.nanoTime();
        // A fixed second of waiting, since no visible change marks the end of the reload.
        waitFor(() -> System.nanoTime() - t > 1_000_000_000L); // the reload's answer is in
        assertEquals(2, adapter(a).getItemCount());
        assertEquals("b1", adapter(a).getMessageAt(0).getClientSeq());
    }

    @Test
    public void aShownReceivedMessageIsForwarded() throws Exception {
        bob("u1", "b1");
        SingleChatActivity a = chat(SingleChatActivity.class, "u2").get();
        // The server recording u1 as a reader shows the row was displayed before its bubble is
        // long-pressed.
        waitFor(() -> server.get(ImRoutes.class).messages().get(0).readers.contains("u1")); // the screen reported it read
        row(a, 0, R.id.rv_msg_data).findViewById(R.id.ll_bubble_chatui).performLongClick();
        // Idling the main looper lets the popup dialog appear so ShadowDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> items.getChildCount() > 0);
        // Menu entries are matched by label rather than position; choosing multi-select is what
        // reveals the forward button clicked below.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (a.getString(R.string.chatpop_menu_multi).contentEquals(((TextView) item.findViewById(R.id.cp_item_text)).getText())) item.performClick();
        }
        a.findViewById(R.id.single_forward_tv).performClick();
        assertEquals(ContactsSelectActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
