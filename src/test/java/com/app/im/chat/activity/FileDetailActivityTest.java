/*
 * Exercises the file detail screens against the test server's file routes. It covers a download
 * with pause and resume, opening the file through a view intent, forwarding it, a file inside a
 * merged forward, decrypting a .xor download, the common (non-message) file screen and a queued
 * download. Helpers put bytes on the server (serve), deliver a file message from u2 to u1
 * (receive, receiveFile) and open the screen either directly by msgFp (detail) or by tapping the
 * first row of u2's chat. Download state is read from the button label and the activities' public
 * downloaded flags.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obsarex.im.chat.R;
import com.obsarex.jimsdk.utils.XORCipherUtil;
import com.owen.im.OIM;
import com.owen.im.internal.cache.storage.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;
import java.lang.reflect.Field;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;

/** A received file: its detail screen downloads it (Aria) from the server stand-in and opens it. */
public class FileDetailActivityTest extends ServerTestBase {
    /**
     * Every activity is built on this application, and FileProvider checks and cache paths resolve
     * against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 200,000 bytes filled in setUp with a repeating non-zero pattern, so a downloaded copy can be
     * compared byte for byte with what was served.
     */
    private final byte[] data = new byte[200_000];

    @Before
    public void setUp() throws Exception {
        // Reaches FileProvider's static sCache by reflection, because it is private and outlives
        // each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear(); // FileProvider keeps the roots of an earlier test's folders
        // The cast wraps each value into a byte; for example, i = 40 gives 280, which is stored as
        // 24.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
    }


    /** Puts the bytes on the server stand-in; their download address. */
    private String serve(String key, byte[] bytes) throws Exception {
        BaseRoutes files = server.get(BaseRoutes.class);
        // The server serves files from other threads, so writes to its map are made under the
        // map's own lock.
        synchronized (files.files) { files.files.put(key, bytes); }
        // Returns the address the server's download route uses for this key; tests embed it in the
        // file message JSON.
        return files.downloads.url(key);
    }

