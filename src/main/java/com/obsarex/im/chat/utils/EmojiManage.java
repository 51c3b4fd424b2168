/*
 * Singleton holding the current user's liked stickers and added sticker packages. init must run
 * first. It opens the user's preferences file and loads both lists from JSON; until then the lists
 * start empty and nothing is saved. Each local add writes both lists back, then notifies the
 * registered listeners: liked changes through onEmojiModified, package changes through
 * onPackageModified. syncPackages replaces the package list with the server's and saves it, but
 * notifies no listener.
 */
package com.obsarex.im.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.StickersPackageListApi;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.bean.StickersPackageBean;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stickers: the liked ones (after the two game stickers) and the added packages (synced
 * from the server), kept per user in the app's preferences. Listeners hear of changes.
 */
public final class EmojiManage {
    /**
     * Ids given to the dice and rock-paper-scissors entries that getLikeStickers puts first.
     */
    public static final String GAME_DICE = "-10001", GAME_RPS = "-10002";
    private static final EmojiManage INSTANCE = new EmojiManage();
    private final List<OnEmojiModifyListener> listeners = new ArrayList<>();
    private List<StickersBean> liked = new ArrayList<>();
    private List<BigEmojiPackage> packages = new ArrayList<>();
    /**
     * Null until init; load and save do nothing while it is.
     */
    private SharedPreferences prefs;

    public static EmojiManage getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String userUid) {
        // One file per user, so a later init with another uid loads that user's lists instead.
        prefs = context.getApplicationContext().getSharedPreferences("emoji_" + userUid, Context.MODE_PRIVATE);
        load();
    }

    private void load() {
        if (prefs == null) return;
        // A missing key reads as an empty JSON array; a null parse result becomes an empty list
        // below.
        List<StickersBean> l = GsonUtils.fromJson(prefs.getString("liked", "[]"), new TypeToken<List<StickersBean>>() {}.getType());
        List<BigEmojiPackage> p = GsonUtils.fromJson(prefs.getString("packages", "[]"), new TypeToken<List<BigEmojiPackage>>() {}.getType());
        liked = l == null ? new ArrayList<>() : l;
        packages = p == null ? new ArrayList<>() : p;
    }

    private void save() {
        // Both lists are always written together; apply stores them in the background.
        if (prefs != null) prefs.edit().putString("liked", GsonUtils.toJson(liked)).putString("packages", GsonUtils.toJson(packages)).apply();
    }

    /** Page 0 the emoji grid, page 1 the liked stickers. */
    public static List<EmojiPackage> getDefaultPackages() {
        // Each call builds a new list, so the caller may add to it freely.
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
        // A new list, so callers can't change the stored one; the package objects inside are
        // shared.
        return new ArrayList<>(packages);
    }

    /** The game stickers, then the liked ones, newest first. */
    public List<StickersBean> getLikeStickers() {
        List<StickersBean> list = new ArrayList<>();
        // The game entries are built anew on each call and never put into liked, so they are
        // neither saved nor duplicated; 1 and 2 are the game types GameEmojiUtil documents.
        list.add(new StickersBean(GAME_DICE, "", Utils.getApp().getString(R.string.chat_game_dice_chatui), null, 1));
        list.add(new StickersBean(GAME_RPS, "", Utils.getApp().getString(R.string.chat_game_rps_chatui), null, 2));
        list.addAll(liked);
        return list;
    }

    /**
     * Takes the user's added packages from the server and keeps them, then answers true; when the
     * server can't be asked, the stored packages stay and the answer is false.
     */
    public void syncPackages(Utils.Consumer<Boolean> consumer) {
        // Asks only for the packages the user has added (setMine(true)).
        HttpEngine.request(new StickersPackageListApi().setUserUid(UserInfoUtil.getUserId()).setMine(true),
                new SimpleHttpCallback<HttpData<List<StickersPackageBean>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<StickersPackageBean>> result) {
                        List<BigEmojiPackage> list = new ArrayList<>();
                        if (result.getData() != null) for (StickersPackageBean bean : result.getData()) list.add(new BigEmojiPackage(bean));
                        // Replaced wholesale: packages added locally but absent from the reply are
                        // dropped, and a reply with no data clears the list.
                        packages = list;
                        save();
                        if (consumer != null) consumer.accept(true);
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (consumer != null) consumer.accept(false);
                    }
                });
    }

    /** Likes a sticker (once). */
    public void addLiked(StickersBean bean) {
        // Duplicates are judged by StickersBean.equals; the newest like goes to index 0.
        if (bean == null || liked.contains(bean)) return;
        liked.add(0, bean);
        save();
        // Listeners are called over a copy, so one may remove itself during its callback.
        for (OnEmojiModifyListener l : new ArrayList<>(listeners)) l.onEmojiModified();
    }

    /** Adds a sticker package to the panel (once). */
    public void addPackage(BigEmojiPackage pkg) {
        if (pkg == null) return;
        // Matched by id; a package with a null id never counts as a duplicate and is always added.
        for (BigEmojiPackage p : packages) if (p.id != null && p.id.equals(pkg.id)) return;
        packages.add(pkg);
        save();
        for (OnEmojiModifyListener l : new ArrayList<>(listeners)) l.onPackageModified();
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener l) {
        // Each listener is kept once and held until removeOnEmojiModifyListener is called.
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
