/*
 * Robolectric tests of voice messages, picture and video picking, file uploads and the file
 * selector, in u1's chat with u2, against the StubServer from ServerTestBase. A test opens the
 * chat through SingleChatActivity.start, drives the bottom bar and answers permission prompts
 * through UtilsTransActivity. It feeds picks either into PictureSelector's stored result callback
 * or back as activity results, then checks the adapter's rows next to the server's stored messages
 * and uploaded files. Media comes from zero-filled files the test writes, frames registered with
 * ShadowMediaMetadataRetriever, durations from ShadowMediaPlayer and the Videos provider.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.obsarex.base.audio.VoicePlayer;
import com.obsarex.base.message.AttachUploadManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.adapter.FileSelectorAdapter;
import com.obsarex.im.chat.view.ChatBottomBar;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.owen.im.OIM;
import com.owen.im.internal.cache.storage.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.obsarex.im.ServerTestBase;

import imserver.BaseRoutes;
import imserver.ImRoutes;

/** Voice, pictures and video, and their uploads, in a chat of u1 (on screen) with u2. */
public class ChatMediaTest extends ServerTestBase {
    /**
     * Set by open to the chat's lifecycle controller.
     */
    private ActivityController<SingleChatActivity> controller;

    @After
    public void cleanUp() {
        // VoicePlayer is a shared singleton, so playback is stopped after every test.
        VoicePlayer.getInstance().stop();
    }

    private SingleChatActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        // The chat is built from the Intent its own start helper produced on the launcher.
        controller = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        waitFor(() -> true);
        return controller.get();
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static MessageModel last(Activity a) {
        // This is the last row. Callers check the count first in the same condition, since an
        // empty list has no row.
        return adapter(a).getMessageAt(adapter(a).getItemCount() - 1);
    }

