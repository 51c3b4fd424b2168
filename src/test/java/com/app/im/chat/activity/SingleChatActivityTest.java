/*
 * Checks the one-to-one chat screen end to end against the test server, while other users' actions
 * are simulated by posting to server routes as them. Results are checked both in the screen's
 * ChatListExtAdapter rows and in the messages the server stored. open keeps the latest
 * ActivityController in a field so a test can drive the lifecycle itself, for example to destroy a
 * screen and reopen it.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

/** The core of a one-to-one chat between u1 (Alice, on screen) and u2 (Bob, through the server). */
public class SingleChatActivityTest extends ServerTestBase {
    /**
     * Holds the controller from the most recent open or jump start. Each start overwrites it, so
     * lifecycle calls act on the last screen built.
     */
    private ActivityController<SingleChatActivity> controller;


    private SingleChatActivity open(String chatId) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, chatId, "Bob", "");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Returns null when start fired no intent, which the first test expects for an empty chat
        // id.
        if (intent == null) return null;
        controller = Robolectric.buildActivity(SingleChatActivity.class, intent).setup();
        waitFor(() -> true);
        return controller.get();
    }

    private void receive(String from, String clientSeq, String text) throws Exception {
        // Every message built here targets u1 in a one-to-one chat (chatType 0). The text is
        // spliced into a JSON string, so it must not contain quotes.
        post(from, "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", 0,
                "content", "{\"content\":\"" + text + "\"}"));
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static String text(MessageModel m) {
        // Assumes a text message; other content types fail the cast.
        return ((MsgTextContent) m.getMessageTypeBaseModel()).getContent();
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText(text);
        a.findViewById(R.id.bottom_send_iv).performClick();
    }

    private ImRoutes.Msg lastOnServer() {
        java.util.List<ImRoutes.Msg> all = server.get(ImRoutes.class).messages();
        // Returns the last message the server stored, or null when it holds none.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void opensWithHistoryAndNameAndNotWithoutChatId() throws Exception {
        receive("u2", "b1", "hello");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertEquals("hello", text(adapter(a).getMessageAt(0)));
        assertEquals("Bob", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        assertNull(open(""));
    }

    @Test
    public void sendsTextAndBobReceivesIt() {
        SingleChatActivity a = open("u2");
        // Whitespace-only input is rejected with the empty toast and adds no row.
        type(a, "   ");
        assertEquals(a.getString(R.string.chat_message_toast_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, adapter(a).getItemCount());
        type(a, "hi Bob");
        waitFor(() -> adapter(a).getItemCount() == 1 && adapter(a).getMessageAt(0).getsMsgId() != null);
        MessageModel sent = adapter(a).getMessageAt(0);
        // The row counts as sent once it has a server sMsgId, and the test expects status 2 then;
        // the failure test below waits for 3 instead.
        assertEquals(2, sent.getMsgStatus());
        ImRoutes.Msg onServer = lastOnServer();
        assertEquals(sent.getsMsgId(), onServer.sMsgId);
        assertEquals("u2", onServer.targetId);
        assertTrue(onServer.content.contains("hi Bob"));
    }

    @Test
    public void bobsMessageAppearsInTheOpenChatAndCarolsDoesNot() throws Exception {
        SingleChatActivity a = open("u2");
        // The message from u3 arrives first, so finding exactly one row with u2's text shows the
        // other chat's message was never added.
        receive("u3", "c1", "from Carol");
        receive("u2", "b1", "from Bob");
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertEquals("from Bob", text(adapter(a).getMessageAt(0)));
    }

    @Test
    public void pullDownLoadsOlderPages() throws Exception {
        for (int i = 0; i < 25; i++) receive("u2", "b" + i, "m" + i);
        // After 25 incoming messages the client reconnects, and opening the screen then loads only
        // a first page of fewer than 25 rows.
        OIM.getInstance().disconnect(); // history then comes from the server, a page at a time
        OIM.getInstance().connect(server.getAddress().replaceAll("/$", ""), "u1");
        SingleChatActivity a = open("u2");
        waitFor(() -> adapter(a).getItemCount() > 0);
        int first = adapter(a).getItemCount();
        assertTrue(first < 25);
        // Dragging the refresh layout down by 600 asks for the next older page.
        drag(a.findViewById(R.id.srl_msg), 600);
        waitFor(() -> adapter(a).getItemCount() > first);
        // Rows are oldest first and each page ends at the newest, so with k rows the first reads
        // m(25-k). For example, 20 rows loaded means row 0 reads m5.
        assertEquals("m" + (25 - adapter(a).getItemCount()), text(adapter(a).getMessageAt(0)));
    }

    @Test
    public void readReceiptsAndUnreadCount() throws Exception {
        receive("u2", "b1", "unread");
        // The lookup through OIM.getInstance().b().l("u2") may be null until the message is
        // stored. Its unread count must reach 1 before the screen opens and drop to 0 once it
        // does.
        waitFor(() -> OIM.getInstance().b().l("u2") != null
                && OIM.getInstance().b().l("u2").getUnreadCount() == 1);
        SingleChatActivity a = open("u2");
        waitFor(() -> OIM.getInstance().b().l("u2").getUnreadCount() == 0);
        // Opening the screen also marks u2's message read on the server, which then lists u1 among
        // its readers.
        waitFor(() -> server.get(ImRoutes.class).messages().get(0).readers.contains("u1"));
        type(a, "seen?");
        waitFor(() -> adapter(a).getItemCount() == 2 && adapter(a).getMessageAt(1).getsMsgId() != null);
        String sMsgId = adapter(a).getMessageAt(1).getsMsgId();
        // u2 reports reading u1's sent message, so the row's getSendReadCount must reach 1.
        post("u2", "im/msg/read", Map.of("chatId", "u1", "chatType", 0, "sMsgIds", java.util.List.of(sMsgId)));
        waitFor(() -> adapter(a).getMessageAt(1).getSendReadCount() == 1);
    }

    @Test
    public void connectionBannerFollowsTheClient() {
        SingleChatActivity a = open("u2");
        TextView tips = a.findViewById(R.id.tv_tips);
        waitFor(() -> a.getString(R.string.chat_encrypted).contentEquals(tips.getText()));
        server.stop();
        // Once the server stops, the banner must leave chat_encrypted for connect_error or
        // connect_connecting, whichever state the client reaches first.
        waitFor(() -> a.getString(R.string.connect_error).contentEquals(tips.getText())
                || a.getString(R.string.connect_connecting).contentEquals(tips.getText()));
    }

    @Test
    public void typedTextIsKeptAsDraft() {
        SingleChatActivity a = open("u2");
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText("half typed");
        a.finish();
        // The first screen is fully destroyed before the reopen, so the text must outlive the
        // screen and not just its view.
        controller.pause().stop().destroy();
        SingleChatActivity b = open("u2");
        assertEquals("half typed", ((EditText) b.findViewById(R.id.bottom_input_edt)).getText().toString());
    }

    @Test
    public void failedSendShowsFailedAndResendsAfterConfirm() {
        SingleChatActivity a = open("u9"); // not a user of the server yet: the send is refused
        type(a, "lost");
        // Status 3 is what the refused send must show.
        waitFor(() -> adapter(a).getItemCount() == 1 && adapter(a).getMessageAt(0).getMsgStatus() == 3);
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // u9 is registered only after the failure, so the resend can succeed.
        server.addUser("u9", "Dan", "", "member");
        // Tapping the row's status icon opens a confirm, and its cp_confirm resends. The same
        // single row must then turn to status 2 instead of a second row appearing.
        clickInRow(rv, 0, R.id.iv_status_chatui);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cp_confirm).performClick();
        waitFor(() -> adapter(a).getItemCount() == 1 && adapter(a).getMessageAt(0) != null
                && adapter(a).getMessageAt(0).getMsgStatus() == 2);
        assertEquals("u9", lastOnServer().targetId);
    }

    @Test
    public void jumpOpensAtTheMessageAndTheButtonGoesBackDown() throws Exception {
        for (int i = 0; i < 30; i++) receive("u2", "b" + i, "m" + i);
        // Waiting for b29 makes sure all thirty messages are stored before b3, far from the
        // newest, is converted into the jump target.
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", "b29") != null);
        MessageModel target = com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils.toMessageModel(
                OIM.getInstance().getMessageManager().getMessageByFp("u2", "b3"));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.startWithJump(launcher, "u2", "Bob", "", target);
        controller = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        SingleChatActivity a = controller.get();
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        // The screen must load around the target so that its row gets bound.
        waitFor(() -> adapter(a).indexOfMessage(target) >= 0
                && rv.findViewHolderForAdapterPosition(adapter(a).indexOfMessage(target)) != null);
        // Scrolling to the top and one step further up moves the list away from its newest rows,
        // which must show the scroll-down button.
        rv.scrollToPosition(0);
        rv.scrollBy(0, -1);
        View down = a.findViewById(R.id.scroll_bottom_iv);
        waitFor(() -> down.getVisibility() == View.VISIBLE);
        down.performClick();
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // Clicking the button must bring the last row into view and hide the button again.
        waitFor(() -> down.getVisibility() == View.GONE && lm.findLastVisibleItemPosition() == adapter(a).getItemCount() - 1);
    }

    @Test
    public void groupAndFileHelperChatsOpen() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GroupChatActivity.start(launcher, "g1", "Group", "");
        Intent group = shadowOf(launcher).getNextStartedActivity();
        ActivityController<GroupChatActivity> g = Robolectric.buildActivity(GroupChatActivity.class, group).setup();
        assertNotNull(g.get());
        g.pause().stop().destroy(); // else it asks later tests' servers for g1, which they lack, and closes their screens
        FileHelperChatActivity.startChat(launcher, "u1", "File helper", "");
        Intent helper = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(Robolectric.buildActivity(FileHelperChatActivity.class, helper).setup().get());
    }
}
