// Stand-in for the IM client SDK (com.owen.im, not obtainable): the push channel to the server and
// the connection listeners. While connected it reads JSON lines {"type":..,"data":..} from
// POST address/im/push; the first line ("hello", with the server time) means connected. When the
// channel breaks it reports the error and reconnects after 2 s until disconnect(). "presence" lines
// (a user's client came or went) go to the presence listener; "ping" lines are skipped.
package com.owen.im.internal;

import com.google.gson.JsonObject;
import com.owen.im.OIM;
import com.owen.im.internal.listener.SimpleConnectListener;
import com.owen.im.internal.tool.TimeUtils;

import java.io.BufferedReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConnectionManager {
    /** Hears that another user's client connected (online) or went away. */
    public interface PresenceListener {
        void a(String uid, boolean online);
    }

    private final OIM oim;
    private volatile PresenceListener presenceListener;
    private final List<SimpleConnectListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int status = SimpleConnectListener.DISCONNECTED;
    private volatile Thread thread;
    private volatile Call call;

    public ConnectionManager(OIM oim) {
        this.oim = oim;
    }

    /** Adds a listener; it is told the current status at once. */
    public void f(SimpleConnectListener listener) {
        listeners.add(listener);
        int s = status;
        OIM.main(() -> { if (listeners.contains(listener)) listener.b(s); });
    }

    /** Removes a listener. */
    public void q(SimpleConnectListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void setPresenceListener(PresenceListener listener) {
        presenceListener = listener;
    }

    /** 0 connecting, 1 connected, 2 disconnected. */
    public int getStatus() {
        return status;
    }

    public void start(OkHttpClient http) {
        OkHttpClient client = http.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        Thread t = new Thread(() -> run(client), "oim-push");
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    public void stop() {
        Thread t = thread;
        thread = null;
        if (call != null) call.cancel();
        if (t != null) {
            t.interrupt();
            setStatus(SimpleConnectListener.DISCONNECTED, 0, null);
        }
    }

    private void run(OkHttpClient client) {
        while (thread == Thread.currentThread()) {
            setStatus(SimpleConnectListener.CONNECTING, 0, null);
            Request req = new Request.Builder().url(oim.address() + "/im/push").header("uid", oim.uid())
                    .post(RequestBody.create("{}", MediaType.get("application/json"))).build();
            String error;
            try (Response res = (call = client.newCall(req)).execute()) {
                BufferedReader in = new BufferedReader(res.body().charStream());
                String line;
                while ((line = in.readLine()) != null && thread == Thread.currentThread()) {
                    JsonObject event = OIM.GSON.fromJson(line, JsonObject.class);
                    String type = event.get("type").getAsString();
                    if (type.equals("hello")) {
                        TimeUtils.offset = event.getAsJsonObject("data").get("time").getAsLong() - System.currentTimeMillis();
                        setStatus(SimpleConnectListener.CONNECTED, 0, null);
                        oim.getMessageManager().sync();
                    } else if (type.equals("presence")) {
                        JsonObject d = event.getAsJsonObject("data");
                        PresenceListener l = presenceListener;
                        if (l != null) OIM.main(() -> l.a(d.get("uid").getAsString(), d.get("online").getAsBoolean()));
                    } else if (!type.equals("ping")) {
                        oim.getMessageManager().onPush(type, event.get("data"));
                    }
                }
                error = "closed by server (" + res.code() + ")";
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            if (thread != Thread.currentThread()) return;
            setStatus(SimpleConnectListener.DISCONNECTED, -1, error);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void setStatus(int s, int code, String error) {
        status = s;
        OIM.main(() -> {
            for (SimpleConnectListener l : listeners) {
                l.b(s);
                if (error != null) l.a(code, error);
            }
        });
    }
}