    private ImRoutes.Msg lastOnServer() {
        List<ImRoutes.Msg> all = server.get(ImRoutes.class).messages();
        // Null when the server holds no messages.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Writes size zero bytes, creating parent folders, and returns the file for chaining.
     */
    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private static void pass(long ms) {
        // Moves only Robolectric's clock; background threads get no extra real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (10, 10) inside the view; dispatchTouchEvent
        // routes the event as a real touch would.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Holds the record button for 1.5 s; the test plays the microphone by writing the file when asked. */
    private static void record(Activity a, boolean withFile) throws Exception {
        View button = ((ChatBottomBar) a.findViewById(R.id.chat_bottom_bar)).audioRecorderButton;
        touch(button, MotionEvent.ACTION_DOWN);
        // The button's private file field is read after ACTION_DOWN, so it must already name the
        // recording file by then.
        Field f = button.getClass().getDeclaredField("file");
        f.setAccessible(true);
        if (withFile) write((File) f.get(button), 2000);
        // The 1.5 s hold passes both on Robolectric's clock and in real time, so it counts
        // whichever clock the recorder reads.
        pass(1500);
        Thread.sleep(1500);
        touch(button, MotionEvent.ACTION_UP);
    }

    /** The user answers the app's permission request: the shadow grants what was asked when allowed. */
    private static void answerPermissionRequest(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        // The request is made from a UtilsTransActivity started on the application, so the test
        // waits for that start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity ask = Robolectric.buildActivity(UtilsTransActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(ask).getLastRequestedPermission();
        // Granting in the shadow first makes later permission checks pass. The result array then
        // says granted or denied for every permission asked.
        if (allow) shadowOf(app).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    @Test
    public void voiceIsRecordedSentPlayedAndStopped() throws Exception {
        // Every source the player opens reports 3000 ms, so Bob's voice below ends after 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        SingleChatActivity a = open();
        a.findViewById(R.id.bottom_send_audio).performClick();
        answerPermissionRequest(true);
        pass(300);
        record(a, false); // no file: nothing is sent
        pass(100);
        assertEquals(0, adapter(a).getItemCount());
        record(a, true);
        // A server id on the row means the send went through.
        waitFor(() -> adapter(a).getItemCount() == 1 && last(a).getsMsgId() != null);
        ImRoutes.Msg sent = lastOnServer();
        // Type 4 is the voice type, the same type Bob's voice uses below.
        assertEquals(4, sent.messageType);
        String url = new Gson().fromJson(sent.content, Map.class).get("url").toString();
        // The key in the server's files map is the url after files/, where indexOf plus 6 skips
        // the six characters of files/. Its 2000 bytes are the ones written as the recording.
        assertEquals(2000, server.get(BaseRoutes.class).files.get(url.substring(url.indexOf("files/") + 6)).length);

        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        clickInRow(rv, 0, R.id.ll_bubble_chatui);
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        // 1.1 s is under the 3 s duration, so the voice is still playing at the second tap.
        pass(1100);
        clickInRow(rv, 0, R.id.ll_bubble_chatui); // a second tap stops it
        assertFalse(VoicePlayer.getInstance().isPlaying());

        // Bob's voice: played to the end, it is marked listened
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "v1", "messageType", 4,
                "content", "{\"url\":\"" + url + "\",\"duration\":3}"));
        waitFor(() -> adapter(a).getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);
        // The label shows the duration of 3 from the content.
        assertEquals("▶ 3\"", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_info_chatui)).getText().toString());
        pass(600);
        clickInRow(rv, 1, R.id.ll_bubble_chatui);
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        // 3.1 s passes the 3000 ms end, so playback has finished.
        pass(3100);
        assertFalse(VoicePlayer.getInstance().isPlaying());
        assertTrue(((MsgVoiceContent) adapter(a).getMessageAt(1).getMessageTypeBaseModel()).isListened());
        // The stored copy, found by Bob's uid and clientSeq v1, has its play status set as well.
        assertEquals(1, OIM.getInstance().getMessageManager().getMessageByFp("u2", "v1").getPlayStatus());

        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_bubble_chatui).performLongClick();
        pass(100);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        // The earpiece entry is found by its label in the menu's data, so its place in the menu
        // need not be fixed.
        tap(menu, ((BaseQuickAdapter<?, ?>) menu.getAdapter()).getData().indexOf(a.getString(R.string.chatpop_menu_earpiece)));
        assertEquals(a.getString(R.string.chat_message_menu_ear_tips), ShadowToast.getTextOfLatestToast());
        // The tip comes first: 1.8 s later, nothing plays yet.
        pass(1800);
        assertFalse(VoicePlayer.getInstance().isPlaying());
        waitFor(() -> VoicePlayer.getInstance().isPlaying()); // on the earpiece, after the tip
    }

    @Test
    public void aRefusedMicrophoneIsTold() throws Exception {
        SingleChatActivity a = open();
        a.findViewById(R.id.bottom_send_audio).performClick();
        answerPermissionRequest(false);
        assertEquals(a.getString(R.string.audio_toast_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesAndVideoArePickedSentAndPreviewed() throws Exception {
        SingleChatActivity a = open();
        // This entry refuses u1 the picture-and-video upload right, so the first click ends in the
        // authority-fail toast.
        server.get(ImRoutes.class).deniedUploads.add("u1|UPIMAGEVIDEOFILE");
        a.findViewById(R.id.bottom_menu_image_iv).performClick();
        waitFor(() -> a.getString(R.string.get_user_authority_fail).equals(ShadowToast.getTextOfLatestToast()));
        server.get(ImRoutes.class).deniedUploads.clear();
        pass(1000);
        a.findViewById(R.id.bottom_menu_image_iv).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The picker start is taken off the queue so later peeks see only new starts.
        shadowOf(a).getNextStartedActivity();

        File dir = a.getCacheDir();
        File pic = write(new File(dir, "pic.png"), 100), bmp = write(new File(dir, "pic.bmp"), 300), video = write(new File(dir, "clip.mp4"), 5000);
        // A 16×9 frame for the video's path lets the cover be cut from it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(pic.getPath(), "image/png"));
        picked.add(LocalMedia.generateLocalMedia(bmp.getPath(), "image/bmp"));
        picked.add(LocalMedia.generateLocalMedia(video.getPath(), "video/mp4"));
        // The picker's result listener is kept in SelectorProviders' config; calling it acts as
        // the user confirming the three picks.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        waitFor(() -> server.get(ImRoutes.class).messages().size() == 3);
        List<ImRoutes.Msg> sent = server.get(ImRoutes.class).messages();
        Map<Integer, String> byType = new TreeMap<>();
        // The TreeMap keys by type in order; three keys also show that the three messages have
        // different types.
        for (ImRoutes.Msg m : sent) byType.put(m.messageType, m.content);
        assertEquals(List.of(1, 2, 5), new ArrayList<>(byType.keySet())); // picture, video, bmp as a file
        // The video's content carries the url of its uploaded cover.
        assertTrue(byType.get(2).contains("thumbUrl"));

        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        // The adapter is searched for the video's row rather than assuming its position.
        int r = 0;
        while (adapter(a).getMessageAt(r).getMessageType() != 2) r++;
        int row = r;
        waitFor(() -> rv.findViewHolderForAdapterPosition(row) != null);
        pass(1000); // the preview shuts out a second call within 600 ms of the picker
        clickInRow(rv, row, R.id.ll_bubble_chatui);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        List<LocalMedia> shown = SelectorProviders.getInstance().getSelectorConfig().selectedPreviewResult;
        assertEquals(2, shown.size()); // the chat's picture and video, opened at the video
        // The preview's start position, read under PictureSelector's extra key, must point at the
        // video in the shown list.
        assertEquals("video/mp4", shown.get(preview.getIntExtra("com.luck.picture.lib.current_preview_position", -1)).getMimeType());
    }

    private static void tap(RecyclerView rv, int position) {
        // clickInRow needs a laid-out holder, so this waits for one first.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        clickInRow(rv, position, 0);
    }

    /** Opens the file selector from the chat's file entry and hands the chat its answer. */
    private Intent openSelector(SingleChatActivity a) {
        pass(1000);
        a.findViewById(R.id.bottom_menu_file_iv).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void uploadShowsProgressAndAFailedUploadIsResent() throws Exception {
        SingleChatActivity a = open();
        File doc = write(new File(a.getCacheDir(), "report.pdf"), 300_000);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Listens for upload progress in chat u2; the CopyOnWriteArrayList accepts appends from
        // any thread while the test reads it.
        AttachUploadManager.getInstance().addListener("u2", m -> progress.add(m.getProgress()));
        // The server refuses uploads, so the first send fails and nothing is stored.
        server.get(BaseRoutes.class).refuseUploads = true;
        Intent selector = openSelector(a);
        // The selector's answer comes back as an activity result with a pathList of one file.
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", new ArrayList<>(List.of(doc.getPath()))));
        // Status 3 is the state this test expects once the upload is refused.
        waitFor(() -> adapter(a).getItemCount() == 1 && last(a).getMsgStatus() == 3);
        assertTrue(server.get(ImRoutes.class).messages().isEmpty());

        server.get(BaseRoutes.class).refuseUploads = false;
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // Tapping the failed bubble opens a pop-up whose first entry uploads again.
        clickInRow(rv, 0, R.id.ll_bubble_chatui);
        pass(100);
        RecyclerView pop = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> pop.findViewHolderForAdapterPosition(0) != null);
        clickInRow(pop, 0, 0); // upload again
        // Status 2 is the state expected once the resend is stored on the server.
        waitFor(() -> !server.get(ImRoutes.class).messages().isEmpty() && last(a).getMsgStatus() == 2);
        // At least one report lies strictly between 0 and 100, and the last report is 100.
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        ImRoutes.Msg sent = lastOnServer();
        assertEquals(5, sent.messageType);
        String url = new Gson().fromJson(sent.content, Map.class).get("url").toString();
        // The server keeps all 300_000 bytes under the url's key.
        assertEquals(300_000, server.get(BaseRoutes.class).files.get(url.substring(url.indexOf("files/") + 6)).length);
    }

    @Test
    public void fileSelectorListsReceivedFilesAndVideosAndReturnsTheSelection() throws Exception {
        SingleChatActivity a = open();
        // Refusing UPFILE to u1 makes the file entry end in the authority-fail toast first.
        server.get(ImRoutes.class).deniedUploads.add("u1|UPFILE");
        a.findViewById(R.id.bottom_menu_file_iv).performClick();
        waitFor(() -> a.getString(R.string.get_user_authority_fail).equals(ShadowToast.getTextOfLatestToast()));
        server.get(ImRoutes.class).deniedUploads.clear();
        Intent selectorIntent = openSelector(a);
        assertEquals("u2", selectorIntent.getStringExtra("chatId"));

        // chat/u2/recv under the storage root is where the selector finds the chat's received
        // files.
        File recv = new File(StorageUtil.root(), "chat/u2/recv");
        // Modified times of 3_000_000, 2_000_000 and 1_000_000 ms set the row order tapped below:
        // good.txt, then a:b.txt, then big.bin.
        write(new File(recv, "good.txt"), 10).setLastModified(3_000_000);
        write(new File(recv, "a:b.txt"), 10).setLastModified(2_000_000);
        File big = new File(recv, "big.bin");
        // setLength makes a 201 MiB file (210_763_776 bytes) without writing its bytes; this is
        // the file rejected as too large.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(201L * 1024 * 1024); }
        big.setLastModified(1_000_000);
        File clip = write(new File(a.getCacheDir(), "clip.mp4"), 100);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        // The first row is the clip on disk. The second points at a path that does not exist, and
        // the group title below counts only one video.
        Videos.rows = new Object[][]{{clip.getPath(), "clip.mp4", 100L}, {"/nowhere/gone.mp4", "gone.mp4", 5L}};
        // Registered under the authority media, the one MediaStore uses, so the selector's video
        // query lands here.
        Robolectric.buildContentProvider(Videos.class).create("media");
        FileSelectorActivity s = Robolectric.buildActivity(FileSelectorActivity.class, selectorIntent).setup().get();
        answerPermissionRequest(true); // the device's videos
        RecyclerView rv = s.findViewById(R.id.rv);
        FileSelectorAdapter groups = (FileSelectorAdapter) rv.getAdapter();
        // Two groups, videos then received files, and the videos title counts 1.
        waitFor(() -> groups.getData().size() == 2 && s.getString(R.string.chat_file_selector_type_video, 1)
                .equals(((FileSelectorAdapter.ParentVO) groups.getData().get(0)).getTitle())
                && rv.findViewHolderForAdapterPosition(1) != null);
        TextView send = s.findViewById(R.id.header_bt_send);
        send.performClick(); // nothing selected: nothing happens
        assertFalse(s.isFinishing());

        tap(rv, 1); // open the received files
        // Opening the received files adds three rows: 2 headers plus 3 files makes 5, with
        // good.txt at 2, a:b.txt at 3 and big.bin at 4.
        waitFor(() -> groups.getData().size() == 5 && rv.findViewHolderForAdapterPosition(4) != null);
        tap(rv, 3);
        // a:b.txt holds a colon, one of the listed symbols, so it is refused with this toast.
        assertEquals(s.getString(R.string.chat_file_selector_error_symbol, "\\/:*?\"<>|"), ShadowToast.getTextOfLatestToast());
        tap(rv, 4);
        assertEquals(s.getString(R.string.ps_select_above_max_size), ShadowToast.getTextOfLatestToast());
        tap(rv, 2);
        tap(rv, 0); // the videos
        // The videos group opens its one row at position 1 and pushes the rest down, giving 6
        // items.
        waitFor(() -> groups.getData().size() == 6 && rv.findViewHolderForAdapterPosition(1) != null);
        tap(rv, 1);
        // The send label counts the two selected files.
        assertEquals(s.getString(R.string.chat_file_selector_send_num, 2), send.getText().toString());
        assertTrue(send.isEnabled());
        pass(1000);
        send.performClick();
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        // The paths come back in the order they were selected.
        assertEquals(List.of(new File(recv, "good.txt").getPath(), clip.getPath()), result.getStringArrayListExtra("pathList"));
        shadowOf(a).receiveResult(selectorIntent, Activity.RESULT_OK, result);
        waitFor(() -> server.get(ImRoutes.class).messages().size() == 2);
        // Both are sent as file messages of type 5, the video included.
        for (ImRoutes.Msg m : server.get(ImRoutes.class).messages()) assertEquals(5, m.messageType);

        // the system file picker's one file comes back the same way
        FileSelectorActivity s2 = Robolectric.buildActivity(FileSelectorActivity.class, selectorIntent).setup().get();
        // The selector button opens a dialog; its second entry starts the system picker.
        s2.findViewById(R.id.bt_selector).performClick();
        pass(100);
        RecyclerView dirs = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        waitFor(() -> dirs.findViewHolderForAdapterPosition(1) != null);
        tap(dirs, 1);
        Intent picker = shadowOf(s2).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = write(new File(a.getCacheDir(), "notes.txt"), 50);
        // The returned file Uri is turned into a path and handed back as a one-item pathList.
        shadowOf(s2).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(List.of(picked.getPath()), shadowOf(s2).getResultIntent().getStringArrayListExtra("pathList"));
    }

    /** The device's videos (MediaStore): the rows the test gives. */
    public static class Videos extends ContentProvider {
        /**
         * Static so the test can set the rows before Robolectric creates the provider.
         */
        static Object[][] rows;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The columns are MediaStore's _data, _display_name and _size. Every query returns all
            // rows, whatever its projection, selection or order.
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name", "_size"});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }

        @Override public String getType(Uri u) { return null; }

        @Override public Uri insert(Uri u, ContentValues v) { return null; }

        @Override public int delete(Uri u, String s, String[] a) { return 0; }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
