package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.obsarex.base.audio.VoicePlayer;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.view.ChatBottomBar;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;
import imserver.ImRoutes;

/** Voice, pictures and video, and their uploads, in a chat of u1 (on screen) with u2. */
public class ChatMediaTest extends ServerTestBase {
    private ActivityController<SingleChatActivity> controller;

    @After
    public void disconnect() {
        VoicePlayer.getInstance().stop();
        OIM.getInstance().disconnect();
    }

    private SingleChatActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        controller = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        waitFor(() -> true);
        return controller.get();
    }

    private static ChatListExtAdapter adapter(Activity a) {
        return (ChatListExtAdapter) ((RecyclerView) a.findViewById(R.id.rv_msg_data)).getAdapter();
    }

    private static MessageModel last(Activity a) {
        return adapter(a).getMessageAt(adapter(a).getItemCount() - 1);
    }

    private ImRoutes.Msg lastOnServer() {
        List<ImRoutes.Msg> all = server.get(ImRoutes.class).messages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Holds the record button for 1.5 s; the test plays the microphone by writing the file when asked. */
    private static void record(Activity a, boolean withFile) throws Exception {
        View button = ((ChatBottomBar) a.findViewById(R.id.chat_bottom_bar)).audioRecorderButton;
        touch(button, MotionEvent.ACTION_DOWN);
        java.lang.reflect.Field f = button.getClass().getDeclaredField("file");
        f.setAccessible(true);
        if (withFile) write((File) f.get(button), 2000);
        pass(1500);
        Thread.sleep(1500);
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void voiceIsRecordedSentPlayedAndStopped() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        SingleChatActivity a = open();
        a.findViewById(R.id.bottom_send_audio).performClick();
        pass(300);
        record(a, false); // no file: nothing is sent
        pass(100);
        assertEquals(0, adapter(a).getItemCount());
        record(a, true);
        waitFor(() -> adapter(a).getItemCount() == 1 && last(a).getsMsgId() != null);
        ImRoutes.Msg sent = lastOnServer();
        assertEquals(4, sent.messageType);
        String url = new com.google.gson.Gson().fromJson(sent.content, Map.class).get("url").toString();
        assertEquals(2000, server.get(BaseRoutes.class).files.get(url.substring(url.indexOf("files/") + 6)).length);

        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        clickInRow(rv, 0, R.id.ll_bubble_chatui);
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        assertTrue(VoicePlayer.getInstance().isPlaying());
        pass(1100);
        clickInRow(rv, 0, R.id.ll_bubble_chatui); // a second tap stops it
        assertFalse(VoicePlayer.getInstance().isPlaying());

        // Bob's voice: played to the end, it is marked listened
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "v1", "messageType", 4,
                "content", "{\"url\":\"" + url + "\",\"duration\":2000}"));
        waitFor(() -> adapter(a).getItemCount() == 2);
        pass(600);
        clickInRow(rv, 1, R.id.ll_bubble_chatui);
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        pass(3100);
        assertFalse(VoicePlayer.getInstance().isPlaying());
        assertTrue(((MsgVoiceContent) adapter(a).getMessageAt(1).getMessageTypeBaseModel()).isListened());
        assertEquals(1, OIM.getInstance().getMessageManager().getMessageByFp("u2", "v1").getPlayStatus());
    }

    @Test
    public void picturesAndVideoArePickedSentAndPreviewed() throws Exception {
        SingleChatActivity a = open();
        server.get(ImRoutes.class).deniedUploads.add("u1|UPIMAGEVIDEOFILE");
        a.findViewById(R.id.bottom_menu_image_iv).performClick();
        waitFor(() -> a.getString(R.string.get_user_authority_fail).equals(ShadowToast.getTextOfLatestToast()));
        server.get(ImRoutes.class).deniedUploads.clear();
        pass(1000);
        a.findViewById(R.id.bottom_menu_image_iv).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        shadowOf(a).getNextStartedActivity();

        File dir = a.getCacheDir();
        File pic = png(new File(dir, "pic.png")), bmp = write(new File(dir, "pic.bmp"), 300), video = write(new File(dir, "clip.mp4"), 5000);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.generateLocalMedia(pic.getPath(), "image/png"));
        picked.add(LocalMedia.generateLocalMedia(bmp.getPath(), "image/bmp"));
        picked.add(LocalMedia.generateLocalMedia(video.getPath(), "video/mp4"));
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        waitFor(() -> server.get(ImRoutes.class).messages().size() == 3);
        List<ImRoutes.Msg> sent = server.get(ImRoutes.class).messages();
        java.util.Map<Integer, String> byType = new java.util.TreeMap<>();
        for (ImRoutes.Msg m : sent) byType.put(m.messageType, m.content);
        assertEquals(List.of(1, 2, 5), new ArrayList<>(byType.keySet())); // picture, video, bmp as a file
        assertTrue(byType.get(2).contains("thumbUrl"));

        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        pass(1000); // the preview shuts out a second call within 600 ms of the picker
        clickInRow(rv, 2, R.id.ll_bubble_chatui);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("com.luck.picture.lib.current_preview_position", -1)); // the video, after the picture
    }
}
