package com.obsarex.im.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stickers: the liked ones (after the two game stickers) and the added packages, kept
 * per user in the app's preferences. Listeners hear of changes.
 */
public final class EmojiManage {
    public static final String GAME_DICE = "-10001", GAME_RPS = "-10002";
    private static final EmojiManage INSTANCE = new EmojiManage();
    private final List<OnEmojiModifyListener> listeners = new ArrayList<>();
    private List<StickersBean> liked = new ArrayList<>();
    private List<BigEmojiPackage> packages = new ArrayList<>();
    private SharedPreferences prefs;

    public static EmojiManage getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String userUid) {
        prefs = context.getApplicationContext().getSharedPreferences("emoji_" + userUid, Context.MODE_PRIVATE);
        load();
    }

    private void load() {
        if (prefs == null) return;
        List<StickersBean> l = GsonUtils.fromJson(prefs.getString("liked", "[]"), new TypeToken<List<StickersBean>>() {}.getType());
        List<BigEmojiPackage> p = GsonUtils.fromJson(prefs.getString("packages", "[]"), new TypeToken<List<BigEmojiPackage>>() {}.getType());
        liked = l == null ? new ArrayList<>() : l;
        packages = p == null ? new ArrayList<>() : p;
    }

    private void save() {
        if (prefs != null) prefs.edit().putString("liked", GsonUtils.toJson(liked)).putString("packages", GsonUtils.toJson(packages)).apply();
    }

    /** Page 0 the emoji grid, page 1 the liked stickers. */
    public static List<EmojiPackage> getDefaultPackages() {
        List<EmojiPackage> list = getBasicPackages();
        list.add(new EmojiPackage("like", R.drawable.ic_emoji_like_chatui));
        return list;
    }

    public static List<EmojiPackage> getBasicPackages() {
        List<EmojiPackage> list = new ArrayList<>();
        list.add(new EmojiPackage("emoji", R.drawable.e_01_smile));
        return list;
    }

    public List<BigEmojiPackage> getBigEmojiPackages() {
        return new ArrayList<>(packages);
    }

    /** The game stickers, then the liked ones, newest first. */
    public List<StickersBean> getLikeStickers() {
        List<StickersBean> list = new ArrayList<>();
        list.add(new StickersBean(GAME_DICE, "", Utils.getApp().getString(R.string.chat_game_dice_chatui), null, 1));
        list.add(new StickersBean(GAME_RPS, "", Utils.getApp().getString(R.string.chat_game_rps_chatui), null, 2));
        list.addAll(liked);
        return list;
    }

    /** Reloads the stored stickers, then answers true. */
    public void syncPackages(Utils.Consumer<Boolean> consumer) {
        load();
        if (consumer != null) consumer.accept(true);
    }

    /** Likes a sticker (once). */
    public void G(StickersBean bean) {
        if (bean == null || liked.contains(bean)) return;
        liked.add(0, bean);
        save();
        for (OnEmojiModifyListener l : new ArrayList<>(listeners)) l.onEmojiModified();
    }

    /** Adds a sticker package to the panel (once). */
    public void L(BigEmojiPackage pkg) {
        if (pkg == null) return;
        for (BigEmojiPackage p : packages) if (p.id != null && p.id.equals(pkg.id)) return;
        packages.add(pkg);
        save();
        for (OnEmojiModifyListener l : new ArrayList<>(listeners)) l.onPackageModified();
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeOnEmojiModifyListener(OnEmojiModifyListener l) {
        listeners.remove(l);
    }

    public interface OnEmojiModifyListener {
        void onEmojiModified();

        void onPackageModified();
    }
}
