/*
 * Checks the team member list: the 12 members who join after the owner fill a first page of 10, a
 * failed load-more is retried for the same page, and a kick-out that the user confirms removes the
 * member both from the list and from the server.
 */
package com.obsarex.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obsarex.base.utils.SpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.obsarex.im.R;
import cn.obsarex.im.ServerTestBase;
import imserver.TeamRoutes;

public class TeamMemberListActivityTest extends ServerTestBase {

    @Test
    public void pagesAndKickOutAfterConfirm() throws Exception {
        post("u1", "team/create", Map.of("teamName", "Alpha", "inviteCode", "ALPHA1"));
        // Each member is first added as a server user with server.addUser and then joins with the
        // invite code, in order m1..m12.
        for (int i = 1; i <= 12; i++) {
            server.addUser("m" + i, "Member " + i, "", "member");
            post("m" + i, "team/join", Map.of("inviteCode", "ALPHA1"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamMemberListActivity.class).putExtra("teamId", "1");
        TeamMemberListActivity a = Robolectric.buildActivity(TeamMemberListActivity.class, intent).setup().get();
        waitFor(() -> a.adapter.getData().size() == 10);
        TextView footer = (TextView) a.mBinding.refreshLayout.getChildAt(2);
        // Same pattern as on the home screen: the load-more fails, the footer goes back to idle,
        // and after setServer the retry fetches the remaining 2 rows.
        unreachable();
        drag(a.mBinding.refreshLayout, -400);
        waitFor(() -> "Pull up to load more".equals(footer.getText().toString())); // the failed load ends
        SpManager.getInstance().setServer(server.getAddress());
        drag(a.mBinding.refreshLayout, -400); // and asks for the same page again
        waitFor(() -> a.adapter.getData().size() == 12);
        waitFor(() -> "No more data".equals(footer.getText().toString()));

        // Row 0 is m1; kicking out shows a confirmation with the kick-out tip, and the request is
        // sent only after confirm is clicked.
        clickInRow(a.mBinding.teamRv, 0, R.id.team_member_kickout_tv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.team_kick_out_tips), ((TextView) confirm.findViewById(R.id.pop_primary_content_tv)).getText().toString());
        confirm.findViewById(R.id.pop_primary_confirm_tv).performClick();
        // After the kick-out the list reloads to 11 rows with m2 on top, and the server's member
        // list no longer holds m1.
        waitFor(() -> a.adapter.getData().size() == 11);
        assertEquals("m2", a.adapter.getItem(0).getUserUid());
        assertFalse(server.get(TeamRoutes.class).team("1").members.stream().anyMatch(m -> m.userUid.equals("m1")));

        // Back reports RESULT_OK so that the team detail screen reloads its counts.
        a.mBinding.ivLeftBack.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
