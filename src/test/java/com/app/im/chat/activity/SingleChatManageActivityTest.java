package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.activity.complain.ComplainActivity;
import com.obsarex.im.chat.R;
import com.obsarex.imsdk.contact.activity.ContactInviteNewActivity;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;

/** The settings of the chat with u2 (Bob) and of the file helper. */
public class SingleChatManageActivityTest extends ServerTestBase {

    private void receive(String clientSeq, int type, String content) throws Exception {
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", clientSeq, "messageType", type, "content", content));
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", clientSeq) != null);
    }

    private static SingleChatManageActivity manage(Intent intent) {
        SingleChatManageActivity m = Robolectric.buildActivity(SingleChatManageActivity.class, intent).setup().get();
        waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the switches answer after 500 ms
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> contactOnServer() throws Exception {
        return (Map<String, Object>) post("u1", "contact/friend/detail", Map.of("friendUserUid", "u2")).get("data");
    }

    @Test
    public void contactRowAndPinAndMuteSwitchesReachClientAndServerAndAFailureTurnsBack() throws Exception {
        SingleChatManageActivity m = manage(SingleChatManageActivity.createIntent(RuntimeEnvironment.getApplication(), "u2", "Bob", "", false));
        waitFor(() -> m.mBinding.tvRoleName.getVisibility() == View.VISIBLE);
        assertEquals("member", m.mBinding.tvRoleName.getText().toString());
        assertEquals("Bob", m.mBinding.chatManageNameTv.getText().toString());
        m.mBinding.singleTopSwitch.performClick();
        waitFor(() -> OIM.getInstance().b().l("u2") != null && OIM.getInstance().b().l("u2").getPinnedTime() > 0);
        m.mBinding.singleNoPromt.performClick();
        waitFor(() -> OIM.getInstance().b().l("u2").isDnd());
        assertEquals(1.0, contactOnServer().get("msgTop"));
        assertEquals(1.0, contactOnServer().get("msgNoPromt"));

        server.stop();
        m.mBinding.singleNoPromt.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && m.mBinding.singleNoPromt.isChecked());
        assertTrue(OIM.getInstance().b().l("u2").isDnd());
    }

    @Test
    public void withNoContactRowAFailedDetailStillClosesTheDialogAndBindsTheSwitches() {
        server.stop();
        SingleChatManageActivity m = manage(SingleChatManageActivity.createIntent(RuntimeEnvironment.getApplication(), "u9", "Dan", "", false));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        int shown = ShadowToast.shownToastCount();
        m.mBinding.singleNoPromt.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown && !m.mBinding.singleNoPromt.isChecked());
    }

    @Test
    public void deleteHistoryAfterConfirmEmptiesTheChat() throws Exception {
        receive("b1", 0, "{\"content\":\"hi\"}");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView rv = chat.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        chat.findViewById(R.id.iv_chat_setting).performClick();
        Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
        SingleChatManageActivity m = manage(settings);
        m.mBinding.chatDeleteHistoryTv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_primary_confirm_tv).performClick();
        waitFor(() -> m.getString(R.string.chat_manage_clear_success).equals(ShadowToast.getTextOfLatestToast()));
        m.finish();
        shadowOf(chat).receiveResult(settings, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(0, ((List<?>) post("u1", "im/msg/history", Map.of("chatId", "u2", "chatType", 0)).get("data")).size());
    }

    @Test
    public void inviteFromAChatWithNoMessagesTicksTheContactAndCreatesTheGroup() throws Exception {
        SingleChatManageActivity m = manage(SingleChatManageActivity.createIntent(RuntimeEnvironment.getApplication(), "u3", "Carol", "", false));
        m.mBinding.llChatManagerCreateGroup.performClick();
        ContactInviteNewActivity invite = Robolectric.buildActivity(ContactInviteNewActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        RecyclerView rv = invite.findViewById(R.id.cp_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals("\u2611 Carol", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cp_item_text)).getText().toString());
        invite.findViewById(R.id.cp_confirm).performClick();
        waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent group = shadowOf(invite).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
        Map<?, ?> info = (Map<?, ?>) post("u3", "im/group/info", Map.of("groupId", group.getStringExtra("chatId"))).get("data");
        assertEquals(2.0, info.get("memberCount"));
    }

    @Test
    public void inviteHistoryAndComplainOpenTheirScreensAndTheFileHelperHidesWhatDoesNotApply() throws Exception {
        receive("b1", 0, "{\"content\":\"hello there\"}");
        receive("b2", 5, "{\"fileName\":\"report.pdf\",\"size\":1536}");
        receive("b3", 10, "{\"content\":\"\u000bu1\u000b hello again\",\"atUsers\":[{\"uid\":\"u1\"}]}");
        SingleChatManageActivity m = manage(SingleChatManageActivity.createIntent(RuntimeEnvironment.getApplication(), "u2", "Bob", "", false));

        m.mBinding.llChatManagerCreateGroup.performClick();
        Intent invite = shadowOf(m).getNextStartedActivity();
        assertEquals(ContactInviteNewActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ContactInviteNewActivity.class, invite).setup().get().findViewById(R.id.cp_confirm).isEnabled());

        m.mBinding.chatHistoryTv.performClick();
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        RecyclerView texts = history.findViewById(R.id.cp_rv);
        ViewGroup root = (ViewGroup) texts.getParent();
        RecyclerView files = (RecyclerView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(1, files.getAdapter().getItemCount());
        ((EditText) history.findViewById(R.id.cp_input)).setText("hello");
        assertEquals(2, texts.getAdapter().getItemCount()); // the plain text and the @-message
        assertEquals(0, files.getAdapter().getItemCount());

        m.mBinding.chatComplaintTv.performClick();
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        complain.contentEdit.setText("spam");
        complain.submitButton.performClick();
        waitFor(() -> server.get(BaseRoutes.class).complaints.size() == 1);
        BaseRoutes.Entry c = server.get(BaseRoutes.class).complaints.get(0);
        assertEquals("u2", c.fields.get("targetId"));
        assertEquals("spam", c.fields.get("content"));

        SingleChatManageActivity f = manage(SingleChatManageActivity.createFileHelperIntent(RuntimeEnvironment.getApplication(), "u1", "File helper", "", false, true));
        assertEquals(View.GONE, f.mBinding.singleManageInfoLayout.getVisibility());
        assertEquals(View.GONE, f.mBinding.singleChatManagerNoPromtLayout.getVisibility());
        assertEquals(View.GONE, f.mBinding.chatComplaintTv.getVisibility());
        assertEquals(View.VISIBLE, f.mBinding.chatHistoryTv.getVisibility());
    }
}
