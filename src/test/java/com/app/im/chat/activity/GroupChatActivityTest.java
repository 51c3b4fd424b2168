/*
 * Drives GroupChatActivity for g1 against the test server. It covers the header and member count,
 * notices, clearing history, mutes and their countdown, group calls, @ mentions, the avatar menu,
 * system messages, send throttling, recall rights and member removal, plus the apply list and
 * notice details screens. team sets u1's role in g1; open starts the screen through its start
 * helper and waits for the group to load or the screen to finish; say posts a group message; next
 * idles the main looper before reading the started activity. Every controller is kept, so cleanUp
 * can tear the screens down once late server answers have arrived, and then end any local call.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import callengine.CallEngine;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.imsdk.contact.activity.ContactDetailActivity;
import com.obsarex.imsdk.contact.activity.ContactRemoveActivity;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import cn.obsarex.im.ServerTestBase;
import imserver.ChatRoutes;
import imserver.ImRoutes;

/** The group chat g1 "Team": u1 (Alice, on screen) with u2 (Bob) and u3 (Carol). */
public class GroupChatActivityTest extends ServerTestBase {
    /**
     * Each open replaces the launcher; the apply list test also reuses it.
     */
    private Activity launcher;

    /**
     * Filled by open, and emptied only when the test instance goes; cleanUp destroys every screen
     * in it.
     */
    private final List<ActivityController<GroupChatActivity>> opened = new java.util.ArrayList<>();

    @After
    public void cleanUp() {
        long t = System.nanoTime();
        waitFor(() -> System.nanoTime() - t > 300_000_000L); // answers still on their way land in this test
        for (ActivityController<GroupChatActivity> c : opened) c.pause().stop().destroy(); // no screen of this test reacts later
        // A second wait, up to 500 ms in total, lets work that finished during teardown settle
        // before the call engine is reset.
        waitFor(() -> System.nanoTime() - t > 500_000_000L);
        CallEngine.get().leaveLocal();
    }

    private ImRoutes.Group team(int myRole) {
        ImRoutes.Group g = server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1", "u3");
        // Overwrites u1's role. The mute test treats 2 as the owner, and role 1 makes isManager
        // true in the recall test.
        g.members.put("u1", myRole);
        return g;
    }

    private GroupChatActivity open(String chatId) {
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GroupChatActivity.start(launcher, chatId, "Team", "");
        ActivityController<GroupChatActivity> c = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        opened.add(c);
        GroupChatActivity a = c.get();
        // groupEntity is set once the group has loaded; a screen whose user is no longer a member
        // finishes instead.
        waitFor(() -> a.groupEntity != null || a.isFinishing());
        return a;
    }

    private void say(String from, String clientSeq, int type, String content) throws Exception {
        post(from, "im/msg/send", Map.of("chatId", "g1", "chatType", 1, "clientSeq", clientSeq, "messageType", type, "content", content));
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString();
    }

