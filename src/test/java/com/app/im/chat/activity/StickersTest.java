package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obsarex.im.chat.R;
import com.owen.im.OIM;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.obsarex.im.ServerTestBase;
import imserver.ImRoutes;

/** Emoji panel, stickers, sticker mall and game stickers in a chat of u1 (Alice) with u2 (Bob). */
public class StickersTest extends ServerTestBase {
    private ActivityController<SingleChatActivity> controller;

    @After
    public void disconnect() {
        OIM.getInstance().disconnect();
    }

    private SingleChatActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.start(launcher, "u2", "Bob", "");
        controller = Robolectric.buildActivity(SingleChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        waitFor(() -> true);
        return controller.get();
    }

    private ImRoutes.Msg lastOnServer() {
        List<ImRoutes.Msg> all = server.get(ImRoutes.class).messages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void emojiPanelPutsEmojiImagesInTheInputAndSendsTheirCodes() {
        SingleChatActivity a = open();
        a.findViewById(R.id.bottom_emoji_iv).performClick();
        waitFor(() -> true);
        ViewPager2 vp = a.findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getItemCount());
        RecyclerView grid = a.findViewById(R.id.rv_emoji_chatui);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        clickInRow(grid, 1, 0);
        EditText input = a.findViewById(R.id.bottom_input_edt);
        assertEquals("[joy]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, 5, ImageSpan.class).length);
        RecyclerView quick = a.findViewById(R.id.chat_quick_emoji_rv);
        clickInRow(quick, 2, 0);
        assertEquals("[joy][sob]", input.getText().toString());
        a.findViewById(R.id.iv_emoji_delete_chatui).performClick();
        assertEquals("[joy]", input.getText().toString());
        a.findViewById(R.id.bottom_send_iv).performClick();
        waitFor(() -> lastOnServer() != null);
        assertTrue(lastOnServer().content, lastOnServer().content.contains("[joy]"));
    }
}
