/*
 * Runs the upload step of sending a message with an attachment. uploadBeforeSend checks the
 * content type, then on a two-thread pool uploads the main file and, for videos, the cover through
 * upload, which streams the file and posts progress. Every listener call and every callback call
 * happens on the main thread through the shared Handler. Listeners are kept per chat id: a screen
 * registers with addListener and drops all of its chat's listeners with removeListeners.
 */
package com.obsarex.base.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.internal.listener.PreprocessingCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads the file of a picture, video, voice or file message to the server (POST upload/file,
 * the bytes as the body, header "name" URL-encoded; the answer's data is the file's url) before the message
 * goes out. The chat's listeners see the progress (MessageModel.getProgress, 0-100) and the end.
 */
public final class AttachUploadManager {
    public interface OnUploadListener {
        void onUpdate(MessageModel model);
    }

    private static final AttachUploadManager INSTANCE = new AttachUploadManager();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most two uploads run at once; further messages wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map of copy-on-write lists, so add and remove on any thread don't disturb tell
     * while it iterates on the main thread. Adding the same listener twice makes it hear each
     * update twice.
     */
    private final Map<String, List<OnUploadListener>> listeners = new ConcurrentHashMap<>();

    public static AttachUploadManager getInstance() {
        return INSTANCE;
    }

    /** Listens to the uploads of one chat. */
    public void addListener(String chatId, OnUploadListener listener) {
        listeners.computeIfAbsent(chatId, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Stops listening to the chat. */
    public void removeListeners(String chatId) {
        listeners.remove(chatId);
    }

    private void tell(MessageModel model) {
        List<OnUploadListener> list = listeners.get(model.getChatId());
        if (list != null) for (OnUploadListener l : list) l.onUpdate(model);
    }

    /**
     * The preprocessing of a message with a file (other messages are left to
     * MessageTranslateManage): uploads what is not uploaded yet, then hands the message on to be
     * sent; a failed upload fails the send.
     */
    public void uploadBeforeSend(MessageModel model, PreprocessingCallback callback) {
        MsgBaseContent content = model.getMessageTypeBaseModel();
        // Returns without calling the callback for any other content.
        if (!(content instanceof MsgImageContent || content instanceof MsgVoiceContent || content instanceof MsgFileContent)) return;
        executor.execute(() -> {
            try {
                // An existing url means the file was already uploaded, so only the missing parts
                // are uploaded.
                if (TextUtils.isEmpty(content.getUrl())) {
                    // A video's main file fills progress 0 to 90, leaving 90 to 100 for its cover;
                    // any other file uses 0 to 100.
                    content.setUrl(upload(model, new File(content.getLocalPath()), 0, content instanceof MsgVideoContent ? 90 : 100));
                }
                if (content instanceof MsgVideoContent) {
                    String cover = ((MsgVideoContent) content).getCoverPath();
                    if (TextUtils.isEmpty(content.getThumbUrl()) && !TextUtils.isEmpty(cover)) {
                        content.setThumbUrl(upload(model, new File(cover), 90, 100));
                    }
                } else if (content instanceof MsgImageContent && TextUtils.isEmpty(content.getThumbUrl())) {
                    // Pictures get no separate thumbnail upload; the full picture's url serves as
                    // the thumbnail.
                    content.setThumbUrl(content.getUrl());
                }
                // Progress reaches 100 only here, because upload caps its own reports at 99.
                main.post(() -> {
                    model.setUploadFileStatus(1);
                    model.setProgress(100);
                    tell(model);
                    callback.a(OIMMsgBeanConverterUtils.toMsgBean(model));
                });
            } catch (Exception e) {
                main.post(() -> {
                    model.setMsgStatus(3);
                    tell(model);
                    callback.b(OIMMsgBeanConverterUtils.toMsgBean(model), e);
                });
            }
        });
    }

    /** Uploads one file; progress runs from `from` to `to` percent. Returns the file's url. */
    private String upload(MessageModel model, File file, int from, int to) throws IOException {
        long length = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Reads 64 KB at a time and posts one progress update per chunk.
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                try (InputStream in = new FileInputStream(file)) {
                    for (int r; (r = in.read(buf)) > 0; ) {
                        sink.write(buf, 0, r);
                        done += r;
                        // Uses long arithmetic: from 0 to 90 with 65536 of 1000000 bytes sent
                        // gives 0 + 90 * 65536 / 1000000 = 5. Math.max keeps the divisor at least
                        // 1 for an empty file.
                        int percent = (int) (from + (to - from) * done / Math.max(1, length));
                        main.post(() -> {
                            // Held below 100 so listeners don't see completion before the server
                            // has answered.
                            model.setProgress(Math.min(percent, 99));
                            tell(model);
                        });
                    }
                }
            }
        };
        LoginModel user = SpManager.getInstance().getLoginModel();
        Request.Builder request = new Request.Builder().url(SpManager.getInstance().getServer() + "upload/file")
                .header("name", URLEncoder.encode(file.getName(), "UTF-8")).post(body);
        // The uid header is added only when a signed-in user with a uid is stored.
        if (user != null && user.getUserUID() != null) request.header("uid", user.getUserUID());
        try (Response response = client.newCall(request.build()).execute()) {
            // A non-2xx status or an empty body becomes an IOException carrying the HTTP code.
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // The JSON answer's code must be 10000; otherwise its message becomes the exception
            // text.
            if (json.get("code").getAsInt() != 10000) throw new IOException(json.get("message").getAsString());
            return json.get("data").getAsString();
        }
    }
}
