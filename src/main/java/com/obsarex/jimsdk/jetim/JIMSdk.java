/*
 * Singleton that reads the signed-in user from SpManager on every call and hands it, with the
 * server address, to the IM client. start() must come after the login model is stored, because an
 * empty user id makes it return without touching the client. stop() only disconnects.
 */
package com.obsarex.jimsdk.jetim;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.obsarex.jimsdk.jetim.model.LoginInfo;
import com.owen.im.OIM;

/**
 * Entry of the app's SDK: its settings, the signed-in user, and the IM client, which start()
 * connects for the signed-in user (after sign-in, or at app start when a sign-in is stored).
 */
public final class JIMSdk {
    private static final JIMSdk INSTANCE = new JIMSdk();
    private final Config config = new Config();

    public static JIMSdk getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    /** The signed-in user (SpManager's login model); a user with an empty id when nobody is signed in. */
    public LoginInfo getLoginInfo() {
        LoginModel login = SpManager.getInstance().getLoginModel();
        // Both a missing model and a model with no id count as signed out.
        if (login == null || login.getUserUID() == null) {
            return new LoginInfo("", "", null);
        }
        return new LoginInfo(login.getUserUID(), login.getNickname(), login.getAvatar());
    }

    /**
     * Connects the IM client to the server (SpManager's server address) for the signed-in user.
     * Returns false when nobody is signed in.
     */
    public boolean start() {
        String uid = getLoginInfo().getUserId();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        String server = SpManager.getInstance().getServer();
        // init runs before every connect, with the application context from Config.
        OIM.getInstance().init(config.getContext());
        OIM.getInstance().connect(server.endsWith("/") ? server.substring(0, server.length() - 1) : server, uid);
        return true;
    }

    /** Disconnects the IM client (sign-out). */
    public void stop() {
        OIM.getInstance().disconnect();
    }

    public static final class Config {
        /** The application context. */
        public Context getContext() {
            return Utils.getApp();
        }

        /** How deep merge-forwarded messages may be opened. */
        public int getMaxForwardLayers() {
            // A fixed value; nothing here reads it from settings.
            return 3;
        }
    }
}
