// Server stand-in, IM part (the app's IM server is not to be had here): messages of single and
// group chats, history pages, read receipts, recall and delete, pin/do-not-disturb settings, groups,
// friend detail, the forward pre-check, upload authority, and the push channel of each signed-in client.
// Conventions: a single chat's chatId is, for each side, the OTHER side's uid (A sends with chatId B;
// B receives it with chatId A); a group chat's chatId is the group id on both sides. Messages go out
// as each user sees them (the client SDK's MsgBean fields). Server times are unique and increasing.
// Push channel: POST /im/push (header uid) answers a stream of JSON lines {"type":..,"data":..}:
// "hello" {time} first, then "msg" (a message, incl. type 8 recall notices and type 9 deletions),
// "read" {clientSeq, chatId, chatType, readCount, totalCount} to a sender, "presence" {uid, online}
// to every other connected user when a user's first channel opens or last one closes, "ping" {} each
// second (a closed channel is found when a write fails), and, sent by other areas through push(),
// "senders" {chatId, uids} and "top" {chatId}.
package imserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImRoutes {
    public static final String PATH_FRIEND_DETAIL = "contact/friend/detail", PATH_USER_AUTHORITY = "user/authority";
    private static final int FAIL = 99999;
    /** The file helper's chatId for every user: the user's own notes, a single chat with no other side. */
    public static final String FILE_HELPER = "100002";
    private final StubServer s;
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** uid -> open push channels. */
    private final Map<String, List<OutputStream>> channels = new HashMap<>();
    /** "uid|chatKey" -> time before which the user cleared the chat. */
    private final Map<String, Long> cleared = new HashMap<>();
    /** "uid|chatId" -> {"dnd":bool, "pinned":bool}. */
    private final Map<String, Map<String, Boolean>> settings = new HashMap<>();
    /** "uid|friendUid" -> more fields of the friend as uid's contact (remarks, status, canMsgTime, ...). */
    public final Map<String, Map<String, Object>> contactFields = new java.util.concurrent.ConcurrentHashMap<>();
    /** "uid|blockedUid": uid has blocked blockedUid. */
    public final Set<String> blocked = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** "uid|typeCode" denied uploads. */
    public final Set<String> deniedUploads = new HashSet<>();
    private long lastTime, seq;

    /** A stored message (chat of a single message: sender + target uid; of a group: target = group id). */
    public static class Msg {
        public String sMsgId, clientSeq, senderId, targetId, content, quoteId;
        public int chatType, messageType, displayType;
        public long msgTime;
        public final Set<String> readers = new LinkedHashSet<>(), hiddenFor = new HashSet<>();
    }

    public static class Group {
        public String groupId, groupName, groupAvatar = "";
        public boolean banned, privateChat, activeEnabled, groupInformStatus, netCall;
        /** Messages before this time are not to be shown (0 none). */
        public long canMsgTime;
        /** uid -> activity score, where the group keeps them. */
        public final Map<String, Long> scores = new HashMap<>();
        /** uid -> role (0 member, 1 admin, 2 owner), in joining order. */
        public final Map<String, Integer> members = new LinkedHashMap<>();
    }

    private ImRoutes(StubServer s) {
        this.s = s;
    }

    public static void register(StubServer s) {
        ImRoutes im = new ImRoutes(s);
        s.put(im);
        s.raw("im/push", im::openPush);
        s.route("im/msg/send", im::send);
        s.route("im/msg/sync", r -> im.sync(r.uid, r.body.get("after").getAsLong()));
        s.route("im/msg/history", im::history);
        s.route("im/msg/read", im::read);
        s.route("im/msg/recall", im::recall);
        s.route("im/msg/delete", im::delete);
        s.route("im/msg/clear", im::clear);
        s.route("im/conversation/set", im::setConversation);
        s.route("im/group/info", r -> { // with the newest unread notice, asked of ChatRoutes outside this lock
            Map<String, Object> v = im.groupInfo(r);
            v.put("groupNotice", s.get(ChatRoutes.class).newestUnread(r.str("groupId"), r.uid));
            return v;
        });
        s.route("im/group/members", im::groupMembers);
        s.route(PATH_FRIEND_DETAIL, im::friendDetail);
        s.route("im/msg/forward/precheck", im::forwardPreCheck);
        s.route(PATH_USER_AUTHORITY, r -> r.uid != null && s.user(r.uid) != null && !im.deniedUploads.contains(r.uid + "|" + r.str("typeCode")));
    }

    /** Adds a group whose owner is owner (role 2) and whose other members have role 0. */
    public synchronized Group addGroup(String groupId, String name, String owner, String... members) {
        Group g = new Group();
        g.groupId = groupId;
        g.groupName = name;
        g.members.put(owner, 2);
        for (String m : members) g.members.put(m, 0);
        groups.put(groupId, g);
        return g;
    }

    /** The server's own message to a group (sender "system"): a notice of a change (type 100) or a call event (20). */
    public synchronized Msg system(String groupId, int messageType, int displayType, Object content) {
        Msg m = store("system", "sys" + seq, 1, groupId, messageType, StubServer.GSON.toJson(content));
        m.displayType = displayType;
        pushToMembers(m, "");
        return m;
    }

    public synchronized List<Msg> messages() {
        return new ArrayList<>(msgs);
    }

    // ---- push channel

    private void openPush(HttpExchange ex) throws IOException {
        String uid = ex.getRequestHeaders().getFirst("uid");
        ex.getRequestBody().readAllBytes();
        if (uid == null || s.user(uid) == null) {
            StubServer.send(ex, 401, new byte[0], "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        Map<String, Object> hello = new HashMap<>();
        hello.put("time", now());
        synchronized (this) {
            List<OutputStream> open = channels.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
            open.add(out);
            write(uid, out, "hello", hello);
            if (open.size() == 1) presence(uid, true);
        }
        // The exchange stays open: later pushes are written to out; a ping each second finds it closed.
        try {
            while (channels.get(uid).contains(out)) {
                Thread.sleep(1000);
                synchronized (this) {
                    if (channels.get(uid).contains(out)) write(uid, out, "ping", new HashMap<>());
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /** Whether uid has an open push channel (the IM client is connected). */
    public synchronized boolean isConnected(String uid) {
        return !channels.getOrDefault(uid, new ArrayList<>()).isEmpty();
    }

    private void presence(String uid, boolean online) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uid", uid);
        p.put("online", online);
        for (String other : new ArrayList<>(channels.keySet())) if (!other.equals(uid)) push(other, "presence", p);
    }

    /** Pushes an event to every open channel of uid. */
    public synchronized void push(String uid, String type, Object data) {
        for (OutputStream out : channels.getOrDefault(uid, new ArrayList<>())) write(uid, out, type, data);
    }

    private void write(String uid, OutputStream out, String type, Object data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        event.put("data", data);
        try {
            out.write((StubServer.GSON.toJson(event) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            if (channels.get(uid).remove(out) && channels.get(uid).isEmpty()) presence(uid, false);
        }
    }

    // ---- messages

    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    /** The members of m's chat. */
    private Set<String> members(Msg m) {
        if (m.chatType == 1) {
            Group g = groups.get(m.targetId);
            return g == null ? new HashSet<>() : g.members.keySet();
        }
        return new LinkedHashSet<>(List.of(m.senderId, m.targetId));
    }

    /** The chat id of m as uid sees it. */
    private static String chatOf(Msg m, String uid) {
        return m.chatType == 1 || !m.targetId.equals(uid) ? m.targetId : m.senderId;
    }

    /** Whether m is in uid's view of chatId (chatType) and visible to uid (after a clear and the contact's canMsgTime). */
    private boolean visible(Msg m, String uid) {
        Long c = cleared.get(uid + "|" + chatOf(m, uid));
        Object from = contactFields.getOrDefault(uid + "|" + chatOf(m, uid), new HashMap<>()).get("canMsgTime");
        return members(m).contains(uid) && !m.hiddenFor.contains(uid) && (c == null || m.msgTime > c)
                && (from == null || m.msgTime > ((Number) from).longValue());
    }

    private boolean inChat(Msg m, String uid, String chatId, int chatType) {
        return m.chatType == chatType && chatOf(m, uid).equals(chatId) && visible(m, uid);
    }

    /** m as uid sees it (the client SDK's MsgBean fields). */
    private Map<String, Object> view(Msg m, String uid) {
        StubServer.User sender = s.user(m.senderId);
        boolean me = m.senderId.equals(uid);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("clientSeq", m.clientSeq);
        v.put("sMsgId", m.sMsgId);
        v.put("chatId", chatOf(m, uid));
        v.put("chatType", m.chatType);
        v.put("senderId", m.senderId);
        v.put("senderNickName", sender == null ? "" : sender.nickname);
        v.put("senderAvatar", sender == null ? "" : sender.avatar);
        v.put("meSend", me);
        v.put("messageType", m.messageType);
        v.put("displayType", m.displayType);
        v.put("content", m.content);
        v.put("msgTime", m.msgTime);
        v.put("read", me ? !m.readers.isEmpty() : m.readers.contains(uid));
        v.put("sendReadCount", m.readers.size());
        v.put("sendTotalCount", members(m).size() - 1);
        v.put("quoteId", m.quoteId);
        return v;
    }

    private Msg store(String uid, String clientSeq, int chatType, String targetId, int type, String content) {
        Msg m = new Msg();
        m.sMsgId = "S" + (++seq);
        m.clientSeq = clientSeq;
        m.senderId = uid;
        m.chatType = chatType;
        m.targetId = targetId;
        m.messageType = type;
        m.content = content;
        m.msgTime = now();
        msgs.add(m);
        return m;
    }

    private void pushToMembers(Msg m, String except) {
        for (String u : members(m)) if (!u.equals(except)) push(u, "msg", view(m, u));
    }

    private void checkChat(String uid, String chatId, int chatType) throws StubServer.ApiException {
        if (uid == null || s.user(uid) == null) throw new StubServer.ApiException(FAIL, "not signed in");
        if (chatType == 1 ? !groups.containsKey(chatId) || !groups.get(chatId).members.containsKey(uid) : s.user(chatId) == null && !FILE_HELPER.equals(chatId))
            throw new StubServer.ApiException(FAIL, "no such chat: " + chatId);
    }

    private synchronized Object send(StubServer.Request r) throws StubServer.ApiException {
        String chatId = r.str("chatId"), clientSeq = r.str("clientSeq");
        int chatType = r.num("chatType", 0);
        checkChat(r.uid, chatId, chatType);
        if (clientSeq == null) throw new StubServer.ApiException(FAIL, "no clientSeq");
        for (Msg m : msgs) if (m.senderId.equals(r.uid) && clientSeq.equals(m.clientSeq)) return view(m, r.uid);
        Msg m = store(r.uid, clientSeq, chatType, chatId, r.num("messageType", 0), r.str("content"));
        m.displayType = r.num("displayType", 0);
        m.quoteId = r.str("quoteId");
        pushToMembers(m, r.uid);
        return view(m, r.uid);
    }

    /** Every message uid can see with a time after after, oldest first. */
    private synchronized Object sync(String uid, long after) {
        List<Object> out = new ArrayList<>();
        for (Msg m : msgs) if (m.msgTime > after && visible(m, uid)) out.add(view(m, uid));
        return out;
    }

    /** The newest size messages of the chat older than before (0: the newest), oldest first. */
    private synchronized Object history(StubServer.Request r) throws StubServer.ApiException {
        String chatId = r.str("chatId");
        int chatType = r.num("chatType", 0), size = r.num("size", 20);
        long before = r.body.has("before") ? r.body.get("before").getAsLong() : 0;
        checkChat(r.uid, chatId, chatType);
        List<Object> out = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0 && out.size() < size; i--) {
            Msg m = msgs.get(i);
            if ((before <= 0 || m.msgTime < before) && inChat(m, r.uid, chatId, chatType)) out.add(0, view(m, r.uid));
        }
        return out;
    }

    private List<Msg> named(StubServer.Request r, String chatId, int chatType) {
        Set<String> ids = new HashSet<>();
        if (r.body.has("sMsgIds")) r.body.getAsJsonArray("sMsgIds").forEach(e -> ids.add(e.getAsString()));
        List<Msg> out = new ArrayList<>();
        for (Msg m : msgs) if (ids.contains(m.sMsgId) && inChat(m, r.uid, chatId, chatType)) out.add(m);
        return out;
    }

    /** Marks the named messages read by the user and sends each sender a receipt. */
    private synchronized Object read(StubServer.Request r) throws StubServer.ApiException {
        String chatId = r.str("chatId");
        int chatType = r.num("chatType", 0);
        checkChat(r.uid, chatId, chatType);
        for (Msg m : named(r, chatId, chatType)) {
            if (m.senderId.equals(r.uid) || !m.readers.add(r.uid)) continue;
            Map<String, Object> receipt = new LinkedHashMap<>();
            receipt.put("clientSeq", m.clientSeq);
            receipt.put("chatId", chatOf(m, m.senderId));
            receipt.put("chatType", m.chatType);
            receipt.put("readCount", m.readers.size());
            receipt.put("totalCount", members(m).size() - 1);
            push(m.senderId, "read", receipt);
        }
        return true;
    }

    /** Recalls the user's own message: it is removed and a recall notice (type 8) goes to the chat. */
    private synchronized Object recall(StubServer.Request r) throws StubServer.ApiException {
        String chatId = r.str("chatId"), id = r.str("sMsgId");
        int chatType = r.num("chatType", 0);
        checkChat(r.uid, chatId, chatType);
        Msg target = null;
        for (Msg m : msgs) if (m.sMsgId.equals(id) && m.senderId.equals(r.uid) && inChat(m, r.uid, chatId, chatType)) target = m;
        if (target == null) throw new StubServer.ApiException(FAIL, "no such message");
        msgs.remove(target);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("recallSMsgId", id);
        c.put("showNotice", true);
        c.put("backMsgType", 1); // withdrawn by its sender
        Msg notice = store(r.uid, "recall-" + id, chatType, target.targetId, 8, StubServer.GSON.toJson(c));
        pushToMembers(notice, null);
        return true;
    }

    /** Deletes the named messages for the user, or (forAll) for every member: they get a type 9 message. */
    private synchronized Object delete(StubServer.Request r) throws StubServer.ApiException {
        String chatId = r.str("chatId");
        int chatType = r.num("chatType", 0);
        checkChat(r.uid, chatId, chatType);
        boolean forAll = r.body.has("forAll") && r.body.get("forAll").getAsBoolean();
        for (Msg m : named(r, chatId, chatType)) {
            if (!forAll) {
                m.hiddenFor.add(r.uid);
                continue;
            }
            msgs.remove(m);
            for (String u : members(m)) {
                if (u.equals(r.uid)) continue;
                Map<String, Object> v = view(m, u);
                v.put("messageType", 9);
                v.put("clientSeq", "delete-" + m.sMsgId);
                v.put("content", null);
                push(u, "msg", v);
            }
        }
        return true;
    }

    /** Clears the chat's history for the user. */
    private synchronized Object clear(StubServer.Request r) throws StubServer.ApiException {
        checkChat(r.uid, r.str("chatId"), r.num("chatType", 0));
        cleared.put(r.uid + "|" + r.str("chatId"), now());
        return true;
    }

    /** Sets "dnd" and/or "pinned" of the user's conversation. */
    private synchronized Object setConversation(StubServer.Request r) throws StubServer.ApiException {
        checkChat(r.uid, r.str("chatId"), r.num("chatType", 0));
        Map<String, Boolean> m = settings.computeIfAbsent(r.uid + "|" + r.str("chatId"), k -> new HashMap<>());
        for (String k : new String[]{"dnd", "pinned"}) if (r.body.has(k)) m.put(k, r.body.get(k).getAsBoolean());
        return true;
    }

    // ---- groups and users

    private Group group(StubServer.Request r) throws StubServer.ApiException {
        Group g = groups.get(r.str("groupId"));
        // The client's group error codes: -1 dissolved, -2 removed from it, -3 banned.
        if (g == null) throw new StubServer.ApiException(-1, "no such group");
        if (!g.members.containsKey(r.uid)) throw new StubServer.ApiException(-2, "not a member");
        if (g.banned) throw new StubServer.ApiException(-3, "group banned");
        return g;
    }

    private synchronized Map<String, Object> groupInfo(StubServer.Request r) throws StubServer.ApiException {
        Group g = group(r);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("groupId", g.groupId);
        v.put("groupName", g.groupName);
        v.put("groupAvatar", g.groupAvatar);
        v.put("memberCount", g.members.size());
        v.put("userGroupRole", g.members.get(r.uid));
        v.put("privateChat", g.privateChat);
        v.put("activeEnabled", g.activeEnabled);
        v.put("groupInformStatus", g.groupInformStatus);
        v.put("netCall", g.netCall);
        v.put("canMsgTime", g.canMsgTime);
        return v;
    }

    private synchronized Object groupMembers(StubServer.Request r) throws StubServer.ApiException {
        Group g = group(r);
        List<Object> out = new ArrayList<>();
        g.members.forEach((uid, role) -> {
            StubServer.User u = s.user(uid);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("groupId", g.groupId);
            v.put("userUid", uid);
            v.put("userNickname", u == null ? uid : u.nickname);
            v.put("userAvatar", u == null ? "" : u.avatar);
            v.put("role", role);
            v.put("roleId", u == null ? 0 : 1); // the account's role: 0 for no account
            v.put("activityScore", g.scores.getOrDefault(uid, 0L));
            out.add(v);
        });
        return out;
    }

    /**
     * The targets (body "dialogList": dialogId, dialogType 1 for a group) the user can't forward to,
     * each as {dialogInfo: dialogId, name, avatar; detail: code}: 900018 a disabled account (its
     * contact "status" 1), 41032 a user who blocked the sender, 41052 a group gone, 41051 one the
     * user isn't in, 900019 a banned one, 41045 one muted as a whole (ChatRoutes) for a plain member.
     */
    private synchronized Object forwardPreCheck(StubServer.Request r) {
        Set<String> mutedGroups = s.get(ChatRoutes.class).mutedGroups;
        List<Object> out = new ArrayList<>();
        for (var e : r.body.getAsJsonArray("dialogList")) {
            String id = e.getAsJsonObject().get("dialogId").getAsString(), name = id, avatar = "";
            int code;
            if (e.getAsJsonObject().get("dialogType").getAsInt() == 1) {
                Group g = groups.get(id);
                if (g != null) { name = g.groupName; avatar = g.groupAvatar; }
                code = g == null ? 41052 : !g.members.containsKey(r.uid) ? 41051 : g.banned ? 900019
                        : mutedGroups.contains(id) && g.members.get(r.uid) == 0 ? 41045 : 0;
            } else {
                StubServer.User u = s.user(id);
                if (u != null) { name = u.nickname; avatar = u.avatar; }
                Object status = contactFields.getOrDefault(r.uid + "|" + id, new HashMap<>()).get("status");
                code = status instanceof Number && ((Number) status).intValue() == 1 ? 900018 : blocked.contains(id + "|" + r.uid) ? 41032 : 0;
            }
            if (code != 0) out.add(Map.of("dialogInfo", Map.of("dialogId", id, "name", name, "avatar", avatar), "detail", Map.of("code", code)));
        }
        return out;
    }

    /** The friend (body "friendUserUid") as a contact of the user (body "userUid" or the header uid). */
    private synchronized Object friendDetail(StubServer.Request r) throws StubServer.ApiException {
        String uid = r.str("userUid") != null ? r.str("userUid") : r.uid;
        StubServer.User f = s.user(r.str("friendUserUid"));
        if (f == null) throw new StubServer.ApiException(FAIL, "no such user");
        Map<String, Boolean> set = settings.getOrDefault(uid + "|" + f.uid, new HashMap<>());
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("userUid", f.uid);
        v.put("userName", f.uid);
        v.put("nickname", f.nickname);
        v.put("avatar", f.avatar);
        v.put("roleName", f.role);
        v.put("roleNameEn", f.role);
        v.put("msgTop", Boolean.TRUE.equals(set.get("pinned")) ? 1 : 0);
        v.put("msgNoPromt", Boolean.TRUE.equals(set.get("dnd")) ? 1 : 0);
        v.putAll(contactFields.getOrDefault(uid + "|" + f.uid, new HashMap<>()));
        return v;
    }
}
