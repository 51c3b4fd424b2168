// Stand-in for the IM client SDK (com.owen.im, not obtainable): messages. Sends to the server
// stand-in, takes its pushes (ConnectionManager.onPush), keeps every message in the local store and
// tells the listeners of the chats (all on the main thread).
// Server paths: im/msg/send, im/msg/sync, im/msg/history, im/msg/read, im/msg/recall,
// im/msg/delete, im/msg/clear (see imserver.ImRoutes). Push types: msg, read, senders, top.
package com.owen.im.internal;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.callback.interfaces.ResultCallback;
import com.owen.im.callback.interfaces.ValueCallback;
import com.owen.im.internal.cache.storage.StorageUtil;
import com.owen.im.internal.connect.db.ImDb;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.mode.FindMessageBean;
import com.owen.im.internal.connect.http.task.ClearMessageTask;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.ReadStatusChangedListener;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.model.message.MergeForwardMessage;
import com.owen.im.internal.tool.TimeUtils;
import com.owen.im.utils.MMKVUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BiConsumer;

public class MessageManager {
    /** Messages per history page. */
    public static final int PAGE = 20;
    public static final int TYPE_IMAGE = 1, TYPE_VIDEO = 2, TYPE_MERGE_FORWARD = 18, TYPE_RECALL = 8, TYPE_DELETE = 9;
    private final OIM oim;
    private final Map<String, SendMessageListener> sendListeners = new ConcurrentHashMap<>();
    private final Map<String, MessageReceiveListener> receiveListeners = new ConcurrentHashMap<>();
    /** The read-receipt and pin-change listeners of the open chat screens, the upper screen's first: it alone hears. */
    private final Deque<ReadStatusChangedListener> readListeners = new ConcurrentLinkedDeque<>();
    private volatile Runnable historyReloadListener;
    private volatile BiConsumer<String, String[]> sendersRemovedListener;
    private final Deque<ValueCallback<String>> msgTopChangedListeners = new ConcurrentLinkedDeque<>();

    public MessageManager(OIM oim) {
        this.oim = oim;
    }

    private ImDb db() {
        return oim.db();
    }

    // ---- listeners

    /** Listener of the messages sent in chatId. */
    public void E(String chatId, SendMessageListener l) { sendListeners.put(chatId, l); }
    /** Listener of the messages received; every registered one hears every chat (targetId says which). */
    public void D(String chatId, MessageReceiveListener l) { receiveListeners.put(chatId, l); }
    /** Removes the send listener of chatId. */
    public void p0(String chatId) { sendListeners.remove(chatId); }
    /** Removes the receive listener of chatId. */
    public void o0(String chatId) { receiveListeners.remove(chatId); }
    /** The read-receipt listener of the screen opened last; null removes it, and the screen below hears again. */
    public void L0(ReadStatusChangedListener l) { if (l != null) readListeners.push(l); else readListeners.poll(); }
    /** Called after a resync stored messages that were missed. */
    public void setOnHistoryReloadListener(Runnable l) { historyReloadListener = l; }
    /** Called with a chat and the senders whose messages the server removed from it. */
    public void setOnSendersRemovedListener(BiConsumer<String, String[]> l) { sendersRemovedListener = l; }
    /** Called with the chat id whose pinned messages changed (the screen opened last; null removes it, as L0). */
    public void setOnMsgTopChangedListener(ValueCallback<String> l) { if (l != null) msgTopChangedListeners.push(l); else msgTopChangedListeners.poll(); }

    // ---- sending

    /** Sends a message that first needs preprocessing: the chat's send listener gets it (b) with a callback that sends it. */
    public void z0(MsgBean bean) {
        prepare(bean);
        db().saveMsg(bean);
        SendMessageListener l = sendListeners.get(bean.getChatId());
        if (l == null) {
            A0(bean);
            return;
        }
        OIM.main(() -> l.b(bean, new PreprocessingCallback() {
            @Override
            public void a(MsgBean b) {
                A0(b);
            }

            @Override
            public void b(MsgBean b, Throwable e) {
                failed(b, e);
            }
        }));
    }