    private Intent next(Activity a) {
        // Starts requested from posted main-thread work are only recorded after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void headerShowsNameAndCountAndClosesWhenRemovedOrShowsTipWhenBanned() {
        ImRoutes.Group g = team(2);
        GroupChatActivity a = open("g1");
        // The title is the group name with the member count in parentheses: three members give
        // "Team(3)".
        waitFor(() -> title(a).equals("Team(3)"));
        g.banned = true;
        GroupChatActivity banned = open("g1");
        // A banned group shows the tips popup, yet the screen stays open.
        waitFor(() -> banned.tipsPopup != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(banned.isFinishing());
        g.banned = false;
        g.members.remove("u1"); // last: closing the chat closes every screen
        GroupChatActivity removed = open("g1");
        assertTrue(removed.isFinishing());
    }

    @Test
    public void noticeBannerShowsNewestUnreadAndCloseMarksItRead() {
        team(0);
        ChatRoutes chat = server.get(ChatRoutes.class);
        chat.addNotice("g1", "", "old");
        String newest = chat.addNotice("g1", "", "meet at 5");
        GroupChatActivity a = open("g1");
        // Two notices were added; the banner shows the one added last.
        waitFor(() -> a.findViewById(R.id.area_group_notice).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) a.findViewById(R.id.tv_group_notice)).getText().toString().contains("meet at 5"));
        a.findViewById(R.id.area_group_notice).performClick();
        GroupNoticeListActivity list = Robolectric.buildActivity(GroupNoticeListActivity.class, next(a)).setup().get();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.cp_rv)).getAdapter().getItemCount() == 2);
        a.findViewById(R.id.bt_group_notice_close).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.area_group_notice).getVisibility());
        waitFor(() -> chat.noticeRead(newest, "u1"));
        GroupChatActivity again = open("g1");
        assertEquals(View.GONE, again.findViewById(R.id.area_group_notice).getVisibility());
    }

    @Test
    public void settingsClearHistoryEmptiesTheChat() throws Exception {
        team(0);
        say("u2", "b1", 0, "{\"content\":\"hi all\"}");
        GroupChatActivity a = open("g1");
        waitFor(() -> adapter(a).getItemCount() == 1);
        a.findViewById(R.id.iv_chat_setting).performClick();
        Intent settings = next(a);
        assertEquals(GroupChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        GroupChatSettingActivity s = Robolectric.buildActivity(GroupChatSettingActivity.class, settings).setup().get();
        s.findViewById(R.id.cp_confirm).performClick();
        waitFor(s::isFinishing);
        // Robolectric does not hand results back by itself, so the settings screen's result is
        // passed to the chat directly; the chat then empties its list.
        shadowOf(a).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        waitFor(() -> adapter(a).getItemCount() == 0);
    }

    private static String bar(Activity a) {
        View tip = a.findViewById(R.id.tv_private_chat);
        // Returns the tip text only while the bar is visible, so "" means no tip is shown.
        return tip.getVisibility() == View.VISIBLE ? ((TextView) tip).getText().toString() : "";
    }

    @Test
    public void muteOfGroupAndMemberAndItsCountdownButNeverOfTheOwner() throws Exception {
        ImRoutes.Group g = team(0);
        ChatRoutes chat = server.get(ChatRoutes.class);
        ImRoutes im = server.get(ImRoutes.class);
        chat.mutedGroups.add("g1");
        GroupChatActivity a = open("g1");
        waitFor(() -> bar(a).equals(a.getString(R.string.chat_group_estoppel)));
        chat.mutedGroups.clear();
        // forbidTime -1 mutes u1 for good, which shows the permanent-mute text.
        post("u2", "group/member/forbid", Map.of("groupId", "g1", "forbidStatus", 1, "forbidTime", -1, "memberIds", List.of("u1")));
        waitFor(() -> bar(a).equals(a.getString(R.string.chat_group_estoppel_single_forever)));
        chat.mute("g1", "u1", System.currentTimeMillis() + 6000); // room for the notice on a loaded machine
        im.system("g1", 100, 207, Map.of("content", ""));
        // After mute is called with an end six seconds away and the 207 system message arrives,
        // the bar shows the countdown prefix and a space, then clears when the time runs out.
        waitFor(() -> bar(a).startsWith(a.getString(R.string.chat_group_estoppel_singling) + " "));
        waitFor(() -> bar(a).isEmpty());
        // Once the mute ends, the input box is visible again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_input_edt).getVisibility());
        g.members.put("u1", 2);
        chat.mute("g1", "u1", -1);
        im.system("g1", 100, 206, Map.of("content", ""));
        waitFor(() -> a.getGroupMemberRole() == 2);
        // u1 at role 2 and muted for good sees no tip after the 206 message.
        assertEquals("", bar(a));
    }

    @Test
    public void callsFromTheMenuAndThePanelFollowsTheGroupsCall() {
        team(0); // the server's boot config: calls on, video_source_config "1"
        ChatRoutes chat = server.get(ChatRoutes.class);
        GroupChatActivity a = open("g1");
        View video = a.findViewById(R.id.bottom_menu_video_iv);
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        video.performClick();
        Intent pick = next(a);
        assertEquals(ContactRemoveActivity.class.getName(), pick.getComponent().getClassName());
        // The video button opens the member picker flagged for a group video call.
        assertTrue(pick.getBooleanExtra("isGroupCallVideo", false));
        chat.callEvent("g1", 1, true, "u2");
        View panel = a.findViewById(R.id.area_call_panel);
        RecyclerView members = a.findViewById(R.id.rv_call_content);
        // The first call event puts u2 on the panel; the second adds u3, and the header reads as a
        // video call with 2 people.
        waitFor(() -> panel.getVisibility() == View.VISIBLE && members.getAdapter().getItemCount() == 1);
        chat.callEvent("g1", 9, true, "u3");
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        assertEquals(a.getString(R.string.chat_call_on_video_call, 2),
                ((TextView) a.findViewById(R.id.tv_call_header_content)).getText().toString());
        a.findViewById(R.id.bottom_menu_voice_iv).performClick();
        // While the group has a call, the voice button only toasts.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.chat_call_group_already_have_call)));
        a.findViewById(R.id.bt_call_content_join).performClick();
        // Joining from the panel makes g1 the channel of the local call.
        assertEquals("g1", CallEngine.get().localCall().channelId);
        chat.callEvent("g1", 3, true, "u2", "u3");
        waitFor(() -> panel.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100)); // a second click within 1 s is ignored
        video.performClick();
        // With u1 still in the call, a click past the debounce toasts that a call is in progress.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.chat_call_on_calling)));
        CallEngine.get().leaveLocal();
        String[] many = new String[20];
        for (int i = 0; i < 20; i++) many[i] = "x" + i;
        // With 20 people in the group's call, joining is refused with the member-count toast and
        // no local call is made.
        chat.callEvent("g1", 1, false, many);
        waitFor(() -> members.getAdapter().getItemCount() == 20);
        a.findViewById(R.id.bt_call_content_join).performClick();
        assertTrue(ShadowToast.showedToast(a.getString(com.obsarex.imsdk.contact.R.string.contact_group_call_num)));
        assertEquals(null, CallEngine.get().localCall());
        server.bootConfig.put("enableAudioAndVideoCalls", 0);
        // Calls are switched off in the boot config; signIn reloads it, and a newly opened screen
        // hides the video button.
        signIn();
        GroupChatActivity off = open("g1");
        waitFor(() -> off.findViewById(R.id.bottom_menu_video_iv).getVisibility() == View.GONE);
    }

    @Test
    public void atOpensThePickerAndTheMentionIsSent() {
        ImRoutes.Group g = team(0);
        GroupChatActivity a = open("g1");
        EditText input = a.findViewById(R.id.bottom_input_edt);
        input.getText().append("@");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        // Typing "@" opens the member picker, whose list reports four items.
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        clickInRow(rows, 1, 0);
        waitFor(() -> input.getText().toString().startsWith("@Bob"));
        a.findViewById(R.id.bottom_send_iv).performClick();
        waitFor(() -> !server.get(ImRoutes.class).messages().isEmpty());
        // Picking row 1 inserts "@Bob" into the text, and the message sent carries u2's id.
        assertTrue(server.get(ImRoutes.class).messages().get(0).content.contains("u2"));
        g.privateChat = true;
        GroupChatActivity p = open("g1");
        // Clears earlier dialogs, so the null check below only concerns the "@" typed in the
        // private-chat group.
        ShadowDialog.reset();
        ((EditText) p.findViewById(R.id.bottom_input_edt)).getText().append("@");
        waitFor(() -> true);
        // In a group with privateChat set, "@" opens no picker.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static View clickText(View root, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string,
        // or null when none does.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = clickText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private void menu(GroupChatActivity a, int position, String item) {
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        ((BaseMessageHolder) rv.findViewHolderForAdapterPosition(position)).avatarView.performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            waitFor(() -> true);
            View v = clickText(rows.findViewHolderForAdapterPosition(i).itemView, item);
            if (v != null) {
                // The click goes to the row that holds the label; the dialog it opens is then
                // confirmed through its "sure" text.
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                waitFor(() -> true);
                clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.sure)).performClick();
                return;
            }
        }
        // No row carried the label, so the test fails here instead of continuing with nothing
        // clicked.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void ownerMutesAndClearsAMemberFromTheAvatarMenuAndATapOpensTheContact() throws Exception {
        // Unlike team, u1 comes first here and no role is put afterwards.
        server.get(ImRoutes.class).addGroup("g1", "Team", "u1", "u2", "u3");
        for (String[] m : new String[][]{{"u2", "b1"}, {"u3", "c1"}, {"u2", "b2"}})
            say(m[0], m[1], 0, "{\"content\":\"x\"}");
        GroupChatActivity a = open("g1");
        waitFor(() -> adapter(a).getItemCount() == 3);
        // Row 2 is u2's second message; the permanent mute shows the success toast, and the server
        // then reports u2 as muted.
        menu(a, 2, a.getString(R.string.contact_forbidden_forever));
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.business_code_10000)));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) post("u2", "group/forbid/info", Map.of("groupId", "g1")).get("data")).get("isPersonImMute"));
        menu(a, 2, a.getString(R.string.contact_clear_user_messages));
        // Clearing u2's messages leaves only u3's row.
        waitFor(() -> adapter(a).getItemCount() == 1);
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        ((BaseMessageHolder) rv.findViewHolderForAdapterPosition(0)).avatarView.performClick();
        Intent detail = next(a);
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the remaining avatar opens the contact screen for u3.
        assertEquals("u3", detail.getStringExtra("userId"));
        adapter(a).getData().clear();
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent());
        // The list is emptied by hand first, so its refilling shows that the RESULT_OK from the
        // contact screen reloads history.
        waitFor(() -> adapter(a).getItemCount() > 0);
    }

    @Test
    public void systemMessagesRenameTheGroupAndRemovalClosesIt() throws Exception {
        team(2);
        ImRoutes im = server.get(ImRoutes.class);
        say("u2", "b1", 0, "{\"content\":\"x\"}");
        GroupChatActivity a = open("g1");
        waitFor(() -> adapter(a).getItemCount() == 1); // history is in
        im.system("g1", 100, 210, Map.of("content", "Renamed"));
        // The 210 system message renames the title and keeps the count, and adds no row here.
        waitFor(() -> title(a).equals("Renamed(3)"));
        assertEquals(1, adapter(a).getItemCount());
        im.system("g1", 100, 205, Map.of("content", ""));
        // The 205 system message closes the screen.
        waitFor(a::isFinishing);
    }

    @Test
    public void membersMaySendOnlySoFast() {
        team(0);
        GroupChatActivity a = open("g1");
        EditText input = a.findViewById(R.id.bottom_input_edt);
        input.setText("one");
        a.findViewById(R.id.bottom_send_iv).performClick();
        input.setText("two");
        a.findViewById(R.id.bottom_send_iv).performClick();
        // A second send right after the first is refused with the too-fast toast, so the server
        // receives one message.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.chat_send_msg_too_fast)));
        waitFor(() -> server.get(ImRoutes.class).messages().size() == 1);
    }

    @Test
    public void applyListShowsBothTabsWithTheSelectedOneBold() {
        server.get(ChatRoutes.class).addApply("u1", "g1", "Team", "u2", false);
        server.get(ChatRoutes.class).addApply("u1", "g1", "Team", "u3", true);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GroupApplyListActivity.launchWithGroupId(launcher, "g1");
        GroupApplyListActivity a = Robolectric.buildActivity(GroupApplyListActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(R.id.group_aid_tab);
        String[] titles = a.getResources().getStringArray(R.array.group_aid_tab);
        assertEquals(titles[1], tabs.getTabAt(1).getText().toString());
        // Tab titles are Spanned text; selecting tab 1 gives its title a bold StyleSpan at the
        // start.
        assertTrue(tabs.getTabAt(0).getText() instanceof android.text.Spanned);
        tabs.getTabAt(1).select();
        android.text.style.StyleSpan[] bold = ((android.text.Spanned) tabs.getTabAt(1).getText()).getSpans(0, 1, android.text.style.StyleSpan.class);
        assertEquals(android.graphics.Typeface.BOLD, bold[0].getStyle());
        // The apply rows are shown as applicant, arrow, group.
        waitFor(() -> clickText(a.getWindow().getDecorView(), "Carol \u2192 Team") != null);
    }

    @Test
    public void noticeMessageOpensTheNoticeWhoseEditIsSavedOrToastsWhenDeleted() throws Exception {
        team(1);
        ChatRoutes chat = server.get(ChatRoutes.class);
        String id = chat.addNotice("g1", "", "meet at 5");
        for (String n : new String[]{id, "N99"})
            say("u2", n, 16, "{\"noticeId\":\"" + n + "\",\"content\":\"meet at 5\"}");
        GroupChatActivity a = open("g1");
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> adapter(a).getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);
        ((MessageRowHolder) rv.findViewHolderForAdapterPosition(1)).bubble.performClick();
        // Row 1 is the "N99" message; tapping it toasts that the notice was deleted.
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.group_notice_deleted)));
        ((MessageRowHolder) rv.findViewHolderForAdapterPosition(0)).bubble.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent details = next(a);
        // Row 0 opens the details screen for the notice that exists.
        assertEquals(id, details.getStringExtra("noticeId"));
        GroupNoticeDetailsActivity d = Robolectric.buildActivity(GroupNoticeDetailsActivity.class, details).setup().get();
        EditText text = d.findViewById(R.id.cp_input);
        waitFor(() -> text.getText().toString().equals("meet at 5"));
        text.setText("meet at 6");
        d.findViewById(R.id.cp_confirm).performClick();
        waitFor(d::isFinishing);
        // The saved edit becomes the newest unread notice for u3.
        assertEquals("meet at 6", chat.newestUnread("g1", "u3").get("content"));
    }

    /**
     * Builds a bare message with the sender's role and a send time `age` milliseconds before now,
     * for the recall checks.
     */
    private static MessageModel msg(boolean mine, int senderRole, long age) {
        MessageModel m = new MessageModel();
        m.setMeSend(mine);
        m.setGroupMemberRole(senderRole);
        m.setMsgTime(System.currentTimeMillis() - age);
        return m;
    }

    @Test
    public void recallRightsByRoleAndTheActivityScoreLabel() {
        ImRoutes.Group g = team(0);
        server.bootConfig.put("groupMangerMessageRecallTime", 1); // managers recall members at any time; others within 120 s
        server.levels.addAll(List.of(Map.of("minValue", 100, "name", "Gold"), Map.of("minValue", 10, "name", "Silver")));
        signIn();
        GroupChatActivity member = open("g1");
        assertTrue(member.canWithdrawMessage(msg(true, 0, 90_000), true));
        assertFalse(member.canWithdrawMessage(msg(true, 0, 150_000), true));
        // A member can recall their own message at 90 s but not at 150 s, and cannot recall anyone
        // else's.
        assertFalse(member.canWithdrawMessage(msg(false, 0, 0), true));
        assertFalse(member.isManager());
        g.members.put("u1", 1);
        g.activeEnabled = true;
        g.scores.put("u1", 42L);
        GroupChatActivity admin = open("g1");
        assertTrue(admin.isManager());
        // As a manager, u1 can recall its own 999,999 ms old message and a member's message, but
        // not a role 2 sender's, and nothing when the second argument is false.
        assertTrue(admin.canWithdrawMessage(msg(true, 1, 999_999), true));
        assertTrue(admin.canWithdrawMessage(msg(false, 0, 0), true));
        assertFalse(admin.canWithdrawMessage(msg(false, 2, 0), true));
        assertFalse(admin.canWithdrawMessage(msg(true, 1, 0), false));
        ((EditText) admin.findViewById(R.id.bottom_input_edt)).setText("score");
        admin.findViewById(R.id.bottom_send_iv).performClick();
        RecyclerView rv = admin.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        TextView label = ((BaseMessageHolder) rv.findViewHolderForAdapterPosition(0)).roleView;
        // Levels are Gold from 100 and Silver from 10; a score of 42 is at least 10 but below 100,
        // so the label reads Silver followed by the admin text.
        assertEquals("Silver " + admin.getString(R.string.contact_group_admin), label.getText().toString());
        label.performClick();
        Intent score = next(admin);
        assertEquals(GroupActiveConfigActivity.class.getName(), score.getComponent().getClassName());
        // Tapping the label opens the activity config screen with u1's score of 42.
        assertEquals(42L, score.getLongExtra("activityScore", 0));
    }

    @Test
    public void removalNoticeDropsTheRemovedMembersRows() throws Exception {
        team(2);
        say("u2", "b1", 0, "{\"content\":\"x\"}");
        say("u3", "c1", 0, "{\"content\":\"y\"}");
        GroupChatActivity a = open("g1");
        waitFor(() -> adapter(a).getItemCount() == 2);
        server.get(ImRoutes.class).system("g1", 100, 2044, Map.of("userList", List.of(Map.of("userUid", "u3"))));
        // The 2044 system message lists u3, so u3's row goes and u2's stays.
        waitFor(() -> adapter(a).getItemCount() == 1);
        assertEquals("u2", adapter(a).getMessageAt(0).getSenderId());
    }

    @Test
    public void aGroupReloadKeepsItsNoticesOn() {
        team(0).groupInformStatus = true;
        ImRoutes im = server.get(ImRoutes.class);
        GroupChatActivity a = open("g1");
        Object loaded = a.groupEntity;
        im.system("g1", 100, 219, Map.of("content", ""));
        // The 219 message both reloads the group, replacing groupEntity, and adds a row.
        waitFor(() -> adapter(a).getItemCount() == 1 && a.groupEntity != loaded);
        im.system("g1", 100, 210, Map.of("content", "Renamed"));
        // With groupInformStatus on, the rename after the reload also adds a row, unlike in the
        // rename test.
        waitFor(() -> adapter(a).getItemCount() == 2);
    }

    @Test
    public void clearingAMembersMessagesInOneGroupLeavesAnotherGroupsChat() throws Exception {
        team(0);
        server.get(ImRoutes.class).addGroup("g2", "Other", "u2", "u1", "u3");
        post("u3", "im/msg/send", Map.of("chatId", "g2", "chatType", 1, "clientSeq", "c1", "messageType", 0, "content", "{\"content\":\"y\"}"));
        GroupChatActivity a = open("g2");
        waitFor(() -> adapter(a).getItemCount() == 1);
        // Clears u3's messages in g1 only; u3's message in g2 must stay on screen.
        post("u2", "group/member/history/delete", Map.of("groupId", "g1", "memberIds", List.of("u3")));
        post("u2", "im/msg/send", Map.of("chatId", "g2", "chatType", 1, "clientSeq", "b1", "messageType", 0, "content", "{\"content\":\"x\"}"));
        waitFor(() -> adapter(a).getItemCount() == 2); // the clear's push came before this message
    }

    @Test
    public void theMembersPickedForAGroupCallAreInvitedToIt() {
        team(0);
        GroupChatActivity a = open("g1");
        View video = a.findViewById(R.id.bottom_menu_video_iv);
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        video.performClick();
        ContactRemoveActivity pick = Robolectric.buildActivity(ContactRemoveActivity.class, next(a)).setup().get();
        RecyclerView rows = pick.findViewById(R.id.cp_rv);
        // The picker lists the two other members, u2 and u3.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        clickInRow(rows, 0, 0);
        clickInRow(rows, 1, 0);
        pick.findViewById(R.id.cp_confirm).performClick();
        // Ticking both and confirming invites exactly u2 and u3 to g1's call.
        assertEquals(java.util.Set.of("u2", "u3"), CallEngine.get().call("g1").invited);
    }
}
