/*
 * A single method, called with the new state and the affected chat's id.
 */
package com.obsarex.jimsdk.jetim.callback.interfaces;

/** Told when a user's online state changes. */
public interface OnlineStatusCallback {
    void onOnlineStatusChanged(boolean isOnline, String chatId);
}
