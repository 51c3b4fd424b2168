package com.obsarex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.obsarex.base.R;
import com.obsarex.jimsdk.http.model.LoginModel;

/**
 * The app's settings (SharedPreferences "settings"): the server address and the user to sign in
 * (defaults in res/values/settings.xml), and the signed-in user.
 */
public final class SpManager {
    private static final SpManager INSTANCE = new SpManager();
    private static final Gson GSON = new Gson();

    private SpManager() {
    }

    public static SpManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Server address ending in "/". */
    public String getServer() {
        return prefs().getString("server", Utils.getApp().getString(R.string.setting_server));
    }

    public void setServer(String server) {
        prefs().edit().putString("server", server).apply();
    }

    /** The uid of the user that the app signs in. */
    public String getUserUid() {
        return prefs().getString("userUid", Utils.getApp().getString(R.string.setting_user_uid));
    }

    public void setUserUid(String uid) {
        prefs().edit().putString("userUid", uid).apply();
    }

    public LoginModel getLoginModel() {
        return GSON.fromJson(prefs().getString("loginModel", null), LoginModel.class);
    }

    public void setLoginModel(LoginModel model) {
        prefs().edit().putString("loginModel", model == null ? null : GSON.toJson(model)).apply();
    }
}