    /** Sends a message: stored and shown as sending (c), then sent (c, status 2 with sMsgId) or failed (a, status 3). */
    public void A0(MsgBean bean) {
        prepare(bean);
        db().saveMsg(bean);
        touchConversation(bean, false);
        notifySend(bean, null);
        OIM.SEND.execute(() -> {
            try {
                MsgBean s = OIM.GSON.fromJson(oim.post("im/msg/send", bean), MsgBean.class);
                bean.setsMsgId(s.getsMsgId());
                bean.setMsgTime(s.getMsgTime());
                bean.setSenderNickName(s.getSenderNickName());
                bean.setSenderAvatar(s.getSenderAvatar());
                bean.setSendTotalCount(s.getSendTotalCount());
                bean.setMsgStatus(MsgBean.STATUS_SENT);
                ImDb db = db();
                if (db == null) return;
                db.saveMsg(bean);
                touchConversation(bean, false);
                notifySend(bean, null);
            } catch (Exception e) {
                failed(bean, e);
            }
        });
    }

    private void prepare(MsgBean b) {
        if (TextUtils.isEmpty(b.getClientSeq())) b.setClientSeq(MsgBean.getFpMsgId());
        if (b.getMsgTime() == 0) b.setMsgTime(TimeUtils.currentTime());
        b.setSenderId(oim.uid());
        b.setMeSend(true);
        b.setMsgStatus(MsgBean.STATUS_SENDING);
    }

    private void failed(MsgBean b, Throwable e) {
        b.setMsgStatus(MsgBean.STATUS_FAILED);
        ImDb db = db();
        if (db != null) db.saveMsg(b);
        notifySend(b, e);
    }

    private void notifySend(MsgBean b, Throwable e) {
        SendMessageListener l = sendListeners.get(b.getChatId());
        if (l == null) return;
        MsgBean copy = OIM.GSON.fromJson(OIM.GSON.toJson(b), MsgBean.class);
        OIM.main(() -> { if (e == null) l.c(copy); else l.a(copy, e); });
    }

    // ---- receiving

    /** A push from the server (called on the push thread). */
    public void onPush(String type, JsonElement data) {
        ImDb db = db();
        if (db == null) return;
        JsonObject o = data.getAsJsonObject();
        switch (type) {
            case "msg":
                onIncoming(OIM.GSON.fromJson(data, MsgBean.class));
                break;
            case "read": {
                String clientSeq = o.get("clientSeq").getAsString(), chatId = o.get("chatId").getAsString();
                long read = o.get("readCount").getAsLong(), total = o.get("totalCount").getAsLong();
                MsgBean b = db.msg("clientSeq=?", clientSeq);
                if (b != null) {
                    b.setRead(true);
                    b.setSendReadCount(read);
                    b.setSendTotalCount(total);
                    db.saveMsg(b);
                }
                ReadStatusChangedListener l = readListeners.peek();
                int chatType = o.get("chatType").getAsInt();
                if (l != null) OIM.main(() -> l.a(clientSeq, chatId, chatType, read, total));
                break;
            }
            case "senders": {
                String chatId = o.get("chatId").getAsString();
                String[] uids = OIM.GSON.fromJson(o.get("uids"), String[].class);
                deleteMessagesBySenders(chatId, uids);
                BiConsumer<String, String[]> l = sendersRemovedListener;
                if (l != null) OIM.main(() -> l.accept(chatId, uids));
                break;
            }
            case "top": {
                String chatId = o.get("chatId").getAsString();
                ValueCallback<String> l = msgTopChangedListeners.peek();
                if (l != null) OIM.main(() -> l.a(chatId));
                break;
            }
            default:
        }
    }

