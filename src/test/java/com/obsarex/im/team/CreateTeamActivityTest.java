/*
 * Drives team creation as user u1 against the server held by ServerTestBase. The save button is
 * enabled only once both the name and the invite code are filled, and the random link fills a code
 * asynchronously. Saving a valid code creates the team and finishes with RESULT_OK. A code under
 * four characters is refused with a toast before any request is sent. A code already in use shows
 * a tip that clears as soon as the code is edited.
 */
package com.obsarex.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.obsarex.im.R;
import cn.obsarex.im.ServerTestBase;
import imserver.TeamRoutes;

public class CreateTeamActivityTest extends ServerTestBase {

    private CreateTeamActivity open() {
        return Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
    }

    @Test
    public void saveEnablesRandomFillsAndCreateReturnsOk() throws Exception {
        CreateTeamActivity a = open();
        assertFalse(a.mBinding.btSave.isEnabled());
        a.mBinding.createTeamNameEdt.setText("Sales");
        assertFalse(a.mBinding.btSave.isEnabled());

        a.mBinding.createTeamRandomTv.performClick();
        waitFor(() -> a.mBinding.createTeamCodeEdt.length() > 0);
        String first = a.mBinding.createTeamCodeEdt.getText().toString();
        assertTrue(a.mBinding.btSave.isEnabled());
        // Two seconds pass before the second tap so it is not dropped as a repeat and does request
        // a different code.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.mBinding.createTeamRandomTv.performClick();
        waitFor(() -> !first.equals(a.mBinding.createTeamCodeEdt.getText().toString()));

        a.mBinding.createTeamTopSwitch.setChecked(true);
        a.mBinding.btSave.performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // On a fresh server, the first team created gets id 1.
        TeamRoutes.Team team = server.get(TeamRoutes.class).team("1");
        assertEquals("Sales", team.teamName);
        assertEquals(a.mBinding.createTeamCodeEdt.getText().toString(), team.inviteCode);
        // The saved code is the second random one, which differs from the first.
        assertNotEquals(first, team.inviteCode);
        assertEquals(1, team.top);
        assertEquals("u1", team.ownerUid);
    }

    @Test
    public void codeUnderFourCharactersToastsAndSendsNothing() throws Exception {
        CreateTeamActivity a = open();
        a.mBinding.createTeamNameEdt.setText("Sales");
        a.mBinding.createTeamCodeEdt.setText("AB1");
        a.mBinding.btSave.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.team_create_code_length), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A team/list total of 0 shows that no create request reached the server; the total comes
        // back in the parsed map as a Double.
        assertEquals(0.0, (Double) ((Map<?, ?>) post("u1", "team/list", Map.of()).get("data")).get("total"), 0);
    }

    @Test
    public void takenCodeShowsTheTipUntilTheCodeChanges() throws Exception {
        // u2 takes TAKEN1 first and u1 then types it in lower case, so the tip appearing shows
        // that the taken check ignores case.
        post("u2", "team/create", Map.of("teamName", "Theirs", "inviteCode", "TAKEN1"));
        CreateTeamActivity a = open();
        a.mBinding.createTeamNameEdt.setText("Mine");
        a.mBinding.createTeamCodeEdt.setText("taken1");
        a.mBinding.btSave.performClick();
        waitFor(() -> a.mBinding.createTeamCodeTipsTv.getVisibility() == View.VISIBLE);
        assertFalse(a.isFinishing());
        a.mBinding.createTeamCodeEdt.setText("FREE12");
        // Editing the code hides the tip at once, without another save.
        assertEquals(View.GONE, a.mBinding.createTeamCodeTipsTv.getVisibility());
    }
}
