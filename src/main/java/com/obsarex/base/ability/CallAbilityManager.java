/*
 * Starts and queries calls through the CallEngine singleton for the signed-in user. me() reads
 * that user's uid from SpManager on every call.
 */
package com.obsarex.base.ability;

import callengine.CallEngine;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;

import java.util.Arrays;

/** The app's audio/video calls, handed to the call engine. */
public final class CallAbilityManager {
    private static final CallAbilityManager INSTANCE = new CallAbilityManager();

    public static CallAbilityManager getInstance() {
        return INSTANCE;
    }

    /**
     * An empty string when no user is stored.
     */
    private static String me() {
        UserInfoApi.UserInfo user = SpManager.getInstance().getUserInfo();
        return user == null ? "" : user.getUserUid();
    }

    /** Joins the group's call (started if none is running) and invites the given members to it. */
    public void joinGroupCall(boolean isVideo, String groupId, String channelId, String... invited) {
        CallEngine.get().joinLocal(me(), channelId, isVideo);
        // Invites go out only after joining, on the same channel; an empty invited array sends an
        // empty list.
        CallEngine.get().invite(channelId, Arrays.asList(invited));
    }

    /** This device is in a call. */
    public boolean isCalling() {
        return CallEngine.get().localCall() != null;
    }

    /** Calls the peer of a single chat (name and avatar are what the call screen shows of the peer). */
    public void callSingle(String chatId, String name, String avatar, boolean isVideo) {
        // Orders the two uids so that both sides build the same channel name. For example, me "b7"
        // with chatId "a3" gives "a3_b7", and the peer calling back builds "a3_b7" as well.
        String me = me();
        String channel = me.compareTo(chatId) < 0 ? me + "_" + chatId : chatId + "_" + me;
        CallEngine.get().joinLocal(me, channel, isVideo);
    }
}
