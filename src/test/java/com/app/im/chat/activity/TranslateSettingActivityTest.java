/*
 * Drives the per-chat translation settings screen through Robolectric against the server held by
 * ServerTestBase. open() launches the screen for partner u2 the way another screen would, and
 * tap() and pick() click rows and choose entries from the picker dialog. uploaded() reads back
 * what the server stored under u1_u2. The first test walks the receive side and then the send
 * side, checking the local TranslateManager config and the uploaded fields after each step,
 * including that choosing a new channel switches translation off. The second test seeds a stored
 * default config before opening and checks that it fills the settings and reaches the server.
 */
package com.app.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter;
import com.owen.im.utils.MMKVUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obsarex.im.ServerTestBase;
import imserver.BaseRoutes;

/** Per-chat translation settings of u1 for the chat with u2. */
public class TranslateSettingActivityTest extends ServerTestBase {

    /**
     * Calls TranslateSettingActivity.start from a plain host activity, then builds the screen from
     * the intent that start() queued, so the extras carrying u2 are exactly what start() puts in.
     */
    private TranslateSettingActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        TranslateSettingActivity.start(launcher, "u2");
        TranslateSettingActivity a = Robolectric.buildActivity(TranslateSettingActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        return a;
    }

    /** A field of the settings the server holds for u1's chat with u2. */
    private String uploaded(String field) {
        // The server keys stored configs by the literal u1_u2 and has no entry until an upload
        // arrives, which is why callers poll this with waitFor rather than assert once.
        BaseRoutes.Entry e = server.get(BaseRoutes.class).translateConfigs.get("u1_u2");
        return e == null ? null : e.fields.get(field);
    }

    /** Waits for the picker's list from the server and taps the row named name. */
    private void pick(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = d.findViewById(R.id.cp_rv);
        TranslateModifyRvAdapter ad = (TranslateModifyRvAdapter) rv.getAdapter();
        // The picker's adapter is filled from a server response after the dialog opens, so the
        // search waits until rows exist.
        waitFor(() -> ad.getItemCount() > 0);
        for (int i = 0; i < ad.getItemCount(); i++) {
            if (ad.getItem(i).getName().equals(name)) {
                int p = i;
                // A row has no view holder until it is laid out, so wait for one before clicking;
                // i is copied to p because the lambda needs an effectively final value.
                waitFor(() -> rv.findViewHolderForAdapterPosition(p) != null);
                rv.findViewHolderForAdapterPosition(p).itemView.performClick();
                waitFor(() -> true);
                return;
            }
        }
        // Reaching here means the list never held the name, which fails the test with that name in
        // the message.
        throw new AssertionError(name + " not offered");
    }

    /** Taps the row (rows ignore a second tap within a second). */
    private static void tap(Activity a, int id) {
        // Moving the main looper clock on by a full second first gets past the rows' one-second
        // repeat guard, so back-to-back taps in a test are all acted on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void receiveAndSendSettingsAreStoredAndUploaded() {
        TranslateSettingActivity a = open();
        // Tapping the receive switch before any channel is set shows tips2 and opens the channel
        // picker that pick() then uses.
        tap(a, R.id.ll_switch);
        assertEquals(a.getString(R.string.chat_translate_setting_tips2), ShadowToast.getTextOfLatestToast());
        pick("Google");
        assertEquals("Google", text(a, R.id.tv_translate_setting_channel));
        tap(a, R.id.ll_translate_setting_language);
        pick("Spanish");
        assertEquals(a.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // With a channel and a language now set, the same tap turns receive translation on.
        tap(a, R.id.ll_switch);
        waitFor(() -> true);
        TranslateEntity r = TranslateManager.getInstance().getReceiveConfig("u1", "u2");
        assertTrue(r.isOpenTranslate());
        // The language is stored by its code, es, not by the name Spanish shown in the picker.
        assertEquals("es", r.getTranslateLanguageCode());
        waitFor(() -> "1".equals(uploaded("receiveOpen")));
        assertEquals("es", uploaded("receiveTargetLang"));
        tap(a, R.id.ll_translate_setting_channel); // a new channel switches it off
        pick("DeepL");
        tap(a, R.id.ll_translate_setting_language);
        pick("German");
        // Picking a new language afterwards does not turn the switch back on; it stays off until
        // tapped again.
        assertFalse(a.mBinding.sbAutoTranslate.isChecked());
        assertFalse(TranslateManager.getInstance().getReceiveConfig("u1", "u2").isOpenTranslate());
        waitFor(() -> "0".equals(uploaded("receiveOpen")));

        // The send side repeats the pattern with its own rows: the tips3 toast, then the channel
        // picker.
        tap(a, R.id.ll_switch_realtime);
        assertEquals(a.getString(R.string.chat_translate_setting_tips3), ShadowToast.getTextOfLatestToast());
        pick("DeepL");
        tap(a, R.id.ll_translate_setting_language_send);
        pick("German");
        tap(a, R.id.ll_switch_realtime);
        waitFor(() -> true);
        TranslateEntity s = TranslateManager.getInstance().getSendConfig("u1", "u2");
        assertTrue(s.isOpenTranslate());
        assertEquals("de", s.getTranslateLanguageCode());
        waitFor(() -> "1".equals(uploaded("sendOpen")));
        // The channel is uploaded by its code, deepl, while the picker and screen show the name
        // DeepL.
        assertEquals("deepl", uploaded("sendChannel"));
        // a new channel clears the language and switches off
        tap(a, R.id.ll_translate_setting_channel_send);
        pick("Google");
        assertEquals("", text(a, R.id.tv_translate_setting_language_send));
        assertFalse(TranslateManager.getInstance().getSendConfig("u1", "u2").isOpenTranslate());
    }

    @Test
    public void defaultsFillWhatIsMissingOnFirstOpen() {
        // Seeds u1's defaults as a JSON string under a per-user key before the screen opens. Each
        // side has a channel code and name plus a language code and name.
        MMKVUtil.a().putString("TranslateDefaultConfig_u1", "{\"receiveChannel\":\"google\",\"receiveChannelName\":\"Google\","
                + "\"receiveTargetLang\":\"en\",\"receiveTargetLangName\":\"English\",\"sendChannel\":\"deepl\","
                + "\"sendChannelName\":\"DeepL\",\"sendTargetLang\":\"de\",\"sendTargetLangName\":\"German\"}");
        TranslateSettingActivity a = open();
        assertEquals("English", text(a, R.id.tv_translate_setting_language));
        assertEquals("German", text(a, R.id.tv_translate_setting_language_send));
        // Locally, the receive side takes the default's language code en and the send side the
        // channel code deepl, not the display names.
        assertEquals("en", TranslateManager.getInstance().getReceiveConfig("u1", "u2").getTranslateLanguageCode());
        assertEquals("deepl", TranslateManager.getInstance().getSendConfig("u1", "u2").getTranslateChannelCode());
        // The upload happens after the screen opens, so the poll waits until both fields are
        // present together.
        waitFor(() -> "de".equals(uploaded("sendTargetLang")) && "en".equals(uploaded("receiveTargetLang")));
    }
}
