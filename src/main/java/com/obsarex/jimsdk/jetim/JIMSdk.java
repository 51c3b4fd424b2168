package com.obsarex.jimsdk.jetim;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.obsarex.base.http.api.UserInfoApi;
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

    /** The signed-in user; a user with an empty id when nobody is signed in. */
    public LoginInfo getLoginInfo() {
        LoginModel login = SpManager.getInstance().getLoginModel();
        UserInfoApi.UserInfo user = SpManager.getInstance().getUserInfo();
        String uid = login != null ? login.getUserUID() : user != null ? user.getUserUid() : "";
        String nickname = user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname()
                : login != null ? login.getNickname() : "";
        return new LoginInfo(uid == null ? "" : uid, nickname, user != null ? user.getAvatar() : null);
    }

    /**
     * Connects the IM client to the server for the signed-in user. Returns false when nobody is
     * signed in or no server address is set.
     */
    public boolean start() {
        String uid = getLoginInfo().getUserId();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(config.serverAddress)) {
            return false;
        }
        OIM.getInstance().init(config.getContext());
        OIM.getInstance().connect(config.serverAddress, uid);
        return true;
    }

    /** Disconnects the IM client (sign-out). */
    public void stop() {
        OIM.getInstance().disconnect();
    }

    public static final class Config {
        private Context context;
        private String serverAddress;
        private int maxForwardLayers = 3;

        /** The application context (the running app's, unless one was set). */
        public Context getContext() {
            return context != null ? context : Utils.getApp();
        }

        public Config setContext(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        /** Base address of the IM server, e.g. http://host:port. */
        public String getServerAddress() {
            return serverAddress;
        }

        public Config setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        /** How deep merge-forwarded messages may be opened. */
        public int getMaxForwardLayers() {
            return maxForwardLayers;
        }
    }
}
