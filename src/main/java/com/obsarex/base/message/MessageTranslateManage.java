/*
 * Translates text messages in both directions through the one translate request.
 * translateBeforeSend runs as the text step of sending and answers the PreprocessingCallback.
 * translateReceived is called for incoming text and only notifies listeners and stores the result.
 * Every change of a message's translate status is pushed to all registered
 * MessageTranslateStatusListener instances. Receive-side settings are read from TranslateManager
 * once per user and chat and then cached, so after they change reloadReceiveConfig must be called
 * before the new ones take effect.
 */
package com.obsarex.base.message;

import android.text.TextUtils;

import com.obsarex.base.http.api.TranslateTextApi;
import com.obsarex.base.message.listener.MessageTranslateStatusListener;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.base.utils.SpManager;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.exception.ResultException;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.listener.PreprocessingCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Translates text messages through the server's translation: outgoing text before it is sent (the
 * chat's send-side settings) and received text on request (the receive side). Translate status:
 * 1 translating, 2 shown, 4 failed.
 */
public final class MessageTranslateManage {
    /** Server codes: no translation channel bound; translation quota used up. */
    public static final int CODE_NOT_BOUND = 40056, CODE_INSUFFICIENT = 40422;
    private static final MessageTranslateManage INSTANCE = new MessageTranslateManage();
    /**
     * Copy-on-write, so a listener may remove itself while a notification loop is running.
     */
    private final List<MessageTranslateStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by uid + "_" + chatId and guarded by the synchronized receiveConfig and
     * reloadReceiveConfig.
     */
    private final Map<String, TranslateEntity> receiveConfigs = new HashMap<>();

    public static MessageTranslateManage getInstance() {
        return INSTANCE;
    }

    public void addListener(MessageTranslateStatusListener listener) {
        // Adding a listener that is already present is ignored, so each listener hears each event
        // once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(MessageTranslateStatusListener listener) {
        listeners.remove(listener);
    }

    private static boolean isText(MessageModel model) {
        return model.getMessageTypeBaseModel() instanceof MsgTextContent;
    }

    private interface Done {
        void ok(String translation);

        void fail(int code, String msg);
    }

