/*
 * Tests ForwardDetailActivity, which lists a merged forward's inner messages and opens each one by
 * its type, and ForwardErrorActivity, which turns per-target error codes into text. A merged
 * forward is a type 18 message whose content holds a title and msgBeans; bean builds one inner
 * message map. start opens a screen and waits until it has rows or is finishing, and tap scrolls
 * to a row and clicks its bubble. Nesting depth travels in the "layers" extra, and a screen
 * already past the maximum depth opens no deeper one.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obsarex.im.chat.R;
import com.owen.im.OIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import com.obsarex.base.audio.VoicePlayer;

import java.util.List;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;

/** The screens forwarding opens: a merged forward's contents, and the per-target forward errors. */
public class ForwardScreensTest extends ServerTestBase {

    /** PictureSelector drops a preview within 600 ms of the last one on the fake clock, which restarts each test. */
    @org.junit.Before
    public void forgetTheLastPreview() throws Exception {
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // A last click time of -1,000,000 ms puts the previous preview far outside the 600 ms
        // window, so the first image tap in each test opens.
        last.setLong(null, -1_000_000L);
    }

    private static Map<String, Object> bean(String fp, int type, Object content) {
        // String content is kept as it is; maps and lists are serialized with Gson, so a nested
        // merged forward ends up as a JSON string inside its bean.
        return Map.of("clientSeq", fp, "messageType", type, "senderId", "u2", "chatId", "u1",
                "content", content instanceof String ? content : new Gson().toJson(content));
    }

    private static ForwardDetailActivity start(Intent intent) {
        ForwardDetailActivity a = Robolectric.buildActivity(ForwardDetailActivity.class, intent).setup().get();
        // Waits for either outcome, so the test that passes no ids does not hang waiting for rows.
        waitFor(() -> a.isFinishing() || a.adapter != null && a.adapter.getItemCount() > 0);
        return a;
    }

    private static void tap(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // Scrolling makes the RecyclerView bind the holder, which is off screen for later rows.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_bubble_chatui).performClick();
        waitFor(() -> true);
    }

    @Test
    public void mergedForwardOpensItsContentsAndNestedOnes() throws Exception {
        // The inner forward holds a text and an empty merged forward, so the third level can still
        // be reached from it.
        Map<String, Object> inner = Map.of("title", "Inner chat", "msgBeans", List.of(bean("n1", 0, "{\"content\":\"deep\"}"),
                bean("n2", 18, Map.of("title", "Deepest", "msgBeans", List.of()))));
        // Five rows, in order: text, image, file, nested merged forward and a type 4 voice clip.
        Map<String, Object> outer = Map.of("title", "Bob's chat", "msgBeans", List.of(
                bean("i1", 0, "{\"content\":\"inner text\"}"),
                bean("i2", 1, "{\"url\":\"http://127.0.0.1:1/a.jpg\",\"thumbUrl\":\"http://127.0.0.1:1/a.jpg\",\"width\":4,\"height\":4}"),
                bean("i3", 5, "{\"url\":\"http://127.0.0.1:1/a.txt\",\"fileName\":\"a.txt\",\"size\":3}"),
                bean("i4", 18, inner),
                bean("i5", 4, "{\"url\":\"http://127.0.0.1:1/v.aac\",\"duration\":1}")));
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "m1", "messageType", 18,
                "content", new Gson().toJson(outer)));
        waitFor(() -> OIM.getInstance().getMessageManager().getMessageByFp("u2", "m1") != null);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ForwardDetailActivity.launch(launcher, "u2", "m1", false);
        ForwardDetailActivity a = start(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Bob's chat", a.getTitle().toString());
        assertEquals(5, a.adapter.getItemCount());
        // Every media source reports a 5000 ms duration, so the voice clip is still playing when
        // isPlaying is polled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        tap(a, 4);
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        tap(a, 1);
        // Tapping the image row starts a preview.
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertNotNull(preview);
        tap(a, 2);
        Intent file = shadowOf(a).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), file.getComponent().getClassName());
        // The file row opens the file screen with the inner fp i3, not the outer m1.
        assertEquals("i3", file.getStringExtra("msgFp"));
        tap(a, 3);
        Intent nested = shadowOf(a).getNextStartedActivity();
        // A merged forward opened from the top-level screen carries layers 2.
        assertEquals(2, nested.getIntExtra("layers", 0));
        ForwardDetailActivity b = start(nested);
        assertEquals("Inner chat", b.getTitle().toString());
        assertEquals(2, b.adapter.getItemCount());
        tap(b, 1);
        // One level deeper, the nested merged forward carries layers 3.
        assertEquals(3, shadowOf(b).getNextStartedActivity().getIntExtra("layers", 0));
        ForwardDetailActivity.launchWithCurMsgFp(launcher, "u2", "m1", "i4", false, 4); // past the maximum (3)
        ForwardDetailActivity c = start(shadowOf(launcher).getNextStartedActivity());
        tap(c, 1);
        // At layers 4 the nested row starts nothing.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void withoutIdsItToastsAndCloses() {
        // The intent has neither a chatId nor a fp, so the screen toasts and finishes.
        ForwardDetailActivity a = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ForwardDetailActivity.class));
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.chat_file_detail_error_no_such_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardErrorsShowTheReasonOfEachCode() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 41003 has its own string; 12345 has none, so its row falls back to the generic
        // business code text.
        ForwardErrorActivity.launch(launcher, "[{\"dialogInfo\":{\"name\":\"Bob\"},\"detail\":{\"code\":41003}},"
                + "{\"dialogInfo\":{\"name\":\"Carol\"},\"detail\":{\"code\":12345}}]");
        ForwardErrorActivity a = Robolectric.buildActivity(ForwardErrorActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals(a.getString(R.string.chat_forward_error_code_41003),
                ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_des)).getText().toString());
        assertEquals("Carol", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(a.getString(com.obsarex.base.R.string.business_code_99999),
                ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_des)).getText().toString());
    }
}
