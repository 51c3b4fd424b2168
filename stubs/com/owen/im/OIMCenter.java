// Stand-in for the IM client SDK (com.owen.im, not obtainable): holds the history callback of each
// open chat (MessageManager.S delivers pages to it).
package com.owen.im;

import com.owen.im.callback.interfaces.HistoryMessageCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OIMCenter {
    private static final OIMCenter INSTANCE = new OIMCenter();
    private final Map<String, HistoryMessageCallback> history = new ConcurrentHashMap<>();

    public static OIMCenter d() {
        return INSTANCE;
    }

    /** Registers the history callback of chatId. */
    public void a(String chatId, HistoryMessageCallback callback) {
        history.put(chatId, callback);
    }

    /** Unregisters it. */
    public void f(String chatId) {
        history.remove(chatId);
    }

    public HistoryMessageCallback history(String chatId) {
        return history.get(chatId);
    }
}
