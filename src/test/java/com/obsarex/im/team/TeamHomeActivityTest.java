/*
 * Checks the team home screen against the test server: the today, yesterday and month join
 * counters, the 10-row pages with load-more and pull-to-refresh, copying an invite code, and the
 * screens it opens. The state is built on the server first, and the activity is created
 * afterwards.
 */
package com.obsarex.im.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obsarex.base.http.model.TeamInfoModel;
import com.obsarex.base.utils.SpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import cn.obsarex.im.R;
import cn.obsarex.im.ServerTestBase;
import imserver.TeamRoutes;

public class TeamHomeActivityTest extends ServerTestBase {

    @Test
    public void countersPagesCopyCreateAndOpen() throws Exception {
        // Twelve teams T1..T12 give a first page of 10 and a second page of 2; u2's team "Other"
        // never appears in the list.
        for (int i = 1; i <= 12; i++) post("u1", "team/create", Map.of("teamName", "T" + i, "inviteCode", "CODE" + i));
        post("u2", "team/create", Map.of("teamName", "Other", "inviteCode", "OTHER1"));
        // Joins: u2 to CODE1 and u3 to CODE2 today (today = 2), and u3 to CODE3 24 h back
        // (yesterday = 1). The month counter is 3, or 2 when yesterday falls in the previous
        // month, e.g. on the 1st.
        post("u2", "team/join", Map.of("inviteCode", "CODE1"));
        post("u3", "team/join", Map.of("inviteCode", "CODE2"));
        long yesterday = System.currentTimeMillis() - 86_400_000L;
        server.get(TeamRoutes.class).join("CODE3", "u3", yesterday);
        boolean sameMonth = LocalDate.now(ZoneId.systemDefault()).minusDays(1).getMonth() == LocalDate.now(ZoneId.systemDefault()).getMonth();

        TeamHomeActivity a = Robolectric.buildActivity(TeamHomeActivity.class).setup().get();
        // Also waits for a non-zero counter, so the counters are not read while they still show
        // their initial "0". The list is newest first, so T12 is row 0.
        waitFor(() -> a.adapter.getData().size() == 10 && !"0".equals(a.mBinding.teamTodayTv.getText().toString()));
        assertEquals("2", a.mBinding.teamTodayTv.getText().toString());
        assertEquals("1", a.mBinding.teamYestodayTv.getText().toString());
        assertEquals(sameMonth ? "3" : "2", a.mBinding.teamMonthTv.getText().toString());
        assertEquals("T12", a.adapter.getItem(0).getTeamName());

        // The footer is the refresh layout's third child, and its text shows the load-more state.
        TextView footer = (TextView) a.mBinding.refreshLayout.getChildAt(2);
        unreachable();
        // A negative drag pulls up to load more; the first attempt fails, and the footer must
        // return to its idle text.
        drag(a.mBinding.refreshLayout, -400);
        waitFor(() -> "Pull up to load more".equals(footer.getText().toString())); // the failed load ends
        // Restoring the server address and pulling again must ask for the same second page, giving
        // 12 rows with T1 last and the "No more data" footer.
        SpManager.getInstance().setServer(server.getAddress());
        drag(a.mBinding.refreshLayout, -400); // and asks for the same page again
        waitFor(() -> a.adapter.getData().size() == 12);
        assertEquals("T1", a.adapter.getItem(11).getTeamName());
        waitFor(() -> "No more data".equals(footer.getText().toString()));

        post("u1", "team/create", Map.of("teamName", "T13", "inviteCode", "CODE13"));
        // Pulling down refreshes from page one: the list drops back to 10 rows, with the new T13
        // on top.
        drag(a.mBinding.refreshLayout, 400);
        waitFor(() -> a.adapter.getData().size() == 10 && "T13".equals(a.adapter.getItem(0).getTeamName()));

        // Row 1 is T12, just below T13, so its copy button must copy CODE12.
        clickInRow(a.mBinding.teamRv, 1, R.id.item_team_invite_copy_iv);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE12", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        a.mBinding.fragmentTeamCreateTv.performClick();
        Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CreateTeamActivity.class.getName(), create.getComponent().getClassName());
        // T14 is created on the server before RESULT_OK is delivered, so the refresh after the
        // create screen returns must put it at row 0.
        post("u1", "team/create", Map.of("teamName", "T14", "inviteCode", "CODE14"));
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent());
        waitFor(() -> "T14".equals(a.adapter.getItem(0).getTeamName()));

        clickInRow(a.mBinding.teamRv, 2, 0);
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        // The detail screen opened from row 2 must get that row's teamId.
        TeamInfoModel row = a.adapter.getItem(2);
        assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(row.getTeamId(), detail.getStringExtra("teamId"));
    }
}
