/*
 * Keeps a map from user id to an online flag, fed from two sources that both go through update:
 * the server's reply to the request isOnline sends, and the IM client's presence listener
 * registered when the singleton is built. update stores the new flag and tells every registered
 * callback only when the flag is new or has changed, so repeated identical reports stay silent.
 * The map and the callback list are concurrent collections, so updates and callback registration
 * need no extra locking between threads.
 */
package com.obsarex.base.utils;

import com.obsarex.base.http.api.OnlineStatusApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;
import com.owen.im.OIM;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online state of the peers of single chats (a peer is online while its IM client is connected):
 * asked of the server for every peer looked up (isOnline), then kept by the IM client's presence pushes;
 * callbacks hear each change.
 */
public final class OnlineStatusHelper {
    private static final OnlineStatusHelper INSTANCE = new OnlineStatusHelper();
    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    private final List<OnlineStatusCallback> callbacks = new CopyOnWriteArrayList<>();

    private OnlineStatusHelper() {
        OIM.getInstance().a().setPresenceListener(this::update);
    }

    public static OnlineStatusHelper getInstance() {
        return INSTANCE;
    }

    /** Last known state of the user (false until known); asks the server again. */
    public boolean isOnline(String uid) {
        // The request only refreshes the cache; its answer arrives after this method has returned
        // and reaches callers through the callbacks. So the first call for a user returns false
        // even if that user is online.
        HttpEngine.request(new OnlineStatusApi(Collections.singletonList(uid)), new SimpleHttpCallback<HttpData<Map<String, Boolean>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Map<String, Boolean>> result) {
                // A null data map leaves the cache untouched, and a missing or null flag for a
                // user is stored as offline.
                if (result.getData() != null) result.getData().forEach((u, on) -> update(u, Boolean.TRUE.equals(on)));
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        return Boolean.TRUE.equals(online.get(uid));
    }

    public void addCallback(OnlineStatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(OnlineStatusCallback callback) {
        callbacks.remove(callback);
    }

    private void update(String uid, boolean now) {
        Boolean before = online.put(uid, now);
        // before == null marks the first report for this user, which notifies even when the flag
        // is false. For example, a first false notifies, a second false stays silent, and a later
        // true notifies.
        if (before == null || before != now) {
            for (OnlineStatusCallback cb : callbacks) cb.onOnlineStatusChanged(now, uid);
        }
    }
}
