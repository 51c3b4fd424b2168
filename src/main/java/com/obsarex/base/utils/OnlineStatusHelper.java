package com.obsarex.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.obsarex.base.http.api.OnlineStatusApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online state of the peers of single chats: asked of the server for every peer looked up (c),
 * again every POLL_INTERVAL while a callback is registered; callbacks hear each change.
 */
public final class OnlineStatusHelper {
    public static final long POLL_INTERVAL = 30_000;
    private static final OnlineStatusHelper INSTANCE = new OnlineStatusHelper();
    private final Map<String, Boolean> online = new HashMap<>();
    private final Set<String> watched = new LinkedHashSet<>();
    private final List<OnlineStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            query();
            main.postDelayed(this, POLL_INTERVAL);
        }
    };

    public static OnlineStatusHelper b() {
        return INSTANCE;
    }

    /** Last known state of the user (false until the server has answered); starts watching the user. */
    public synchronized boolean c(String uid) {
        if (watched.add(uid)) query();
        return Boolean.TRUE.equals(online.get(uid));
    }

    public void f(OnlineStatusCallback callback) {
        callbacks.add(callback);
        main.removeCallbacks(poll);
        main.postDelayed(poll, POLL_INTERVAL);
    }

    public void g(OnlineStatusCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty()) main.removeCallbacks(poll);
    }

    private void query() {
        List<String> uids;
        synchronized (this) {
            uids = new ArrayList<>(watched);
        }
        if (uids.isEmpty()) return;
        HttpEngine.request(new OnlineStatusApi(uids), new SimpleHttpCallback<HttpData<Map<String, Boolean>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Map<String, Boolean>> result) {
                if (result.getData() == null) return;
                for (Map.Entry<String, Boolean> e : result.getData().entrySet()) {
                    boolean now = Boolean.TRUE.equals(e.getValue());
                    Boolean before;
                    synchronized (OnlineStatusHelper.this) {
                        before = online.put(e.getKey(), now);
                    }
                    if (before == null || before != now) {
                        for (OnlineStatusCallback cb : callbacks) cb.a(now, e.getKey());
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }
}
