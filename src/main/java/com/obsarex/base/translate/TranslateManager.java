/*
 * Keeps translation settings in the "translate_config" SharedPreferences, one JSON-encoded
 * TranslateEntity per key built from the side, uid and chat id. Each setter reads the stored
 * entity, or starts a new one, changes only its own fields and writes the whole entity back. The
 * switch and the channel and language settings can therefore be changed independently. Reads
 * always parse afresh from preferences; the only cache is in MessageTranslateManage, which must be
 * told through reloadReceiveConfig after the receive side changes.
 */
package com.obsarex.base.translate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.obsarex.base.utils.GsonUtils;
import com.obsarex.base.utils.LiveDataBus;

/**
 * Stores each chat's translation settings per signed-in user: the send side (outgoing text is
 * translated before it goes out) and the receive side (incoming text is translated for reading).
 */
public final class TranslateManager {
    private static final TranslateManager INSTANCE = new TranslateManager();

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("translate_config", Context.MODE_PRIVATE);
    }

    private TranslateEntity get(String key) {
        String json = prefs().getString(key, null);
        // Returns null when the key was never written; nothing here removes keys.
        return json == null ? null : GsonUtils.getGson().fromJson(json, TranslateEntity.class);
    }

    private TranslateEntity put(String key, TranslateEntity entity) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the change.
        prefs().edit().putString(key, GsonUtils.getGson().toJson(entity)).apply();
        return entity;
    }

    private static String send(String uid, String chatId) {
        // For uid u1 and chat c9 this gives send_u1_c9; the receive key differs only in its
        // prefix.
        return "send_" + uid + "_" + chatId;
    }

    private static String receive(String uid, String chatId) {
        return "receive_" + uid + "_" + chatId;
    }

    /** Receive side, or null when never set. */
    public TranslateEntity getReceiveConfig(String uid, String chatId) {
        return get(receive(uid, chatId));
    }

    /** Send side, or null when never set. */
    public TranslateEntity getSendConfig(String uid, String chatId) {
        return get(send(uid, chatId));
    }

    /** Turns the send side on or off and returns it. */
    public TranslateEntity setSendOpen(String uid, String chatId, boolean open) {
        // Keeps an existing channel and language; only the switch changes.
        TranslateEntity entity = getSendConfig(uid, chatId);
        if (entity == null) entity = new TranslateEntity();
        entity.setOpenTranslate(open);
        return put(send(uid, chatId), entity);
    }

    /** Sets the send side's channel and language and returns it. */
    public TranslateEntity setSendLanguage(String uid, String chatId, String channelCode, String channelName, String languageCode, String languageName) {
        TranslateEntity entity = getSendConfig(uid, chatId);
        if (entity == null) entity = new TranslateEntity();
        entity.setTranslateChannelCode(channelCode);
        entity.setTranslateChannelName(channelName);
        entity.setTranslateLanguageCode(languageCode);
        entity.setTranslateLanguageName(languageName);
        return put(send(uid, chatId), entity);
    }

    /** Turns the receive side on or off. */
    public void setReceiveOpen(String uid, String chatId, boolean open) {
        TranslateEntity entity = getReceiveConfig(uid, chatId);
        if (entity == null) entity = new TranslateEntity();
        entity.setOpenTranslate(open);
        put(receive(uid, chatId), entity);
    }

    /**
     * Replaces the whole receive side with the given entity.
     */
    public void saveReceiveConfig(String uid, String chatId, TranslateEntity entity) {
        put(receive(uid, chatId), entity);
    }

    /** Tells the open screens that this chat's send-side settings changed. */
    public void notifySendConfigChanged(String uid, String chatId) {
        // LiveData's setValue may only be called on the main thread, so other threads use
        // postValue, which delivers later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LiveDataBus.getInstance().with("updateChatSendTranslateConfig").setValue(chatId);
        } else {
            LiveDataBus.getInstance().with("updateChatSendTranslateConfig").postValue(chatId);
        }
    }
}
