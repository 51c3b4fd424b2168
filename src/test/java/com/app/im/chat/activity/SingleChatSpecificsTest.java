/*
 * Drives a real SingleChatActivity under Robolectric against the in-process test server from
 * ServerTestBase, checking what a one-to-one chat adds on top of the shared chat screen. Each test
 * first seeds server state, either through post(...) or by writing straight into the ImRoutes
 * contact map. It then opens the chat with open(), which returns only once u2's contact is cached
 * locally, so header and avatar checks see server data. Incoming messages are sent as u2 through
 * receive(), which blocks until the local message manager holds them, and cleanUp drops any call a
 * test placed on the shared CallEngine.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.imsdk.contact.activity.ContactDetailActivity;
import com.obsarex.jimsdk.db.DbManager;
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import callengine.CallEngine;
import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;
import imserver.ImRoutes;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What a one-to-one chat with u2 (Bob) adds to the chat core: header, online dot, apply, calls, @, contact detail. */
public class SingleChatSpecificsTest extends ServerTestBase {
    /**
     * Runs after every test because CallEngine.get() is shared, so a call placed by one test is
     * not seen by a later test's localCall() check.
     */
    @After
    public void cleanUp() {
        CallEngine.get().leaveLocal();
    }

    /**
     * Starts the chat through SingleChatActivity.start from a plain launcher activity, so the
     * intent is built the way the app builds it, then builds the chat from that captured intent.
     */
    private SingleChatActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        SingleChatActivity a = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Waiting for the contact in the DbManager cache means the chat has loaded u2's contact;
        // tests that read the title or avatar would otherwise race that load.
        waitFor(() -> DbManager.getInstance().getContactDao().getContact("u2") != null);
        return a;
    }

    /**
     * Posts as u2 to u1 so the message arrives as incoming. clientSeq is the key later passed to
     * getMessageByFp, so each call in one test needs its own value; displayType is passed through
     * unchanged, for example 2001 for the not-friend notice.
     */
    private void receive(String clientSeq, int type, int displayType, String content) throws Exception {
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", type,
                "displayType", displayType, "content", content));
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", clientSeq) != null);
    }

    /**
     * Returns the server's mutable field map for the u1 to u2 contact, keyed "u1|u2", creating it
     * empty on first use; values put here are what the server serves on its next contact fetch.
     */
    private Map<String, Object> contact() {
        return server.get(ImRoutes.class).contactFields.computeIfAbsent("u1|u2", k -> new HashMap<>());
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString();
    }

    /**
     * Blocks until the list has laid out a holder at that position, since rows bind after the
     * adapter count changes.
     */
    private static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the resource id the avatar drawable was created from, which lets a test tell the
     * disabled placeholder apart from a loaded picture.
     */
    private static int avatarRes(Activity a, int position) {
        return shadowOf(((ImageView) row(a, position).findViewById(R.id.iv_avatar_chatui)).getDrawable()).getCreatedFromResId();
    }

    /** Opens a push channel as uid (its IM client connects); cancel() drops it. */
    private Call connect(String uid) {
        // A read timeout of 0 disables OkHttp's read timeout, so the long-lived push response is
        // not cut off while the test runs.
        Call call = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build().newCall(new Request.Builder()
                .url(server.getAddress() + "im/push").header("uid", uid).post(RequestBody.create("{}", MediaType.get("application/json"))).build());
        // execute() blocks until the stream ends, so it runs on its own thread; reading the body
        // to the end keeps the connection open, and the exception that cancel() causes is
        // swallowed.
        new Thread(() -> {
            try (Response r = call.execute()) {
                r.body().string();
            } catch (Exception ignored) {
            }
        }).start();
        // The caller keeps the Call; cancelling it closes the connection, which the server sees as
        // u2 going offline.
        return call;
    }

    @Test
    public void headerTakesTheServersContactTrimsOldHistoryAndADisabledContactCannotBeCalled() throws Exception {
        receive("b1", 0, 0, "{\"content\":\"old\"}");
        contact().put("remarks", "Bobby");
        // canMsgTime is set to the time of b1, the only message on the server so far, so history
        // up to that time counts as too old, while b2 arrives later and stays.
        contact().put("canMsgTime", server.get(ImRoutes.class).messages().get(0).msgTime);
        receive("b2", 0, 0, "{\"content\":\"new\"}");
        SingleChatActivity a = open();
        // b1 was stored locally by receive, so its disappearing shows the opened chat trimmed
        // local history using the server's canMsgTime.
        waitFor(() -> "Bobby".equals(title(a)) && OIM.getInstance().getMessageManager().getMessageByFp("u2", "b1") == null);

        // Status 1 marks the contact disabled; a second chat is opened so its header load picks
        // this up.
        contact().put("status", 1);
        SingleChatActivity b = open();
        waitFor(() -> b.disabled && adapter(b).getItemCount() == 1);
        assertEquals("b2", adapter(b).getMessageAt(0).getClientSeq());
        assertEquals(R.drawable.ic_contact_disabled, avatarRes(b, 0));
        b.mBinding.chatBottomBar.getVideoCallMenuWidget().performClick();
        assertEquals(b.getString(R.string.member_user_disabled), ShadowToast.getTextOfLatestToast());
        // The disabled check stops the call before it reaches CallEngine, so no local call exists.
        assertEquals(null, CallEngine.get().localCall());
    }

    @Test
    public void onlineDotFollowsThePeersImConnection() {
        Call bob = connect("u2");
        waitFor(() -> server.get(ImRoutes.class).isConnected("u2"));
        SingleChatActivity a = open();
        View dot = a.findViewById(R.id.iv_online);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // Cancelling the push call drops u2's connection, and the dot must hide without the chat
        // being reopened.
        bob.cancel();
        waitFor(() -> dot.getVisibility() == View.GONE);
        connect("u2");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void notFriendNoticeSendsAFriendRequestOnceAfterConfirm() throws Exception {
        // Type 100 with displayType 2001 is shown as a single notice row whose text can be tapped.
        receive("n1", 100, 2001, "{\"text\":\"Bob is not your friend\"}");
        SingleChatActivity a = open();
        waitFor(() -> adapter(a).getItemCount() == 1);
        // The confirm flow runs twice: the first apply shows contact_apply_sent, the second shows
        // common_operate_fail, and the server keeps only one apply entry.
        for (int i = 0; i < 2; i++) {
            row(a, 0).findViewById(R.id.tv_notice_chatui).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.cp_confirm).performClick();
            String expected = a.getString(i == 0 ? R.string.contact_apply_sent : R.string.common_operate_fail);
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            // Reset so the second pass waits for its own toast rather than matching the one left
            // by the first pass.
            ShadowToast.reset();
        }
        BaseRoutes.Entry apply = server.get(BaseRoutes.class).applies.get(0);
        assertEquals("u1", apply.uid);
        assertEquals("u2", apply.fields.get("friendUserUid"));
        assertEquals(1, server.get(BaseRoutes.class).applies.size());
    }

    @Test
    public void videoAndVoiceCallsGoToTheCallEngine() {
        SingleChatActivity a = open();
        a.mBinding.chatBottomBar.getVideoCallMenuWidget().performClick();
        // The channel id joins both uids with an underscore, here u1 then u2.
        assertEquals("u1_u2", CallEngine.get().localCall().channelId);
        assertTrue(CallEngine.get().localCall().video);
        // A voice call after the video call replaces localCall with one whose video flag is false.
        a.mBinding.chatBottomBar.getVoiceCallMenuWidget().performClick();
        assertEquals(false, CallEngine.get().localCall().video);
    }

    @Test
    public void atPickerOffersMeAndBob() {
        SingleChatActivity a = open();
        EditText input = a.findViewById(R.id.bottom_input_edt);
        input.setText("@");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "Alice", View.FIND_VIEWS_WITH_TEXT);
        list.findViewsWithText(found, "Bob", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
        // found holds Alice's match first and then Bob's, so index 1 is Bob's text view; walking
        // up the parents reaches the list item, whose click inserts the mention.
        View item = found.get(1);
        while (item.getParent() != list) item = (View) item.getParent();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.getText().toString().contains("@Bob"));
    }

    @Test
    public void avatarOpensContactDetailWhoseResultUpdatesHeaderAndRows() throws Exception {
        BaseRoutes files = server.get(BaseRoutes.class);
        // The files map is guarded by its own lock because the download route reads it from server
        // threads.
        synchronized (files.files) { files.files.put("1/bob.png", new byte[5000]); }
        files.downloads.chunkDelayMs = 2000; // Bob's avatar is still downloading when he turns out disabled
        // Registers u2 again, now with an avatar url served by the slowed download route.
        server.addUser("u2", "Bob", files.downloads.url("1/bob.png"), "member");
        receive("b1", 0, 0, "{\"content\":\"hi\"}");
        SingleChatActivity a = open();
        waitFor(() -> adapter(a).getItemCount() == 1);
        // Remarks and status change only on the server after the chat opened, so the header can
        // learn them only from the ContactDetailActivity result.
        contact().put("remarks", "Bobby");
        contact().put("status", 1);
        row(a, 0).findViewById(R.id.iv_avatar_chatui).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u2", intent.getStringExtra("userId"));
        ActivityController<ContactDetailActivity> detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
        // Waits until the detail screen has fetched the contact and set a result carrying
        // isDisabled true.
        waitFor(() -> shadowOf(detail.get()).getResultIntent() != null && shadowOf(detail.get()).getResultIntent().getBooleanExtra("isDisabled", false));
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bobby", title(a));
        // Waits past the 2000 ms chunk delay so the avatar download has finished; the disabled
        // placeholder must still win over the downloaded picture.
        long downloaded = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > downloaded);
        assertEquals(R.drawable.ic_contact_disabled, avatarRes(a, 0));
    }
}