    /** Stores a message from the server (as the server gave it to this user) and tells the listeners; false if known. */
    private synchronized boolean onIncoming(MsgBean b) {
        ImDb db = db();
        b.setMsgStatus(b.isMeSend() ? MsgBean.STATUS_SENT : MsgBean.STATUS_RECEIVED);
        if (b.getMessageType() == TYPE_DELETE) {
            db.deleteMsgs("chatId=? AND sMsgId=?", b.getChatId(), b.getsMsgId());
        } else if (db.msg("clientSeq=?", b.getClientSeq()) != null) {
            return false;
        } else if (b.getMessageType() == TYPE_RECALL) {
            JsonObject c = b.contentJson();
            db.deleteMsgs("chatId=? AND sMsgId=?", b.getChatId(), c.has("recallSMsgId") ? c.get("recallSMsgId").getAsString() : "");
            if (!c.has("showNotice") || c.get("showNotice").getAsBoolean()) db.saveMsg(b);
        } else {
            db.saveMsg(b);
            touchConversation(b, !b.isMeSend() && !b.isRead());
        }
        for (MessageReceiveListener l : receiveListeners.values()) OIM.main(() -> l.a(b, b.getChatId()));
        return true;
    }

    private void touchConversation(MsgBean b, boolean unread) {
        ImDb db = db();
        ConversationEntity c = db.conv(b.getChatId());
        if (c == null) c = new ConversationEntity(b.getChatId(), b.getChatType());
        if (b.getMsgTime() >= c.getLastTime()) {
            c.setLastClientSeq(b.getClientSeq());
            c.setLastTime(b.getMsgTime());
        }
        if (unread) c.setUnreadCount(c.getUnreadCount() + 1);
        db.saveConv(c);
    }

    /** Fetches what the server holds for this user since the last sync (run after each connect). */
    public void sync() {
        sync(null, false);
    }

    /**
     * Resync for the open chat: a sync; if it brought messages of chatId, the chat's history
     * callback gets the newest page as the whole list (c).
     */
    public void T(String chatId, boolean isGroup) {
        sync(chatId, isGroup);
    }

    private void sync(String chatId, boolean isGroup) {
        String uid = oim.uid();
        OIM.IO.execute(() -> {
            synchronized (this) {
                String key = "oim_sync_" + uid;
                try {
                    Map<String, Object> body = new HashMap<>();
                    body.put("after", MMKVUtil.a().getLong(key, 0));
                    List<MsgBean> list = OIM.GSON.fromJson(oim.post("im/msg/sync", body), new TypeToken<List<MsgBean>>() {}.getType());
                    boolean any = false, inChat = false;
                    long last = 0;
                    for (MsgBean b : list) {
                        boolean stored = onIncoming(b);
                        any |= stored;
                        inChat |= stored && b.getChatId().equals(chatId);
                        last = Math.max(last, b.getMsgTime());
                    }
                    if (last > 0) MMKVUtil.a().putLong(key, last);
                    Runnable l = historyReloadListener;
                    if (any && l != null) OIM.main(l);
                    HistoryMessageCallback cb = chatId == null ? null : OIMCenter.d().history(chatId);
                    if (inChat && cb != null) {
                        List<MsgBean> page = page(chatId, isGroup, 0);
                        OIM.main(() -> cb.c(page, page.size()));
                    }
                } catch (Exception ignored) {
                    // the next connect syncs again
                }
            }
        });
    }

    /** The chat became invalid (left, dissolved): its messages and conversation are dropped. */
    public void H(String chatId, boolean isGroup) {
        OIM.IO.execute(() -> {
            db().deleteMsgs("chatId=?", chatId);
            db().getWritableDatabase().delete("conv", "chatId=?", new String[]{chatId});
        });
    }

    // ---- history and lookups

    /**
     * Loads a page for the chat's history callback (OIMCenter): b() first, then a(page, isRefresh)
     * with the newest page (isRefresh or no anchor) or the page before the anchor; the local store
     * is filled from the server when it holds fewer than a page.
     */
    public void S(String chatId, boolean isRefresh, boolean isGroup, GetChatHistoryMessageTask.MsgInfoBean anchor, int shownCount, int historyCount) {
        HistoryMessageCallback cb = OIMCenter.d().history(chatId);
        if (cb != null) OIM.main(cb::b);
        long before = isRefresh || anchor == null ? 0 : anchor.time;
        OIM.IO.execute(() -> {
            List<MsgBean> page = page(chatId, isGroup, before);
            HistoryMessageCallback c = OIMCenter.d().history(chatId);
            if (c != null) OIM.main(() -> c.a(page, isRefresh));
        });
    }

