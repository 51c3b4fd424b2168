/*
 * Checks message translation in u1's chat with u2: tapping Translate in the bubble menu, automatic
 * translation of incoming text, sender-side translation that travels inside the message JSON, and
 * switching translation off when the quota runs out or the account is unbound. Configs are written
 * straight into TranslateManager, MMKV and the static SpManager flag before the screen opens, and
 * the test server's BaseRoutes controls quota and binding. Holding the BaseRoutes monitor pauses
 * the server's translation so the translating placeholder can be seen. Helpers find rows, read the
 * shown translation, and pick bubble-menu items by their label.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.message.MessageTranslateManage;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.owen.im.OIM;
import com.owen.im.utils.MMKVUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;
import imserver.ImRoutes;

/** Translation in the chat of u1 (on screen) with u2. */
public class ChatTranslateTest extends ServerTestBase {
    /**
     * Kept so translateIconAndEntryFollowTheSwitches can pause and resume the same screen.
     */
    private ActivityController<SingleChatActivity> controller;

    @After
    public void cleanUp() {
        // translateEnabled is a static flag that the last test turns off; restoring it keeps later
        // tests from starting with translation disabled.
        SpManager.translateEnabled = true;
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

    private static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_msg_data);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text of a visible tv_translate, or null when it is hidden, which the tests read as no
     * translation shown.
     */
    private static String translation(Activity a, int position) {
        TextView t = row(a, position).findViewById(R.id.tv_translate);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /** Long-presses the row's bubble and taps the menu item labelled label. */
    private static void menu(Activity a, int position, int label) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(a, position).findViewById(R.id.ll_bubble_chatui).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.cp_rv);
        // Walks the popup's adapter positions and clicks the first one whose label equals the
        // requested string; a label absent from the menu fails the test with its text.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            waitFor(() -> true);
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) v.findViewById(R.id.cp_item_text)).getText().toString().equals(a.getString(label))) {
                v.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(a.getString(label) + " not in menu");
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.bottom_input_edt)).setText(text);
        a.findViewById(R.id.bottom_send_iv).performClick();
    }

    private void receive(String text) throws Exception {
        // The clientSeq comes from the text's hash, so each distinct text gets its own id while
        // receiving the same text twice would reuse one.
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b" + text.hashCode(), "messageType", 0,
                "content", "{\"content\":\"" + text + "\"}"));
    }

    /**
     * send picks the side: the outgoing language and switch go through the manager's setters,
     * while the incoming side is a TranslateEntity whose code and display name are both set to the
     * same channel and language strings.
     */
    private static void set(boolean send, String channel, String lang, boolean open) {
        if (send) {
            TranslateManager.getInstance().setSendLanguage("u1", "u2", channel, channel, lang, lang);
            TranslateManager.getInstance().setSendOpen("u1", "u2", open);
        } else {
            TranslateEntity e = new TranslateEntity();
            e.setTranslateChannelCode(channel);
            e.setTranslateChannelName(channel);
            e.setTranslateLanguageCode(lang);
            e.setTranslateLanguageName(lang);
            e.setOpenTranslate(open);
            TranslateManager.getInstance().saveReceiveConfig("u1", "u2", e);
            MessageTranslateManage.getInstance().reloadReceiveConfig("u1", "u2"); // as the settings screen does
        }
    }

    @Test
    public void receivedTextIsTranslatedFromTheMenu() throws Exception {
        // With no receive config, Translate only shows tips2 and opens the settings screen; once
        // the MMKV default for u1 exists, the same item copies it into this chat's receive config
        // and translates.
        receive("hola");
        SingleChatActivity a = open();
        waitFor(() -> adapter(a).getItemCount() == 1);
        menu(a, 0, R.string.chatpop_menu_translate);
        assertEquals(a.getString(R.string.chat_translate_setting_tips2), ShadowToast.getTextOfLatestToast());
        assertEquals(TranslateSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // with the user's default settings, the chat takes them and translates
        MMKVUtil.a().putString("TranslateDefaultConfig_u1", "{\"receiveChannel\":\"google\",\"receiveChannelName\":\"Google\","
                + "\"receiveTargetLang\":\"en\",\"receiveTargetLangName\":\"English\"}");
        menu(a, 0, R.string.chatpop_menu_translate);
        // The tests expect the server's translation as the target code in brackets before the
        // text, so hola into en becomes [en] hola.
        waitFor(() -> "[en] hola".equals(translation(a, 0)));
        assertEquals("en", TranslateManager.getInstance().getReceiveConfig("u1", "u2").getTranslateLanguageCode());
        String fp = adapter(a).getMessageAt(0).getClientSeq();
        // The translation is also stored on the message itself, found by its clientSeq in the chat
        // filed under u2.
        assertEquals("[en] hola", OIM.getInstance().getMessageManager().getMessageByFp("u2", fp).getTranslateContent());
        menu(a, 0, R.string.chatpop_menu_copy_translation);
        assertEquals("[en] hola", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        menu(a, 0, R.string.chatpop_menu_retranslate);
        // Retranslate clears the shown translation; the next Translate shows it again straight
        // after the menu, with no wait.
        assertEquals(null, translation(a, 0));
        menu(a, 0, R.string.chatpop_menu_translate);
        assertEquals("[en] hola", translation(a, 0));
    }

    @Test
    public void withReceiveTranslationOnReceivedTextIsTranslatedUntappedAndFailsQuietly() throws Exception {
        set(false, "google", "en", true);
        SingleChatActivity a = open();
        receive("hola");
        waitFor(() -> adapter(a).getItemCount() == 1 && "[en] hola".equals(translation(a, 0)));
        // Marking u1 unbound makes the next translation fail; the row must then only drop its
        // translating placeholder, with no toast added to the count taken here.
        server.get(BaseRoutes.class).translateUnbound.add("u1");
        int toasts = ShadowToast.shownToastCount();
        synchronized (server.get(BaseRoutes.class)) { // the server's translation waits meanwhile
            receive("adios");
            waitFor(() -> adapter(a).getItemCount() == 2 && a.getString(R.string.chat_translating_chatui).equals(translation(a, 1)));
        }
        waitFor(() -> translation(a, 1) == null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void realtimeTranslationGoesOutWithTheText() throws Exception {
        set(true, "deepl", "de", true);
        SingleChatActivity a = open();
        synchronized (server.get(BaseRoutes.class)) { // the server's translation waits meanwhile
            type(a, "hello");
            waitFor(() -> adapter(a).getItemCount() == 1
                    && a.getString(R.string.chat_translating_chatui).equals(translation(a, 0)));
        }
        // Sending is done once the message has a server id; by then the row shows the sender-side
        // translation, and the posted JSON carries it in sendTranslate beside the original text.
        waitFor(() -> adapter(a).getMessageAt(0).getsMsgId() != null);
        assertEquals("[de] hello", translation(a, 0));
        java.util.List<ImRoutes.Msg> all = server.get(ImRoutes.class).messages();
        String sent = all.get(all.size() - 1).content;
        assertEquals("{\"content\":\"hello\",\"sendTranslate\":\"[de] hello\"}", sent);
        // the receiving side shows the text with the sender's translation (here Bob's app sends the same way)
        post("u2", "im/msg/send", Map.of("chatId", "u1", "chatType", 0, "clientSeq", "b1", "messageType", 0, "content", sent));
        waitFor(() -> adapter(a).getItemCount() == 2);
        // Only the send side was configured, so the translation on row 1 comes from the
        // sendTranslate field in the received content.
        assertEquals("[de] hello", translation(a, 1));
    }

    @Test
    public void quotaUsedUpTurnsTranslationOffAndUnboundIsToldSo() throws Exception {
        set(true, "deepl", "de", true);
        set(false, "google", "en", true);
        // A quota of 0 for u1 makes the first translation fail for lack of credit, while both
        // sides start switched on, shown by the green icon.
        server.get(BaseRoutes.class).translateQuota.put("u1", 0);
        SingleChatActivity a = open();
        ImageView icon = a.findViewById(R.id.bottom_menu_translate_iv);
        assertEquals(R.drawable.icon_chat_translator_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        type(a, "hello");
        // Running out switches translation off on both sides: the icon falls back to the plain
        // drawable, both saved configs are closed, and the message still reaches status 3.
        waitFor(() -> a.getString(R.string.chat_translate_insufficient_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_chat_translator, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(TranslateManager.getInstance().getSendConfig("u1", "u2").isOpenTranslate());
        assertFalse(TranslateManager.getInstance().getReceiveConfig("u1", "u2").isOpenTranslate());
        waitFor(() -> adapter(a).getMessageAt(0).getMsgStatus() == 3);

        // With the quota cleared but u1 unbound, a manual Translate from the menu shows the
        // no-bind toast and leaves the failed text in the row.
        server.get(BaseRoutes.class).translateQuota.clear();
        server.get(BaseRoutes.class).translateUnbound.add("u1");
        receive("hola");
        waitFor(() -> adapter(a).getItemCount() == 2);
        menu(a, 1, R.string.chatpop_menu_translate);
        waitFor(() -> a.getString(R.string.chat_translate_no_bind_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.chat_translate_failed_chatui), translation(a, 1));
    }

    @Test
    public void translateIconAndEntryFollowTheSwitches() {
        SingleChatActivity a = open();
        ImageView icon = a.findViewById(R.id.bottom_menu_translate_iv);
        assertEquals(R.drawable.icon_chat_translator, shadowOf(icon.getDrawable()).getCreatedFromResId());
        set(true, "deepl", "de", true); // as on the settings screen, then back to the chat
        // The icon follows the changed send switch after a pause and resume, which stands in for
        // coming back from the settings screen.
        controller.pause().resume();
        assertEquals(R.drawable.icon_chat_translator_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        waitFor(() -> true);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(TranslateSettingActivity.class.getName(), settings.getComponent().getClassName());
        TranslateSettingActivity s = Robolectric.buildActivity(TranslateSettingActivity.class, settings).setup().get();
        SpManager.translateEnabled = false; // the global translate switch goes off
        // Clearing the static flag and posting false on updateTranslateSwitch must hide the chat's
        // translate icon and finish the open settings screen.
        LiveDataBus.getInstance().with("updateTranslateSwitch").setValue(false);
        waitFor(() -> true);
        assertEquals(View.GONE, icon.getVisibility());
        assertTrue(s.isFinishing());
    }
}