    /**
     * Sends the entity's channel code and language code but not its names; results come back only
     * through done.
     */
    private void translate(String uid, String chatId, String text, TranslateEntity entity, Done done) {
        HttpEngine.request(new TranslateTextApi(uid, chatId, text, entity.getTranslateChannelCode(), entity.getTranslateLanguageCode()),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        done.ok(result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A ResultException carries the server's code, such as CODE_INSUFFICIENT
                        // when the quota is used up; any other exception reports 99999.
                        int code = e instanceof ResultException ? ((ResultException) e).getHttpData().getCode() : 99999;
                        done.fail(code, e.getMessage());
                    }
                });
    }

    /**
     * The preprocessing of an outgoing text message (other messages are left to AttachUploadManager):
     * with send-side translation on, the translation goes with the text; a failed translation
     * fails the send. Otherwise the text is sent as it is.
     */
    public void translateBeforeSend(String uid, MessageModel model, TranslateEntity entity, PreprocessingCallback callback) {
        // Returns without calling the callback for non-text content.
        if (!isText(model)) return;
        MsgTextContent content = (MsgTextContent) model.getMessageTypeBaseModel();
        // Status 2 means the message already carries its translation, so it is not translated
        // twice. SpManager.translateEnabled switches send-side translation off for all chats at
        // once.
        if (entity == null || !entity.isOpenTranslate() || !SpManager.translateEnabled || model.getTranslateStatus() == 2) {
            callback.a(OIMMsgBeanConverterUtils.toMsgBean(model));
            return;
        }
        // Listeners hear translate status 1 before the request is made.
        model.setTranslateStatus(1);
        for (MessageTranslateStatusListener l : listeners) l.onTranslateProgress(model, model.getMsgStatus(), 1);
        translate(uid, model.getChatId(), content.getContent(), entity, new Done() {
            @Override
            public void ok(String translation) {
                // The original content stays as it is; the translation is stored next to it, so
                // the converted bean is built with both.
                content.setSendTranslate(translation);
                model.setTranslateStatus(2);
                for (MessageTranslateStatusListener l : listeners) l.onStatusChanged(model);
                callback.a(OIMMsgBeanConverterUtils.toMsgBean(model));
            }

            @Override
            public void fail(int code, String msg) {
                model.setTranslateStatus(4);
                // Message status 3 marks the send as failed, the same value AttachUploadManager
                // sets on a failed upload.
                model.setMsgStatus(3);
                for (MessageTranslateStatusListener l : listeners) l.onSendTranslateFailed(model, code, msg);
                // The server's message becomes the exception text; its code reaches only the
                // listeners.
                callback.b(OIMMsgBeanConverterUtils.toMsgBean(model), new Exception(msg));
            }
        });
    }

    /**
     * Translates a received text with the chat's receive-side settings. A translated message is
     * translated again only when retranslate is set; auto marks a translation the user did not ask for.
     */
    public void translateReceived(String uid, String chatId, MessageModel model, boolean auto, boolean retranslate) {
        if (!isText(model)) return;
        MsgTextContent content = (MsgTextContent) model.getMessageTypeBaseModel();
        // An existing receive translation is shown again without a request unless retranslate is
        // true.
        if (!retranslate && !TextUtils.isEmpty(content.getReceiveTranslate())) {
            model.setTranslateStatus(2);
            for (MessageTranslateStatusListener l : listeners) l.onStatusChanged(model);
            return;
        }
        TranslateEntity entity = receiveConfig(uid, chatId);
        // No settings, or settings without a channel, fail at once with CODE_NOT_BOUND and no
        // request; the listeners get a null message.
        if (entity == null || TextUtils.isEmpty(entity.getTranslateChannelCode())) {
            model.setTranslateStatus(4);
            for (MessageTranslateStatusListener l : listeners) l.onReceiveTranslateFailed(model, model.getMsgStatus(), CODE_NOT_BOUND, null);
            return;
        }
        model.setTranslateStatus(1);
        for (MessageTranslateStatusListener l : listeners) l.onTranslateProgress(model, model.getMsgStatus(), 1);
        translate(uid, chatId, content.getContent(), entity, new Done() {
            @Override
            public void ok(String translation) {
                content.setReceiveTranslate(translation);
                model.setTranslateStatus(2);
                // Also writes the translation to the message store through OIM, keyed by chat id
                // and client sequence, with status 2.
                OIM.getInstance().getMessageManager().updateTranslate(chatId, model.getClientSeq(), translation, 2);
                for (MessageTranslateStatusListener l : listeners) l.onStatusChanged(model);
            }

            @Override
            public void fail(int code, String msg) {
                // Status 0 for an automatic attempt, 4 when the user asked.
                model.setTranslateStatus(auto ? 0 : 4);
                // A translation the user did not ask for fails quietly: the text shows as it was.
                for (MessageTranslateStatusListener l : listeners) {
                    if (auto) l.onStatusChanged(model);
                    else l.onReceiveTranslateFailed(model, model.getMsgStatus(), code, msg);
                }
            }
        });
    }

    private synchronized TranslateEntity receiveConfig(String uid, String chatId) {
        String key = uid + "_" + chatId;
        // A chat with no saved settings caches null too, because containsKey still finds the key;
        // TranslateManager is then not asked again until reloadReceiveConfig.
        if (!receiveConfigs.containsKey(key)) receiveConfigs.put(key, TranslateManager.getInstance().getReceiveConfig(uid, chatId));
        return receiveConfigs.get(key);
    }

    /** Reads the chat's receive-side settings again (after they were changed). */
    public synchronized void reloadReceiveConfig(String uid, String chatId) {
        // Overwrites the cached entry, including a cached null, with what TranslateManager holds
        // now.
        receiveConfigs.put(uid + "_" + chatId, TranslateManager.getInstance().getReceiveConfig(uid, chatId));
    }
}
