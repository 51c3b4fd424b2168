// Stand-in for the IM client SDK (com.owen.im, not obtainable). Entry point of the SDK:
//   OIM.getInstance().init(context)            once, at app start;
//   OIM.getInstance().connect(address, uid)    after sign-in: opens uid's local store and holds a
//                                              push channel to the server (reconnecting);
//   OIM.getInstance().disconnect()             at sign-out.
// Requests go to the server stand-in as POST address/<path> with header "uid" and a JSON body; the
// answer is {"code":10000,"message":..,"data":..}. The push channel is POST address/im/push: a
// response of JSON lines {"type":..,"data":..} kept open while connected. Every listener and
// callback of the SDK is called on the main thread.
package com.owen.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.owen.im.internal.ConnectionManager;
import com.owen.im.internal.ConversationManager;
import com.owen.im.internal.GroupManager;
import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.db.ImDb;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OIM {
    private static final OIM INSTANCE = new OIM();
    public static final Gson GSON = new Gson();
    /** Background work (requests, store); daemon threads. */
    public static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "oim");
        t.setDaemon(true);
        return t;
    });
    /** Sending, one message after another, so a chat's messages reach the server in order. */
    public static final ExecutorService SEND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "oim-send");
        t.setDaemon(true);
        return t;
    });
    private final OkHttpClient http = new OkHttpClient();
    private final MessageManager messageManager = new MessageManager(this);
    private final ConversationManager conversationManager = new ConversationManager(this);
    private final ConnectionManager connectionManager = new ConnectionManager(this);
    private final GroupManager groupManager = new GroupManager(this);
    private final GroupMemberManager groupMemberManager = new GroupMemberManager(this);
    private Context context;
    private volatile String address, uid;
    private volatile ImDb db;

    public static OIM getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Signs uid in: opens uid's store and connects to the server at address ("http://host:port"). */
    public synchronized void connect(String serverAddress, String uid) {
        disconnect();
        this.address = serverAddress.replaceAll("/+$", "");
        this.uid = uid;
        this.db = new ImDb(context(), uid);
        connectionManager.start(http);
    }

    public synchronized void disconnect() {
        connectionManager.stop();
        connectionManager.clearListeners(); // a signed-out client tells no screen of later connections
        if (db != null) db.close();
        db = null;
        uid = null;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /** The connection manager. */
    public ConnectionManager a() {
        return connectionManager;
    }

    /** The conversation manager. */
    public ConversationManager b() {
        return conversationManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public GroupMemberManager getGroupMemberManager() {
        return groupMemberManager;
    }

    /** The application context given to init (before init: the app's, from Utils). */
    public Context context() {
        return context != null ? context : Utils.getApp();
    }

    public String uid() {
        return uid;
    }

    public String address() {
        return address;
    }

    /** The signed-in user's store (null when signed out). */
    public ImDb db() {
        return db;
    }

    public static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** POSTs body to the server as the signed-in user and returns the answer's data (blocking). */
    public JsonElement post(String path, Object body) throws IOException {
        if (address == null) throw new ApiError(99999, "not connected");
        Request req = new Request.Builder().url(address + "/" + path).header("uid", uid)
                .post(RequestBody.create(GSON.toJson(body), MediaType.get("application/json"))).build();
        try (Response res = http.newCall(req).execute()) {
            JsonObject o = GSON.fromJson(res.body().string(), JsonObject.class);
            int code = o.get("code").getAsInt();
            if (code != 10000) throw new ApiError(code, o.has("message") ? o.get("message").getAsString() : "");
            return o.get("data");
        }
    }

    /** An answer with a code other than 10000 (or -1: no connection). */
    public static class ApiError extends IOException {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public static int code(Throwable e) {
            return e instanceof ApiError ? ((ApiError) e).code : -1;
        }
    }
}
