/*
 * Tests chat UI rules in Robolectric without a server. It covers which long-press menu entries
 * MessageMenu builds for a message's sender, status and type, and how EmojiInputFilter turns
 * bracket codes into image spans. It also covers how ChatInputEditText tracks and deletes a
 * mention, and how holders from MessageTypeExtUtils behave when bound through MessageHandlerUtils.
 * text() builds the shared fixture: a type 0 message, mine or not, with a given status, whose
 * content holds an emoji code and a link. The binding tests attach callbacks to the holder and
 * check what the views report back, including that my game sticker rolls only once across two
 * bindings.
 */
package com.obsarex.im.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.obsarex.im.chat.factory.MessageHandlerUtils;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.im.chat.utils.MessageTypeExtUtils;
import com.obsarex.im.chat.view.ChatInputEditText;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.utils.ViewTypeConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatUiRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The client sequence is fixed at c1, which is the id the sticker test later finds in the
     * animating set; status is passed through unchanged.
     */
    private static MessageModel text(boolean mine, int status) {
        MessageModel m = new MessageModel();
        m.setClientSeq("c1");
        m.setMessageType(0);
        m.setMeSend(mine);
        m.setMsgStatus(status);
        m.setMsgTime(System.currentTimeMillis());
        m.setMessageTypeBaseModel(new MsgTextContent("hi [joy] http://a.example/x", null));
        return m;
    }

    @Test
    public void menuEntriesFollowTypeAndState() {
        // The builder is chained on a shared instance: start begins a fresh list for a type,
        // message and flag, and each add call appends entries when its arguments allow. Each
        // assertion here sees only its own entries.
        List<Integer> sent = MessageMenu.getInstance().start(0, text(true, 2), false).addWithdraw(0, true).addCopyTranslation(false).addTranslate(false, false).getItems();
        // The exact sequence is compared, so the order in which entries are added matters, not
        // just which ones are present.
        assertEquals(Arrays.asList(289, 290, 293, 294, 291, 295, 292, 297), sent);
        assertEquals(Arrays.asList(289, 291), MessageMenu.getInstance().start(0, text(true, 3), true).addWithdraw(0, false).addTranslate(true, false).getItems());
        // Someone else's message with status 1 and no further add calls yields a single entry.
        assertEquals(Collections.singletonList(289), MessageMenu.getInstance().start(0, text(false, 1), false).getItems());
        // Type 4 brings in 308, which the text message's list above does not contain.
        assertTrue(MessageMenu.getInstance().start(4, text(false, 0), false).getItems().contains(308));
        // For type 100 nothing is added, even with withdraw allowed, so hasItems is false.
        assertFalse(MessageMenu.getInstance().start(100, text(false, 0), false).addWithdraw(100, true).hasItems());
    }

    @Test
    public void emojiCodesBecomeImagesAndStayText() {
        // The codes keep their characters and gain ImageSpans over them, so the string still reads
        // exactly as typed.
        Spanned s = EmojiInputFilter.toSpans(ctx, "a[joy]b[sob]", 20);
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        int[] starts = {s.getSpanStart(spans[0]), s.getSpanStart(spans[1])};
        Arrays.sort(starts);
        // The spans start at each opening bracket: 1 for [joy] after a, and 7 for [sob] after
        // a[joy]b (1 + 5 + 1). The starts are sorted because getSpans promises no order.
        assertArrayEquals(new int[]{1, 7}, starts);
        assertEquals("a[joy]b[sob]", s.toString());
    }

    @Test
    public void mentionIsListedAndDeletedWhole() {
        ChatInputEditText input = new ChatInputEditText(ctx);
        // There are two spaces after @Bob: the mention key includes one trailing space, leaving
        // one plain space before x.
        input.setText("hi @Bob  x");
        input.setMentionMap(Collections.singletonMap("@Bob ", "u2"));
        HashMap<String, Object> m = input.getMentionList().get(0);
        // start is the index of the at sign (h0 i1 space2 @3), and name drops both the @ and the
        // trailing space.
        assertEquals(3, m.get("start"));
        assertEquals("u2", m.get("uid"));
        assertEquals("Bob", m.get("name"));
        // The cursor at 8 sits just after "@Bob " (3 + 5), so one delete removes the whole mention
        // rather than one character, joining "hi " and " x".
        input.setSelection(8);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("hi  x", input.getText().toString());
        assertTrue(input.getMentionList().isEmpty());
    }

    @Test
    public void textRowShowsContentAndReportsTypeAndResend() {
        FrameLayout parent = new FrameLayout(ctx);
        // The type from toViewType(1, 0) yields a MessageRowHolder, cast here to reach its text,
        // bubble and status views.
        MessageRowHolder h = (MessageRowHolder) MessageTypeExtUtils.createViewHolder(parent, ViewTypeConvert.toViewType(1, 0));
        int[] got = new int[2];
        MessageModel[] resent = new MessageModel[1];
        h.setOnMsgActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            @Override
            public void onAction(int itemPosition, int viewId, int actionType, boolean operator, String handlerHtml) {
            }

            @Override
            public void onResendMessage(MessageModel message) {
                resent[0] = message;
            }
        });
        h.setOnLongClickCallback(new BaseMessageHolder.OnLongClickCallback() {
            @Override
            public void onItemLongClick(int viewId, View menu, int position, BaseMessageHolder holder) {
                // Stores viewId + 1 so a long press reporting id 0 still differs from the array's
                // initial 0.
                got[0] = viewId + 1;
            }

            @Override
            public void onAvatarLongClick(View avatarView, int position) {
            }
        });
        MessageModel m = text(true, 3);
        // With status 3 the status view must be visible and clickable, and a click reports this
        // message for resend.
        MessageHandlerUtils.create(0, false).holder(h).message(m).users(null, "me", null, "Bob", false).bind();
        assertEquals("hi [joy] http://a.example/x", h.textView.getText().toString());
        h.bubble.performLongClick();
        assertEquals(1, got[0]);
        assertEquals(View.VISIBLE, h.statusView.getVisibility());
        h.statusView.performClick();
        // Idles the main looper so any work the click posted runs before the callback's result is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(m, resent[0]);
        // Binding the same holder again with status 1 must replace the status view's drawable with
        // an AnimationDrawable, so a reused holder is refreshed.
        m.setMsgStatus(1);
        MessageHandlerUtils.create(0, false).holder(h).message(m).bind();
        assertTrue(h.statusView.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
    }

    @Test
    public void myUnplayedGameStickerRollsOnce() {
        MessageModel m = text(true, 2);
        // Turns the fixture into my type 21 game sticker message with status 2.
        m.setMessageType(21);
        m.setMessageTypeBaseModel(new MsgGameStickersContent(1, "4", "-1"));
        java.util.List<MessageModel> rolled = new java.util.ArrayList<>();
        // A one-slot array lets the listener lambda replace the set of animating ids, so each bind
        // is given the set the previous bind produced, starting from null.
        java.util.HashSet<String>[] animating = new java.util.HashSet[]{null};
        // Binding into two fresh holders repeats the display. The second bind sees c1 already
        // animating and must not roll again, so rolled holds the message once.
        for (int i = 0; i < 2; i++) {
            BaseMessageHolder h = MessageTypeExtUtils.createViewHolder(new FrameLayout(ctx), ViewTypeConvert.toViewType(1, 21));
            MessageHandlerUtils.create(21, false).holder(h).message(m).animatingStickerIds(animating[0])
                    .stickerAnimationListener(ids -> animating[0] = ids).gameMsgListener((name, model) -> rolled.add(model)).bind();
        }
        assertEquals(Collections.singletonList(m), rolled);
        assertTrue(animating[0].contains("c1"));
    }
}
