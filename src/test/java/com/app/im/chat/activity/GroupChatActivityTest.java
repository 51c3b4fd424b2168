package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.ChatRoutes;
import imserver.ImRoutes;

/** The group chat g1 "Team": u1 (Alice, on screen) with u2 (Bob) and u3 (Carol). */
public class GroupChatActivityTest extends ServerTestBase {
    private Activity launcher;

    @After
    public void disconnect() {
        OIM.getInstance().disconnect();
    }

    private ImRoutes.Group team(int myRole) {
        ImRoutes.Group g = server.get(ImRoutes.class).addGroup("g1", "Team", "u2", "u1", "u3");
        g.members.put("u1", myRole);
        return g;
    }

    private GroupChatActivity open(String chatId) {
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GroupChatActivity.start(launcher, chatId, "Team", "");
        ActivityController<GroupChatActivity> c = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        GroupChatActivity a = c.get();
        waitFor(() -> a.groupEntity != null || a.isFinishing());
        return a;
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString();
    }

    private Intent next(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void headerShowsNameAndCountAndClosesWhenRemovedOrShowsTipWhenBanned() {
        ImRoutes.Group g = team(2);
        GroupChatActivity a = open("g1");
        waitFor(() -> title(a).equals("Team(3)"));
        g.members.remove("u1");
        GroupChatActivity removed = open("g1");
        assertTrue(removed.isFinishing());
        g.members.put("u1", 0);
        g.banned = true;
        GroupChatActivity banned = open("g1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(banned.isFinishing());
    }

    @Test
    public void noticeBannerShowsNewestUnreadAndCloseMarksItRead() {
        team(0);
        ChatRoutes chat = server.get(ChatRoutes.class);
        chat.addNotice("g1", "", "old");
        String newest = chat.addNotice("g1", "", "meet at 5");
        GroupChatActivity a = open("g1");
        waitFor(() -> a.findViewById(R.id.area_group_notice).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) a.findViewById(R.id.tv_group_notice)).getText().toString().contains("meet at 5"));
        a.findViewById(R.id.area_group_notice).performClick();
        assertEquals(GroupNoticeListActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.bt_group_notice_close).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.area_group_notice).getVisibility());
        waitFor(() -> chat.noticeRead(newest, "u1"));
        GroupChatActivity again = open("g1");
        assertEquals(View.GONE, again.findViewById(R.id.area_group_notice).getVisibility());
    }

    @Test
    public void settingsClearHistoryEmptiesTheChat() throws Exception {
        team(0);
        post("u2", "im/msg/send", Map.of("chatId", "g1", "chatType", 1, "clientSeq", "b1", "messageType", 0,
                "content", "{\"content\":\"hi all\"}"));
        GroupChatActivity a = open("g1");
        waitFor(() -> adapter(a).getItemCount() == 1);
        a.findViewById(R.id.iv_chat_setting).performClick();
        Intent settings = next(a);
        assertEquals(GroupChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        GroupChatSettingActivity s = Robolectric.buildActivity(GroupChatSettingActivity.class, settings).setup().get();
        s.findViewById(R.id.cp_confirm).performClick();
        waitFor(s::isFinishing);
        shadowOf(a).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        waitFor(() -> adapter(a).getItemCount() == 0);
    }
}