    private static String button(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_download_progress)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click debounce
        a.findViewById(id).performClick();
    }

    private static String file(String name, String url, int size) {
        // Builds the file JSON by plain concatenation, so names and addresses must not contain
        // quotes or backslashes.
        return "{\"fileName\":\"" + name + "\",\"size\":" + size + ",\"url\":\"" + url + "\"}";
    }

    private void receiveFile(String seq, String name, String url, int size) throws Exception {
        // Type 5 is the message type these tests use for a file.
        receive(seq, 5, file(name, url, size));
    }

    private void receive(String seq, int type, String content) throws Exception {
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", seq, "messageType", type, "content", content));
        // Waits until the client has stored the message, so that the detail screen can find it by
        // its fp.
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", seq) != null);
        File dir = new File(StorageUtil.root(), "chat/u2/recv");
        dir.mkdirs();
        // Makes a StatFs on u2's receive folder report 100,000 blocks with 50,000 free and
        // available, instead of Robolectric's defaults.
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
    }

    private FileDetailActivity detail(String msgFp) {
        // The screen looks the message up by the pair chatId and msgFp; an unknown fp closes it,
        // as the encrypted test shows.
        Intent in = new Intent(app, FileDetailActivity.class).putExtra("chatId", "u2").putExtra("msgFp", msgFp);
        return Robolectric.buildActivity(FileDetailActivity.class, in).setup().get();
    }

    /** Opens the chat with Bob, taps its first message; the screen that tap starts. */
    private static Intent tapFirstRowOfBobsChat() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView rv = chat.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // Taps the bubble of row 0; for a file message this starts FileDetailActivity, and for a
        // merged forward it starts ForwardDetailActivity.
        clickInRow(rv, 0, R.id.ll_bubble_chatui);
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void downloadsPausesResumesAndOpensAReceivedFile() throws Exception {
        String url = serve("7/report.pdf", data);
        receiveFile("f1", "report.pdf", url, data.length);
        Intent opened = tapFirstRowOfBobsChat();
        // The tap passes along the message's fp, f1, which is the clientSeq it was sent with.
        assertEquals("f1", opened.getStringExtra("msgFp"));
        FileDetailActivity a = Robolectric.buildActivity(FileDetailActivity.class, opened).setup().get();
        assertEquals("report.pdf", ((TextView) a.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(a.getString(R.string.chat_file_detail_bt_download), button(a));

        // Slows every chunk by 100 ms so the percentage label can be seen and the pause lands
        // mid-transfer.
        server.get(BaseRoutes.class).downloads.chunkDelayMs = 100;
        tap(a, R.id.bt_download);
        // While downloading, the button shows a percentage.
        waitFor(() -> button(a).endsWith("%"));
        tap(a, R.id.bt_download); // pause
        waitFor(() -> a.getString(R.string.chat_file_detail_bt_continue).equals(button(a)));
        assertFalse(a.fileDownloaded);
        // The delay drops to zero before resuming, so the rest of the file arrives quickly.
        server.get(BaseRoutes.class).downloads.chunkDelayMs = 0;
        tap(a, R.id.bt_download); // resume
        waitFor(() -> a.fileDownloaded);
        // A finished download records its path in the message's content JSON under localPath; the
        // file there must equal the served bytes.
        String local = OIM.getInstance().getMessageManager().getMessageByFp("u2", "f1").contentJson().get("localPath").getAsString();
        assertArrayEquals(data, Files.readAllBytes(new File(local).toPath()));
        assertEquals(a.getString(R.string.chat_file_detail_bt_open), button(a));

        tap(a, R.id.bt_download); // open
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cn.obsarex.im.fileprovider", view.getData().getAuthority());
        // From here on, a start that no installed activity resolves fails, so the next tap on open
        // shows the no-supporting-app toast.
        shadowOf(app).checkActivities(true); // no app for it
        tap(a, R.id.bt_download);
        assertEquals(a.getString(R.string.chat_file_detail_error_no_support_app), ShadowToast.getTextOfLatestToast());

        tap(a, R.id.header_right_icon_iv); // more: forward
        // The more menu is a dialog; its row 1 is the forward entry, which starts the picker with
        // this message's fp.
        RecyclerView pop = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> pop.findViewHolderForAdapterPosition(1) != null);
        clickInRow(pop, 1, 0);
        Intent forward = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("f1", forward.getStringExtra("msgFp"));

        // a second visit finds the file on disk
        assertEquals(a.getString(R.string.chat_file_detail_bt_open), button(detail("f1")));
    }

    @Test
    public void aFileInsideAMergedForwardOpensAndDownloadsOutsideTheHistory() throws Exception {
        // The inner bean has its own clientSeq, i1, and its file JSON points at a separately
        // served copy of the data.
        String inner = new Gson().toJson(Map.of("clientSeq", "i1", "messageType", 5, "senderId", "u2", "chatId", "u1",
                "content", file("inner.pdf", serve("10/inner.pdf", data), data.length)));
        // Type 18 is the merged forward; msgBeans carries the inner message, and tapping the outer
        // row opens its contents.
        receive("m1", 18, "{\"title\":\"Bob's chat\",\"msgBeans\":[" + inner + "]}");
        ForwardDetailActivity forward = Robolectric.buildActivity(ForwardDetailActivity.class, tapFirstRowOfBobsChat()).setup().get();
        RecyclerView rows = forward.findViewById(R.id.rv);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        clickInRow(rows, 0, R.id.ll_bubble_chatui);
        FileDetailActivity a = Robolectric.buildActivity(FileDetailActivity.class, shadowOf(forward).getNextStartedActivity()).setup().get();
        assertEquals("inner.pdf", ((TextView) a.findViewById(R.id.tv_file_name)).getText().toString());
        tap(a, R.id.bt_download);
        waitFor(() -> a.fileDownloaded);
        AtomicReference<List<?>> files = new AtomicReference<>();
        // Asks OIM's message manager, through V with the type set {5}, about u2's chat; the
        // callback's list is carried to the polling thread by the AtomicReference.
        OIM.getInstance().getMessageManager().V("u2", 0, 0, new HashSet<>(List.of(5)), files::set);
        waitFor(() -> files.get() != null);
        assertTrue(files.get().isEmpty()); // not in the chat's history
    }

    @Test
    public void anEncryptedDownloadIsDecryptedAndUnknownIdsClose() throws Exception {
        File plain = new File(app.getCacheDir(), "secret.txt");
        Files.write(plain.toPath(), data);
        // decryptFile returns the path of the file it wrote; those bytes are what the server hands
        // out as the encrypted download.
        byte[] encrypted = Files.readAllBytes(new File(XORCipherUtil.decryptFile(plain.getPath())).toPath()); // XOR both ways
        receiveFile("f2", "secret.txt.xor", serve("8/secret.txt.xor", encrypted), encrypted.length);
        FileDetailActivity a = detail("f2");
        tap(a, R.id.bt_download);
        // Waits until localPath is set and no longer ends in .xor, that is, until the message
        // points at the decrypted copy rather than the raw download.
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", "f2").contentJson().has("localPath")
                && !OIM.getInstance().getMessageManager().getMessageByFp("u2", "f2").contentJson().get("localPath").getAsString().endsWith(".xor"));
        String local = OIM.getInstance().getMessageManager().getMessageByFp("u2", "f2").contentJson().get("localPath").getAsString();
        assertArrayEquals(data, Files.readAllBytes(new File(local).toPath()));

        // No message has the fp "nope", so during setup the screen toasts and finishes.
        FileDetailActivity unknown = detail("nope");
        assertEquals(app.getString(R.string.chat_file_detail_error_no_such_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void commonFileDetailDownloadsAndOpensTheLocalCopyOnALaterVisit() throws Exception {
        String url = serve("9/plan.docx", data);
        // Registers StatFs figures on the parent folder of the path StorageUtil.b gives for this
        // address with "x".
        File dir = new File(StorageUtil.b("x", url)).getParentFile();
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFileDetailActivity.start(launcher, "plan.docx", url, data.length);
        CommonFileDetailActivity a = Robolectric.buildActivity(CommonFileDetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        tap(a, R.id.bt_download);
        // This screen exposes its own downloaded flag, which turns true once the file is stored.
        waitFor(() -> a.downloaded);
        assertEquals(a.getString(R.string.chat_file_detail_bt_open), button(a));

        CommonFileDetailActivity.start(launcher, "plan.docx", url, data.length);
        CommonFileDetailActivity again = Robolectric.buildActivity(CommonFileDetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // A new screen for the same address finds the stored file during setup, so it is already
        // downloaded without a tap.
        assertTrue(again.downloaded);
        tap(again, R.id.bt_download);
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("plan.docx")); // the local copy, not the remote path
        assertFalse(view.getData().toString().contains("127.0.0.1"));

        // The collect variant shows the name with a "collect_" prefix and keeps its own key and
        // local file, so the plain download above does not count for it.
        CommonFileDetailActivity.startCollect(launcher, "plan.docx", url, data.length, true);
        CommonFileDetailActivity collect = Robolectric.buildActivity(CommonFileDetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertFalse(collect.downloaded); // a saved copy has its own key and file
        assertEquals("collect_plan.docx", ((TextView) collect.findViewById(R.id.tv_file_name)).getText().toString());
    }

    @Test
    public void aQueuedDownloadKeepsItsPlaceWhenItsScreenOpensAgain() throws Exception {
        server.get(BaseRoutes.class).downloads.chunkDelayMs = 100;
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        String url = null;
        for (String name : List.of("a.docx", "b.docx", "c.docx")) { // Aria runs two at a time: c waits
            url = serve("11/" + name, data);
            ShadowStatFs.registerStats(new File(StorageUtil.b("x", url)).getParentFile(), 100_000, 50_000, 50_000);
            CommonFileDetailActivity.start(launcher, name, url, data.length);
            // Each pass opens a new screen and taps download, so three downloads are started while
            // chunks are slowed.
            tap(Robolectric.buildActivity(CommonFileDetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get(), R.id.bt_download);
        }
        CommonFileDetailActivity.start(launcher, "c.docx", url, data.length);
        // Reopening the screen for c builds a new activity while c is still queued; with the delay
        // back to zero, the queued task must still finish and flip this new screen's flag.
        CommonFileDetailActivity again = Robolectric.buildActivity(CommonFileDetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        server.get(BaseRoutes.class).downloads.chunkDelayMs = 0;
        waitFor(() -> again.downloaded);
    }
}
