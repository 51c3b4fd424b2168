/*
 * Sends every SDK request the same way. build turns an api object into a POST, OkHttp runs it, and
 * parse checks the HTTP status and the server's success flag before reading the body into the type
 * named by the callback or ResponseClass. Asynchronous answers return on the main thread through
 * deliver, which skips them once the owner is destroyed; execute runs on the calling thread and
 * throws instead.
 */
package com.obsarex.jimsdk.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.http.model.ResponseClass;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.exception.ResultException;
import com.obsarex.jimsdk.http.model.LoginModel;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP to the configured server (SpManager.getServer()): POST server + api.getApi(), the api's
 * fields as JSON, header uid = the signed-in user; the answer read into the callback's type.
 */
public final class HttpEngine {
    public static final Gson GSON = new Gson();
    /**
     * One shared client, so connections and threads are pooled across all requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private HttpEngine() {
    }

    /** The answer is dropped once the owner is destroyed. */
    public static <T> void request(LifecycleOwner owner, IRequestApi api, SimpleHttpCallback<T> cb) {
        Call call = CLIENT.newCall(build(api));
        // Only a BaseActivity owner is handed the call, and this happens before it is queued.
        if (owner instanceof BaseActivity) ((BaseActivity<?>) owner).onStart(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(owner, () -> cb.onFail(e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the response even when parsing throws.
                try (Response r = response) {
                    // Parsing runs on OkHttp's worker thread; only the callback is posted to the
                    // main thread.
                    T result = parse(r, typeOf(cb, SimpleHttpCallback.class));
                    deliver(owner, () -> cb.onSucceed(result));
                } catch (Exception e) {
                    // An HTTP error, bad JSON and a server failure code all end in onFail.
                    deliver(owner, () -> cb.onFail(e));
                }
            }
        });
    }

    public static <T> void request(IRequestApi api, SimpleHttpCallback<T> cb) {
        request(null, api, cb);
    }

    /** Synchronous; a non-success code throws ResultException. */
    public static <T> T execute(IRequestApi api, ResponseClass<T> type) throws Exception {
        try (Response r = CLIENT.newCall(build(api)).execute()) {
            return parse(r, typeOf(type, ResponseClass.class));
        }
    }

    private static Request build(IRequestApi api) {
        // The user and the server are read at each build, so a sign-in or a server change applies
        // to the next request.
        LoginModel user = SpManager.getInstance().getLoginModel();
        Request.Builder b = new Request.Builder().url(SpManager.getInstance().getServer() + api.getApi())
                .post(RequestBody.create(GSON.toJson(api), JSON));
        // Without a signed-in user, the header is left off rather than sent empty.
        if (user != null && user.getUserUID() != null) b.header("uid", user.getUserUID());
        return b.build();
    }

    private static <T> T parse(Response r, Type type) throws Exception {
        // A status outside 200 to 299 fails before the body is read.
        if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
        JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
        // The body is read once as the bare envelope to check success, then again into the full
        // type.
        HttpData<?> data = GSON.fromJson(json, HttpData.class);
        if (!data.isSuccess()) throw new ResultException(data);
        return GSON.fromJson(json, type);
    }

    /** The type argument an (anonymous) subclass gives to base; HttpData when none is given. */
    private static Type typeOf(Object o, Class<?> base) {
        // Walks up from the object's class. For new SimpleHttpCallback<HttpData<String>>(){}, the
        // anonymous class's generic superclass yields HttpData<String>; a class with no type
        // argument reaches base and stops.
        for (Class<?> c = o.getClass(); c != null && c != base; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        // With the fallback, the data part is read untyped.
        return HttpData.class;
    }

    private static void deliver(LifecycleOwner owner, Runnable r) {
        MAIN.post(() -> {
            // The state is checked when the post runs on the main thread, so an owner destroyed
            // after the answer arrived still drops it.
            if (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) r.run();
        });
    }
}