    /** The stored messages from anchorTime on (0: the newest page), oldest first. */
    public void getChatHistory(String chatId, boolean isGroup, long anchorTime, GetChatHistoryCallback cb) {
        OIM.IO.execute(() -> {
            List<MsgBean> page = anchorTime > 0 ? db().msgs("chatId=? AND time>=?", new String[]{chatId, String.valueOf(anchorTime)}, false, 0)
                    : page(chatId, isGroup, 0);
            OIM.main(() -> cb.onSuccess(page, false, page.size() == PAGE));
        });
    }

    private List<MsgBean> page(String chatId, boolean isGroup, long before) {
        ImDb db = db();
        List<MsgBean> local = db.page(chatId, before, PAGE);
        if (local.size() < PAGE) {
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("chatId", chatId);
                body.put("chatType", isGroup ? 1 : 0);
                body.put("before", local.isEmpty() ? before : local.get(0).getMsgTime());
                body.put("size", PAGE - local.size());
                List<MsgBean> remote = OIM.GSON.fromJson(oim.post("im/msg/history", body), new TypeToken<List<MsgBean>>() {}.getType());
                for (MsgBean b : remote) {
                    if (db.msg("clientSeq=?", b.getClientSeq()) != null) continue;
                    b.setMsgStatus(b.isMeSend() ? MsgBean.STATUS_SENT : MsgBean.STATUS_RECEIVED);
                    db.saveMsg(b);
                }
                if (!remote.isEmpty()) local = db.page(chatId, before, PAGE);
            } catch (IOException ignored) {
                // offline: the local page only
            }
        }
        return local;
    }

    /** The stored messages around the one with clientSeq at time (half a page before, all after it), oldest first. */
    public List<MsgBean> L(boolean isGroup, String chatId, String clientSeq, long time) {
        String t = String.valueOf(time);
        List<MsgBean> list = db().msgs("chatId=? AND time<=?", new String[]{chatId, t}, true, PAGE / 2);
        Collections.reverse(list);
        list.addAll(db().msgs("chatId=? AND time>?", new String[]{chatId, t}, false, 0));
        return list;
    }

    /** The stored message of chatId with server id sMsgId, or null. */
    public MsgBean N(String chatId, String sMsgId) {
        return db().msg("chatId=? AND sMsgId=?", chatId, String.valueOf(sMsgId));
    }

    /** The stored message of chatId with client id (fp) clientSeq, or null. */
    public MsgBean getMessageByFp(String chatId, String fp) {
        MsgBean b = db().msg("chatId=? AND clientSeq=?", chatId, String.valueOf(fp));
        return b != null ? b : forwarded.get(chatId + "|" + fp);
    }

    /** Looks the message up in the background; cb gets it, or null if not stored. */
    public void findMessageByClientSeq(String chatId, String clientSeq, ValueCallback<MsgBean> cb) {
        OIM.IO.execute(() -> {
            MsgBean b = getMessageByFp(chatId, clientSeq);
            OIM.main(() -> cb.a(b));
        });
    }

    /** The chat's stored messages of the given types (none given: images and videos), oldest first; count 0 = all from start. */
    public void V(String chatId, int start, int count, HashSet<Integer> types, ValueCallback<List<MsgBean>> cb) {
        OIM.IO.execute(() -> {
            List<MsgBean> list = new ArrayList<>();
            for (MsgBean b : db().msgs("chatId=?", new String[]{chatId}, false, 0)) {
                int t = b.getMessageType();
                if (types == null || types.isEmpty() ? t == TYPE_IMAGE || t == TYPE_VIDEO : types.contains(t)) list.add(b);
            }
            List<MsgBean> out = list.subList(Math.min(start, list.size()), count > 0 ? Math.min(start + count, list.size()) : list.size());
            OIM.main(() -> cb.a(new ArrayList<>(out)));
        });
    }

    /** A pinned-message row of the server as a message: the stored one if any, else made from the row. */
    public MsgBean toMsgBean(String chatId, FindMessageBean.RowsBean row) {
        if (row == null) return null;
        MsgBean local = N(chatId, row.getsMsgId());
        if (local != null) return local;
        MsgBean b = new MsgBean();
        b.setChatId(chatId);
        b.setChatType(row.getChatType());
        b.setsMsgId(row.getsMsgId());
        b.setClientSeq(row.getClientSeq());
        b.setSenderId(row.getSenderId());
        b.setSenderNickName(row.getSenderNickName());
        b.setSenderAvatar(row.getSenderAvatar());
        b.setMessageType(row.getMessageType());
        b.setDisplayType(row.getDisplayType());
        b.setContent(row.getContent());
        b.setQuoteId(row.getQuoteId());
        b.setMsgTime(row.getMsgTime());
        b.setMeSend(TextUtils.equals(row.getSenderId(), oim.uid()));
        b.setMsgStatus(b.isMeSend() ? MsgBean.STATUS_SENT : MsgBean.STATUS_RECEIVED);
        return b;
    }

    /** The messages inside the merge forwards opened in each chat, by "chatId|clientSeq": found by getMessageByFp, kept out of the history. */
    private final Map<String, MsgBean> forwarded = new ConcurrentHashMap<>();

    /** The messages of a merge-forward message (msgFp), or of the one nested in it (curMsgFp) up to layers deep. Blocking. */
    public MergeForwardMessage getMergeForwardMessage(String chatId, String msgFp, String curMsgFp, int layers) {
        MsgBean top = getMessageByFp(chatId, msgFp);
        if (top == null) return null;
        MergeForwardMessage m = OIM.GSON.fromJson(top.getContent(), MergeForwardMessage.class);
        m = curMsgFp == null || curMsgFp.equals(msgFp) ? m : findNested(m, curMsgFp, layers);
        if (m != null && m.getMsgBeans() != null) for (MsgBean b : m.getMsgBeans()) forwarded.put(chatId + "|" + b.getClientSeq(), b);
        return m;
    }

    private MergeForwardMessage findNested(MergeForwardMessage m, String fp, int depth) {
        if (m == null || m.getMsgBeans() == null || depth <= 0) return null;
        for (MsgBean b : m.getMsgBeans()) {
            if (b.getMessageType() != TYPE_MERGE_FORWARD) continue;
            MergeForwardMessage inner = OIM.GSON.fromJson(b.getContent(), MergeForwardMessage.class);
            if (fp.equals(b.getClientSeq())) return inner;
            MergeForwardMessage found = findNested(inner, fp, depth - 1);
            if (found != null) return found;
        }
        return null;
    }

    // ---- changes

    /** Reports as read the messages named in report (from MsgBean.obtainUnReadMessages); the senders get receipts. */
    public void C0(MsgBean report) {
        OIM.IO.execute(() -> {
            List<String> ids = OIM.GSON.fromJson(report.getContent(), new TypeToken<List<String>>() {}.getType());
            ImDb db = db();
            int marked = 0;
            for (String id : ids) {
                MsgBean b = N(report.getChatId(), id);
                if (b != null && !b.isMeSend() && !b.isRead()) {
                    b.setRead(true);
                    db.saveMsg(b);
                    marked++;
                }
            }
            ConversationEntity c = db.conv(report.getChatId());
            if (c != null && marked > 0) {
                c.setUnreadCount(Math.max(0, c.getUnreadCount() - marked));
                db.saveConv(c);
            }
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("chatId", report.getChatId());
                body.put("chatType", report.getChatType());
                body.put("sMsgIds", ids);
                oim.post("im/msg/read", body);
            } catch (IOException ignored) {
                // the screen reports again while not connected
            }
        });
    }

    /** Recalls (withdraws) a sent message for everyone; cb gets its clientSeq and the result. */
    public void D0(MsgBean bean, ResultCallback<String> cb) {
        OIM.IO.execute(() -> {
            boolean ok;
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("chatId", bean.getChatId());
                body.put("chatType", bean.getChatType());
                body.put("sMsgId", bean.getsMsgId());
                oim.post("im/msg/recall", body);
                db().deleteMsgs("clientSeq=?", bean.getClientSeq());
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            boolean result = ok;
            OIM.main(() -> cb.a(bean.getClientSeq(), result));
        });
    }

    /** Deletes messages for me, or for both sides (alsoRemote); cb gets them and the result. */
    public void x0(List<MsgBean> beans, boolean alsoRemote, ResultCallback<List<MsgBean>> cb) {
        OIM.IO.execute(() -> {
            boolean ok = true;
            List<String> ids = new ArrayList<>();
            for (MsgBean b : beans) if (!TextUtils.isEmpty(b.getsMsgId())) ids.add(b.getsMsgId());
            try {
                if (!ids.isEmpty()) {
                    Map<String, Object> body = new HashMap<>();
                    body.put("chatId", beans.get(0).getChatId());
                    body.put("chatType", beans.get(0).getChatType());
                    body.put("sMsgIds", ids);
                    body.put("forAll", alsoRemote);
                    oim.post("im/msg/delete", body);
                }
                for (MsgBean b : beans) db().deleteMsgs("clientSeq=?", b.getClientSeq());
            } catch (IOException e) {
                ok = false;
            }
            boolean result = ok;
            OIM.main(() -> cb.a(beans, result));
        });
    }

    /** Deletes the chat's stored messages up to time before. */
    public boolean r0(String chatId, long before) {
        db().deleteMsgs("chatId=? AND time<=?", chatId, String.valueOf(before));
        return true;
    }

    /** Clears the chat's history for me (here and on the server). */
    public void J(String chatId, int chatType, ClearMessageTask.DeleteMessageCallback cb) {
        OIM.IO.execute(() -> {
            boolean ok;
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("chatId", chatId);
                body.put("chatType", chatType);
                oim.post("im/msg/clear", body);
                db().deleteMsgs("chatId=?", chatId);
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            boolean result = ok;
            OIM.main(() -> cb.a(result));
        });
    }

    /** Deletes the stored messages of these senders in the chat. */
    public void deleteMessagesBySenders(String chatId, String[] senderIds) {
        for (String s : senderIds) db().deleteMsgs("chatId=? AND senderId=?", chatId, s);
    }

    /** Replaces the stored content JSON of a message (e.g. a game sticker's result). */
    public void P0(String chatId, String clientSeq, String content) {
        update(chatId, clientSeq, b -> b.setContent(content));
    }

    /** Sets the local play status of a message (1 = voice played). */
    public void R0(String chatId, String clientSeq, int playStatus) {
        update(chatId, clientSeq, b -> b.setPlayStatus(playStatus));
    }

    /** Keeps a received text's translation and its translate status. */
    public void updateTranslate(String chatId, String clientSeq, String translation, int translateStatus) {
        update(chatId, clientSeq, b -> {
            b.setTranslateContent(translation);
            b.setTranslateStatus(translateStatus);
        });
    }

    /** Puts path as "localPath" into the message's content JSON. */
    public void updateFileLocalPath(String chatId, String clientSeq, String path) {
        update(chatId, clientSeq, b -> {
            JsonObject c = b.contentJson();
            c.addProperty("localPath", path);
            b.setContent(c.toString());
        });
    }

    private void update(String chatId, String clientSeq, ValueCallback<MsgBean> change) {
        MsgBean b = getMessageByFp(chatId, clientSeq);
        if (b == null) return;
        change.a(b);
        if (b != forwarded.get(chatId + "|" + clientSeq)) db().saveMsg(b);
    }

    /** Where a file of this chat is saved: files/oim/chat/<chatId>/<send|recv>/<fileName>. */
    public String getFileSavePath(String chatId, String senderId, String fileName, boolean isMeSend) {
        File dir = new File(StorageUtil.root(), "chat/" + chatId + "/" + (isMeSend ? "send" : "recv"));
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
