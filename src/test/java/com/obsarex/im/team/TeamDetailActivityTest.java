/*
 * Runs TeamDetailActivity under Robolectric against the test server from ServerTestBase. Each test
 * first sets up teams through post() or TeamRoutes, then opens the screen with open(). It polls
 * with waitFor until the asynchronous results show up (the loaded text, the QR drawable, a toast),
 * and only then asserts on the binding's views and on the server's TeamRoutes state. Server setup
 * must come before open(), because setup() already sends the info request.
 */
package com.obsarex.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.obsarex.im.R;
import cn.obsarex.im.ServerTestBase;
import imserver.TeamRoutes;

public class TeamDetailActivityTest extends ServerTestBase {

    /**
     * setup() runs the activity through create, start and resume, so the info request is already
     * on its way when this returns; "1" is the id the server gives the first team created in a
     * test, as the team("1") checks below show.
     */
    private TeamDetailActivity open(String teamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("teamId", teamId);
        return Robolectric.buildActivity(TeamDetailActivity.class, intent).setup().get();
    }

    /**
     * Assumes something was copied: getPrimaryClip() is null on an empty clipboard, so the empty
     * case is checked with hasPrimaryClip() instead.
     */
    private static String clip(Activity a) {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copyLinkBeforeTheInfoHasLoadedCopiesNothing() throws Exception {
        // Called before open() so that the very first info request fails; the toast waited for
        // next is taken as the sign that it ended.
        unreachable();
        TeamDetailActivity a = open("1");
        waitFor(() -> ShadowToast.shownToastCount() > 0); // the info request failed
        // With no info loaded there is no link, so the click must leave the clipboard empty rather
        // than copy a blank or stale value.
        a.mBinding.teamDetailsDownloadLinksCopyIv.performClick();
        assertFalse(((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void detailsQrRenameTopCopySaveAndMembers() throws Exception {
        // u1 owns the team; u2 joins now and u3 joins with a timestamp 86,400,000 ms (24 h) back,
        // so today = 1 (u2), yesterday = 1 (u3) and total = 2, which leaves the owner out of the
        // count.
        post("u1", "team/create", Map.of("teamName", "Alpha", "inviteCode", "ALPHA1"));
        post("u2", "team/join", Map.of("inviteCode", "ALPHA1"));
        server.get(TeamRoutes.class).join("ALPHA1", "u3", System.currentTimeMillis() - 86_400_000L);

        TeamDetailActivity a = open("1");
        // The QR drawable is set only after the info has arrived and been encoded, so it is the
        // last thing to wait for.
        waitFor(() -> a.mBinding.teamDetailsQrcodeIv.getDrawable() != null);
        assertEquals("Alpha", a.mBinding.teamDetailsNameTv.getText().toString());
        assertEquals("2", a.mBinding.teamDetailsTotalTv.getText().toString());
        assertEquals("1", a.mBinding.teamDetailsTodayTv.getText().toString());
        assertEquals("1", a.mBinding.teamDetailsYesterdayTv.getText().toString());
        assertEquals("ALPHA1", a.mBinding.teamDetailsInviteCodeTv.getText().toString());

        // Reads the bitmap's pixels and decodes them with ZXing, so the check covers what the code
        // actually encodes and not just the text view.
        Bitmap qr = ((BitmapDrawable) a.mBinding.teamDetailsQrcodeIv.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(a.mBinding.teamDetailsDownloadLinksTv.getText().toString(), link);
        // Only the start (server address, page and invite code) and the end are pinned; the
        // server= value in the middle is left open.
        assertTrue(link, link.startsWith(server.getAddress() + "register.html?code=ALPHA1&server=") && link.endsWith("&userName=Alice"));

        // The confirm click sends the rename; the test waits for the title to change and then
        // checks that the server stored it too.
        a.mBinding.teamDetailsEditNameIv.performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.change_team_name_edt)).setText("Beta");
        rename.findViewById(R.id.change_team_name_confirm_tv).performClick();
        waitFor(() -> "Beta".equals(a.mBinding.teamDetailsNameTv.getText().toString()));
        assertEquals("Beta", server.get(TeamRoutes.class).team("1").teamName);

        a.mBinding.teamDetailsSetTopTv.performClick();
        waitFor(() -> a.getString(R.string.team_set_top_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.get(TeamRoutes.class).team("1").top);

        // Copying is synchronous, so the clipboard is read right away without waitFor.
        a.mBinding.teamDetailsInviteCodeCopyIv.performClick();
        assertEquals("ALPHA1", clip(a));
        a.mBinding.teamDetailsDownloadLinksCopyIv.performClick();
        assertEquals(link, clip(a));

        // The long press opens a menu dialog; its RecyclerView lays out its single row
        // asynchronously, so the click waits for that row to exist.
        a.mBinding.teamDetailsQrcodeIv.performLongClick();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        waitFor(() -> menu.getChildCount() == 1);
        menu.getChildAt(0).performClick();
        waitFor(() -> a.getString(R.string.group_qr_save_success).equals(ShadowToast.getTextOfLatestToast()));

        // The member list is opened for a result; u2 is kicked on the server before RESULT_OK is
        // delivered, so the reload it triggers must show total 1.
        a.mBinding.peopleLayout.performClick();
        Intent members = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TeamMemberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("1", members.getStringExtra("teamId"));
        post("u1", "team/kickout", Map.of("teamId", "1", "userUid", "u2"));
        shadowOf(a).receiveResult(members, Activity.RESULT_OK, new Intent());
        waitFor(() -> "1".equals(a.mBinding.teamDetailsTotalTv.getText().toString()));

        // Back must report RESULT_OK so that the opener (the team list) reloads.
        a.mBinding.ivLeftBack.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void failedRequestToastsTheServersMessage() throws Exception {
        // u2 owns this team, so the app's set-top request is refused; the toast must show the
        // server's own message text, and top stays 0.
        post("u2", "team/create", Map.of("teamName", "Theirs", "inviteCode", "THEIRS"));
        TeamDetailActivity a = open("1");
        waitFor(() -> "Theirs".equals(a.mBinding.teamDetailsNameTv.getText().toString()));
        a.mBinding.teamDetailsSetTopTv.performClick();
        waitFor(() -> "not the team's owner".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.get(TeamRoutes.class).team("1").top);
    }

    @Test
    public void emptyNameIsRefusedAndNotSent() throws Exception {
        post("u1", "team/create", Map.of("teamName", "Alpha", "inviteCode", "ALPHA1"));
        TeamDetailActivity a = open("1");
        waitFor(() -> "Alpha".equals(a.mBinding.teamDetailsNameTv.getText().toString()));
        a.mBinding.teamDetailsEditNameIv.performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.change_team_name_edt)).setText("  ");
        rename.findViewById(R.id.change_team_name_confirm_tv).performClick();
        assertEquals(a.getString(R.string.team_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        assertEquals("Alpha", server.get(TeamRoutes.class).team("1").teamName);
    }
}
