/*
 * Reads and writes the app's settings in the private "settings" SharedPreferences, fetched afresh
 * on each call. Writes use apply, so they are saved in the background while later reads in the
 * same process already see them. Objects such as the login model, boot info and group
 * configuration are stored as Gson JSON strings and read back by deserializing them. Some feature
 * switches are plain static fields kept only in memory, and the group send throttle pairs
 * setLastSendTime with canSendGroupMessage, keyed per chat id.
 */
package com.obsarex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.obsarex.base.R;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.jimsdk.model.BootInfo;
import com.owen.im.internal.tool.TimeUtils;
import com.obsarex.jimsdk.http.model.LoginModel;

/**
 * The app's settings (SharedPreferences "settings"): the server address and the user to sign in
 * (defaults in res/values/settings.xml), and the signed-in user.
 */
public final class SpManager {
    private static final SpManager INSTANCE = new SpManager();
    /**
     * One Gson instance serves all of the JSON-valued settings.
     */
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
        // The default comes from a string resource, so it applies until setServer stores a value.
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
        // With nothing saved, the string is null and Gson's fromJson returns null, so this yields
        // null before sign-in.
        return GSON.fromJson(prefs().getString("loginModel", null), LoginModel.class);
    }

    public void setLoginModel(LoginModel model) {
        // Putting a null string into SharedPreferences removes the key, so passing null clears the
        // saved login.
        prefs().edit().putString("loginModel", model == null ? null : GSON.toJson(model)).apply();
    }

    /** Translation offered at all (the chat's translate menu and send-side translation). */
    public static boolean translateEnabled = true;
    /** Pinning messages offered in group chats / in single chats. */
    public static boolean groupMsgTopEnabled = true, singleMsgTopEnabled = true;
    /** The file helper chat is shown. */
    public static boolean fileHelperVisible = true;
    /** Shortest time between two messages of an ordinary group member, in ms. */
    public static final long GROUP_SEND_INTERVAL = 1000;

    /** The signed-in user's profile, or null before sign-in. */
    public UserInfoApi.UserInfo getUserInfo() {
        LoginModel m = getLoginModel();
        // Built only from the saved login model, so the profile reflects whatever was last passed
        // to setLoginModel.
        return m == null ? null : new UserInfoApi.UserInfo(m.getUserUID(), m.getNickname(), m.getAvatar());
    }

    /** The boot configuration the server handed out, or null. */
    public BootInfo getBootInfo() {
        return GSON.fromJson(prefs().getString("bootInfo", null), BootInfo.class);
    }

    public void setBootInfo(BootInfo info) {
        prefs().edit().putString("bootInfo", info == null ? null : GSON.toJson(info)).apply();
    }

    public GroupActiveConfigurationApi.Result getGroupActiveConfiguration() {
        return GSON.fromJson(prefs().getString("groupActiveConfiguration", null), GroupActiveConfigurationApi.Result.class);
    }

    public void setGroupActiveConfiguration(GroupActiveConfigurationApi.Result result) {
        prefs().edit().putString("groupActiveConfiguration", result == null ? null : GSON.toJson(result)).apply();
    }

    /** The servers a network check looks at. */
    public String getCheckServers() {
        // Returns the same value as getServer, so it follows setServer.
        return getServer();
    }

    /** Largest file to send, in MB (text). */
    public String getFileMaxSize() {
        // Kept as text with a default of "200"; callers must parse it.
        return prefs().getString("fileMaxSize", "200");
    }

    /** "false" turns message translation off. */
    public String getTranslateSetting() {
        return prefs().getString("translateSetting", "true");
    }

    /** The user may delete a chat's history for both sides. */
    public boolean isDeleteHistoryAllowed() {
        return prefs().getBoolean("deleteHistoryAllowed", true);
    }

    /** The user may set a chat's messages to delete themselves after some days. */
    public boolean isScheduleDeleteAllowed() {
        return prefs().getBoolean("scheduleDeleteAllowed", true);
    }

    public boolean isFileMenuEnabled() {
        return prefs().getBoolean("fileMenuEnabled", true);
    }

    public boolean isImageMenuEnabled() {
        return prefs().getBoolean("imageMenuEnabled", true);
    }

    /** Ordinary members may open other members' details in a private group. */
    public boolean isViewMemberAllowed() {
        return prefs().getBoolean("viewMemberAllowed", true);
    }

    public boolean isShowMemberCount() {
        return prefs().getBoolean("showMemberCount", true);
    }

    /** The chat's history cut-off last applied (ms; 0 none). */
    public long getCanMsgTime(String chatId) {
        // Each chat has its own key, "canMsgTime_" plus the chat id; a null chat id gives the key
        // "canMsgTime_null".
        return prefs().getLong("canMsgTime_" + chatId, 0);
    }

    public void setCanMsgTime(String chatId, long time) {
        prefs().edit().putLong("canMsgTime_" + chatId, time).apply();
    }

    /** time: server time (TimeUtils.currentTime). */
    public void setLastSendTime(String chatId, long time) {
        prefs().edit().putLong("lastSendTime_" + chatId, time).apply();
    }

    /** An ordinary member may send again once GROUP_SEND_INTERVAL has passed since the last message. */
    public boolean canSendGroupMessage(String chatId) {
        // With no saved time, last reads as 0, so the difference is large and sending is allowed.
        // For example, if the last send was at 10 000 ms and now is 10 600, then 600 < 1000 and
        // sending is blocked; at 11 000 it is allowed again.
        long last = prefs().getLong("lastSendTime_" + chatId, 0);
        // The stored value is compared with TimeUtils.currentTime, so setLastSendTime must be
        // given a time from that same clock for the interval to hold.
        return TimeUtils.currentTime() - last >= GROUP_SEND_INTERVAL;
    }
}
