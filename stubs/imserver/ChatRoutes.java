// Server stand-in, chat part: a chat's saved links, pinned messages, scheduled deletion, sticker
// packages with the users' liked and added ones, the translation channels with their languages,
// contact groups, new groups, collections, join applications, member mutes and group notices.
// Group members and roles are asked of the IM part (ImRoutes) through its "im/group/members" route.
package imserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoutes {
    private static final int FAIL = 99999;
    /** Translation channels (code, name) and the target languages (code, name) each offers. */
    private static final String[][][] CHANNELS = {
            {{"google", "Google"}, {"en", "English"}, {"zh", "Chinese"}, {"es", "Spanish"}},
            {{"deepl", "DeepL"}, {"en", "English"}, {"de", "German"}}};
    private final StubServer s;
    /** chat key -> its links (chatId, linkId, name, url). */
    private final Map<String, List<Map<String, Object>>> links = new HashMap<>();
    /** chat key -> sMsgIds pinned for all; "uid|chat key" -> pinned for the user, and for-all pins the user cancelled. */
    private final Map<String, Set<String>> topAll = new HashMap<>(), topMine = new HashMap<>(), topHidden = new HashMap<>();
    /** chat key -> days after which messages go (0 off). */
    private final Map<String, Integer> schedule = new HashMap<>();
    /** Sticker packages by id: id, name, description, cover, stickers (StickersBean fields). */
    private final Map<String, Map<String, Object>> packages = new LinkedHashMap<>();
    /** uid -> liked stickers, added package ids. */
    private final Map<String, List<Map<String, Object>>> liked = new HashMap<>();
    private final Map<String, Set<String>> added = new HashMap<>();
    /** Applications to join a group: managerUid, groupId, groupName, userUid, nickname, handled. */
    private final List<Map<String, Object>> applies = new ArrayList<>();
    /** uid -> contact groups (ugUuid, name). */
    private final Map<String, List<Map<String, Object>>> contactGroups = new HashMap<>();
    /** "groupId|uid" -> end of the member's mute (-1 for ever). */
    private final Map<String, Long> mutes = new HashMap<>();
    /** Groups muted as a whole. */
    public final Set<String> mutedGroups = new HashSet<>();
    /** Running group calls by group id (the fields of a call event). */
    private final Map<String, Map<String, Object>> calls = new HashMap<>();
    /** Group notices by id: noticeId, groupId, title, content, popup, top; and who read each. */
    private final Map<String, Map<String, Object>> notices = new LinkedHashMap<>();
    private final Map<String, Set<String>> noticeReaders = new HashMap<>();
    private int nextId = 1;

    ChatRoutes(StubServer s) { this.s = s; }

    public static void register(StubServer s) {
        ChatRoutes c = new ChatRoutes(s);
        s.put(c);
        s.route("chat/link/list", c::linkList);
        s.route("chat/link/save", r -> c.configChanged(r, r.num("chatType", 1) == 2, c.linkSave(r)));
        s.route("chat/link/delete", r -> c.configChanged(r, r.num("chatType", 1) == 2, c.linkDelete(r)));
        for (String kind : new String[]{"group", "single"}) {
            boolean group = kind.equals("group");
            s.route("chat/top/" + kind + "/check", r -> c.topCheck(r, group));
            s.route("chat/top/" + kind + "/set", r -> c.topSet(r, group));
            s.route("chat/top/" + kind + "/list", r -> c.topList(r, group));
        }
        s.route("chat/schedule/get", r -> Collections.singletonMap("delayDays", c.schedule.getOrDefault(c.key(r, r.num("isGroup", 0) == 1), 0)));
        s.route("chat/schedule/set", r -> c.configChanged(r, r.num("isGroup", 0) == 1, c.scheduleSet(r)));
        s.route("stickers/search", c::stickersSearch);
        s.route("stickers/collect/add", c::stickersCollect);
        s.route("stickers/package/detail", r -> c.packageView(r, c.packages.get(r.str("stickersPackageId"))));
        s.route("stickers/package/bySticker", c::packageBySticker);
        s.route("stickers/package/add", c::packageAdd);
        s.route("stickers/package/list", c::packageList);
        s.route("group/apply/list", c::applyList);
        s.route("translate/options", c::translateOptions);
        s.route("contact/group/list", r -> c.contactGroups(uid(r)));
        s.route("group/create", c::groupCreate);
        s.route("collect/list", c::collectList);
        s.route("group/member/forbid", c::memberForbid);
        s.route("group/forbid/info", c::forbidInfo);
        s.route("group/call/info", r -> c.calls.get(r.str("groupId")));
        s.route("group/member/history/delete", c::memberHistoryDelete);
        s.route("group/notice/read", r -> c.noticeRead(r));
        s.route("group/notice/check", r -> c.notices.containsKey(r.str("noticeId")));
        s.route("group/notice/modify", c::noticeModify);
        s.route("group/notice/detail", r -> { synchronized (c) { return c.notices.get(r.str("noticeId")); } });
        s.route("group/notice/list", r -> { synchronized (c) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> n : c.notices.values()) if (n.get("groupId").equals(r.str("groupId"))) out.add(0, n);
            return out;
        } });
    }

    private static String uid(StubServer.Request r) throws StubServer.ApiException {
        String uid = r.str("userUid") != null ? r.str("userUid") : r.uid;
        if (uid == null) throw new StubServer.ApiException(FAIL, "not signed in");
        return uid;
    }

    /** A group's id, or the pair of uids of a single chat. */
    private String key(StubServer.Request r, boolean group) throws StubServer.ApiException {
        String uid = uid(r), chatId = r.str("chatId");
        if (chatId == null) throw new StubServer.ApiException(FAIL, "no chatId");
        return group ? chatId : uid.compareTo(chatId) < 0 ? uid + "|" + chatId : chatId + "|" + uid;
    }

    /** The group's members with their roles (0 member, 1 admin, 2 owner), asked of the IM part as uid; empty when uid isn't one. */
    private Map<String, Integer> members(String groupId, String uid) {
        Map<String, Integer> out = new LinkedHashMap<>();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(s.getAddress() + "im/group/members").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("uid", uid);
            c.getOutputStream().write(StubServer.GSON.toJson(Map.of("groupId", groupId)).getBytes(StandardCharsets.UTF_8));
            JsonObject a = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (a.get("data").isJsonArray())
                for (JsonElement e : a.getAsJsonArray("data")) out.put(e.getAsJsonObject().get("userUid").getAsString(), e.getAsJsonObject().get("role").getAsInt());
        } catch (IOException e) {
            // no answer: no members
        }
        return out;
    }

    /** The users of the chat with the chat id each of them sees it under. */
    private Map<String, String> sides(String uid, String chatId, boolean group) {
        Map<String, String> out = new LinkedHashMap<>();
        if (group) for (String m : members(chatId, uid).keySet()) out.put(m, chatId);
        else {
            out.put(uid, chatId);
            out.put(chatId, uid);
        }
        return out;
    }

    private void requireManager(String uid, String groupId) throws StubServer.ApiException {
        if (members(groupId, uid).getOrDefault(uid, 0) < 1) throw new StubServer.ApiException(FAIL, "only the group's admins and owner may");
    }

    // ---- links

    private synchronized Object linkList(StubServer.Request r) throws StubServer.ApiException {
        boolean group = r.num("chatType", 1) == 2;
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> link : links.getOrDefault(key(r, group), List.of())) {
            Map<String, Object> seen = new LinkedHashMap<>(link);
            seen.put("chatId", r.str("chatId"));
            out.add(seen);
        }
        m.put("links", out);
        m.put("showNotice", group);
        return m;
    }

    private synchronized Object linkSave(StubServer.Request r) throws StubServer.ApiException {
        String name = r.str("name"), url = r.str("url"), linkId = r.str("linkId");
        if (name == null || name.isEmpty() || url == null || url.isEmpty()) throw new StubServer.ApiException(FAIL, "name and url needed");
        List<Map<String, Object>> list = links.computeIfAbsent(key(r, r.num("chatType", 1) == 2), k -> new ArrayList<>());
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("chatId", r.str("chatId"));
        link.put("linkId", linkId == null ? "L" + nextId++ : linkId);
        link.put("name", name);
        link.put("url", url);
        int at = indexOf(list, link.get("linkId"));
        if (at >= 0) list.set(at, link);
        else if (linkId != null) throw new StubServer.ApiException(FAIL, "no such link");
        else list.add(link);
        return link;
    }

    private synchronized Object linkDelete(StubServer.Request r) throws StubServer.ApiException {
        List<Map<String, Object>> list = links.getOrDefault(key(r, r.num("chatType", 1) == 2), new ArrayList<>());
        int at = indexOf(list, r.str("linkId"));
        if (at >= 0) list.remove(at);
        return at >= 0;
    }

    /** After a change of a group's links or scheduled deletion, its members' screens reload them (notice 2091). */
    private Object configChanged(StubServer.Request r, boolean group, Object answer) {
        if (group && !Boolean.FALSE.equals(answer)) s.get(ImRoutes.class).system(r.str("chatId"), 100, 2091, Map.of("content", ""));
        return answer;
    }

    private static int indexOf(List<Map<String, Object>> list, Object linkId) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).get("linkId").equals(linkId)) return i;
        return -1;
    }

    // ---- pinned messages: 1 pinned for all, 2 pinned for me; set 3 cancels for all, 4 for me

    private int topType(String uid, String key, String sMsgId) {
        if (topMine.getOrDefault(uid + "|" + key, Set.of()).contains(sMsgId)) return 2;
        boolean all = topAll.getOrDefault(key, Set.of()).contains(sMsgId) && !topHidden.getOrDefault(uid + "|" + key, Set.of()).contains(sMsgId);
        return all ? 1 : 0;
    }

    private synchronized Object topCheck(StubServer.Request r, boolean group) throws StubServer.ApiException {
        return Collections.singletonMap("type", topType(uid(r), key(r, group), r.str("sMsgId")));
    }

    private Object topSet(StubServer.Request r, boolean group) throws StubServer.ApiException {
        String uid = uid(r), key = key(r, group), id = r.str("sMsgId"), chatId = r.str("chatId");
        int type = r.num("topType", 0);
        if (group && (type == 1 || type == 3)) requireManager(uid, chatId);
        synchronized (this) {
            Set<String> all = topAll.computeIfAbsent(key, k -> new LinkedHashSet<>());
            Set<String> mine = topMine.computeIfAbsent(uid + "|" + key, k -> new LinkedHashSet<>());
            Set<String> hidden = topHidden.computeIfAbsent(uid + "|" + key, k -> new LinkedHashSet<>());
            switch (type) {
                case 1: all.remove(id); all.add(id); hidden.remove(id); mine.remove(id); break;
                case 2: mine.remove(id); mine.add(id); break;
                case 3: all.remove(id); break;
                case 4: mine.remove(id); hidden.add(id); break;
                default: throw new StubServer.ApiException(FAIL, "bad topType");
            }
        }
        ImRoutes im = s.get(ImRoutes.class);
        sides(uid, chatId, group).forEach((u, seen) -> im.push(u, "top", Collections.singletonMap("chatId", seen)));
        return true;
    }

    /** The messages pinned in the chat for the user, newest pin first, as FindMessageBean rows with their topType. */
    private synchronized Object topList(StubServer.Request r, boolean group) throws StubServer.ApiException {
        String uid = uid(r), key = key(r, group), chatId = r.str("chatId");
        List<String> ids = new ArrayList<>(topAll.getOrDefault(key, Set.of()));
        ids.addAll(topMine.getOrDefault(uid + "|" + key, Set.of()));
        Collections.reverse(ids);
        List<Object> rows = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            int type = topType(uid, key, id);
            if (type == 0) continue;
            for (ImRoutes.Msg m : s.get(ImRoutes.class).messages()) {
                boolean inChat = group ? m.chatType == 1 && m.targetId.equals(chatId)
                        : m.chatType == 0 && (uid.equals(m.senderId) && chatId.equals(m.targetId) || chatId.equals(m.senderId) && uid.equals(m.targetId));
                if (!id.equals(m.sMsgId) || !inChat || m.hiddenFor.contains(uid)) continue;
                StubServer.User sender = s.user(m.senderId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("sMsgId", m.sMsgId);
                row.put("clientSeq", m.clientSeq);
                row.put("senderId", m.senderId);
                row.put("senderNickName", sender == null ? "" : sender.nickname);
                row.put("senderAvatar", sender == null ? "" : sender.avatar);
                row.put("content", m.content);
                row.put("quoteId", m.quoteId);
                row.put("chatType", m.chatType);
                row.put("messageType", m.messageType);
                row.put("displayType", m.displayType);
                row.put("msgTime", m.msgTime);
                row.put("topType", type);
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- scheduled deletion

    /**
     * Keeps the days; with days on, the chat's older messages go for its members, who are told by
     * a system message (type 100, display 2321, content the days).
     */
    private Object scheduleSet(StubServer.Request r) throws StubServer.ApiException {
        int days = r.num("delayDays", 0);
        boolean group = r.num("isGroup", 0) == 1;
        String uid = uid(r), chatId = r.str("chatId");
        if (days < 0) throw new StubServer.ApiException(FAIL, "bad delayDays");
        if (group) requireManager(uid, chatId);
        synchronized (this) { schedule.put(key(r, group), days); }
        if (days == 0) return "ok";
        long now = System.currentTimeMillis(), cutoff = now - days * 86_400_000L;
        ImRoutes im = s.get(ImRoutes.class);
        Map<String, String> sides = sides(uid, chatId, group);
        synchronized (im) {
            for (ImRoutes.Msg m : im.messages()) {
                boolean inChat = group ? m.chatType == 1 && m.targetId.equals(chatId)
                        : m.chatType == 0 && (uid.equals(m.senderId) && chatId.equals(m.targetId) || chatId.equals(m.senderId) && uid.equals(m.targetId));
                if (inChat && m.msgTime < cutoff) m.hiddenFor.addAll(sides.keySet());
            }
        }
        String seq;
        synchronized (this) { seq = "schedule-" + nextId++; }
        sides.forEach((u, seen) -> {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("clientSeq", seq);
            v.put("sMsgId", seq);
            v.put("chatId", seen);
            v.put("chatType", group ? 1 : 0);
            v.put("senderId", uid);
            v.put("meSend", false);
            v.put("messageType", 100);
            v.put("displayType", 2321);
            v.put("content", String.valueOf(days));
            v.put("msgTime", now);
            im.push(u, "msg", v);
        });
        return "ok";
    }

    // ---- stickers

    /** Adds a sticker package; each sticker is {stickersId, name, url}. */
    public synchronized void addPackage(String id, String name, String description, String cover, String[]... stickers) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] st : stickers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("stickersId", st[0]);
            m.put("packageId", id);
            m.put("name", st[1]);
            m.put("url", st[2]);
            m.put("format", "png");
            list.add(m);
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("name", name);
        p.put("description", description);
        p.put("cover", cover);
        p.put("stickers", list);
        packages.put(id, p);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> stickersOf(Map<String, Object> p) { return (List<Map<String, Object>>) p.get("stickers"); }

    private synchronized Object stickersSearch(StubServer.Request r) throws StubServer.ApiException {
        String word = r.str("keyword") == null ? "" : r.str("keyword").trim().toLowerCase();
        List<Object> found = new ArrayList<>();
        if (word.isEmpty()) return found;
        for (Map<String, Object> p : packages.values())
            for (Map<String, Object> st : stickersOf(p)) if (String.valueOf(st.get("name")).toLowerCase().contains(word)) found.add(st);
        return found;
    }

    private synchronized Object stickersCollect(StubServer.Request r) throws StubServer.ApiException {
        if (r.str("url") == null) throw new StubServer.ApiException(FAIL, "no url");
        List<Map<String, Object>> list = liked.computeIfAbsent(uid(r), k -> new ArrayList<>());
        for (Map<String, Object> st : list) if (r.str("url").equals(st.get("url"))) return "ok";
        Map<String, Object> st = new LinkedHashMap<>();
        st.put("stickersId", "C" + nextId++);
        for (String f : new String[]{"url", "packageId", "format", "extra"}) st.put(f, r.str(f));
        st.put("width", r.num("width", 0));
        st.put("height", r.num("height", 0));
        list.add(st);
        return "ok";
    }

    /** The user's liked stickers. */
    public synchronized List<Map<String, Object>> liked(String uid) { return new ArrayList<>(liked.getOrDefault(uid, List.of())); }

    private Object packageView(StubServer.Request r, Map<String, Object> p) throws StubServer.ApiException {
        if (p == null) throw new StubServer.ApiException(FAIL, "no such package");
        Map<String, Object> v = new LinkedHashMap<>(p);
        v.put("added", added.getOrDefault(uid(r), Set.of()).contains(p.get("id")));
        return v;
    }

    private synchronized Object packageBySticker(StubServer.Request r) throws StubServer.ApiException {
        for (Map<String, Object> p : packages.values())
            for (Map<String, Object> st : stickersOf(p)) if (st.get("stickersId").equals(r.str("stickersId"))) return packageView(r, p);
        throw new StubServer.ApiException(FAIL, "no such sticker");
    }

    private synchronized Object packageAdd(StubServer.Request r) throws StubServer.ApiException {
        if (!packages.containsKey(r.str("stickersPackageId"))) throw new StubServer.ApiException(FAIL, "no such package");
        added.computeIfAbsent(uid(r), k -> new LinkedHashSet<>()).add(r.str("stickersPackageId"));
        return "ok";
    }

    /** The user's added packages (mine) or every package. */
    private synchronized Object packageList(StubServer.Request r) throws StubServer.ApiException {
        boolean mine = r.body.has("mine") && r.body.get("mine").getAsBoolean();
        Set<String> own = added.getOrDefault(uid(r), Set.of());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : packages.values()) if (!mine || own.contains(p.get("id"))) out.add(packageView(r, p));
        return out;
    }

    // ---- group join applications

    /** Adds an application of userUid to join a group that managerUid manages. */
    public synchronized void addApply(String managerUid, String groupId, String groupName, String userUid, boolean handled) {
        StubServer.User u = s.user(userUid);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("managerUid", managerUid);
        a.put("groupId", groupId);
        a.put("groupName", groupName);
        a.put("userUid", userUid);
        a.put("nickname", u == null ? userUid : u.nickname);
        a.put("handled", handled);
        applies.add(a);
    }

    private synchronized Object applyList(StubServer.Request r) throws StubServer.ApiException {
        String uid = uid(r), groupId = r.str("groupId");
        boolean handled = r.body.has("handled") && r.body.get("handled").getAsBoolean();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : applies)
            if (uid.equals(a.get("managerUid")) && (groupId == null || groupId.equals(a.get("groupId"))) && a.get("handled").equals(handled)) out.add(a);
        return out;
    }

    // ---- contact groups, new groups, collections

    public synchronized void addContactGroup(String uid, String ugUuid, String name) {
        contactGroups.computeIfAbsent(uid, k -> new ArrayList<>()).add(new LinkedHashMap<>(Map.of("ugUuid", ugUuid, "name", name)));
    }

    private synchronized Object contactGroups(String uid) { return contactGroups.getOrDefault(uid, List.of()); }

    private Object groupCreate(StubServer.Request r) throws StubServer.ApiException {
        String uid = uid(r);
        String[] members = StubServer.GSON.fromJson(r.body.get("memberIds"), String[].class);
        if (members == null || members.length == 0) throw new StubServer.ApiException(FAIL, "no members");
        for (String m : members) if (s.user(m) == null) throw new StubServer.ApiException(FAIL, "no such user: " + m);
        String id;
        synchronized (this) { id = "G" + nextId++; }
        s.get(ImRoutes.class).addGroup(id, r.str("groupName"), uid, members);
        return id;
    }

    /** The user's collected messages (BaseRoutes' collections), newest first, as the client SDK's MsgBean fields. */
    private Object collectList(StubServer.Request r) throws StubServer.ApiException {
        String uid = uid(r);
        List<Object> out = new ArrayList<>();
        BaseRoutes base = s.get(BaseRoutes.class);
        List<BaseRoutes.Entry> entries;
        synchronized (base) { entries = new ArrayList<>(base.collects); }
        Collections.reverse(entries);
        for (BaseRoutes.Entry e : entries) {
            if (!uid.equals(e.uid)) continue;
            for (ImRoutes.Msg m : s.get(ImRoutes.class).messages()) {
                if (!m.sMsgId.equals(e.fields.get("sMsgId"))) continue;
                StubServer.User sender = s.user(m.senderId);
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("clientSeq", m.clientSeq);
                v.put("sMsgId", m.sMsgId);
                v.put("chatId", m.chatType == 1 || !m.targetId.equals(uid) ? m.targetId : m.senderId);
                v.put("chatType", m.chatType);
                v.put("senderId", m.senderId);
                v.put("senderNickName", sender == null ? "" : sender.nickname);
                v.put("meSend", m.senderId.equals(uid));
                v.put("messageType", m.messageType);
                v.put("displayType", m.displayType);
                v.put("content", m.content);
                v.put("msgTime", m.msgTime);
                out.add(v);
            }
        }
        return out;
    }

    // ---- group member mutes, member history, notices

    private Object memberForbid(StubServer.Request r) throws StubServer.ApiException {
        String groupId = r.str("groupId");
        requireManager(r.str("userId") != null ? r.str("userId") : uid(r), groupId);
        String[] ids = StubServer.GSON.fromJson(r.body.get("memberIds"), String[].class);
        if (groupId == null || ids == null) throw new StubServer.ApiException(FAIL, "groupId and memberIds needed");
        long minutes = r.body.has("forbidTime") ? r.body.get("forbidTime").getAsLong() : -1;
        synchronized (this) {
            for (String id : ids) {
                if (r.num("forbidStatus", 0) == 1) mutes.put(groupId + "|" + id, minutes < 0 ? -1 : System.currentTimeMillis() + minutes * 60_000);
                else mutes.remove(groupId + "|" + id);
            }
        }
        s.get(ImRoutes.class).system(groupId, 100, 207, Map.of("content", "")); // the members' screens ask again
        return Collections.singletonMap("memberIds", ids);
    }

    /** The asking user's mute in the group: for ever (imMuteTime -1) or until endTime. */
    private synchronized Object forbidInfo(StubServer.Request r) throws StubServer.ApiException {
        Long end = mutes.get(r.str("groupId") + "|" + uid(r));
        boolean muted = end != null && (end < 0 || end > System.currentTimeMillis());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isForbid", mutedGroups.contains(r.str("groupId")));
        m.put("isPersonImMute", muted);
        m.put("imMuteTime", System.currentTimeMillis());
        m.put("endTime", muted ? end : 0);
        return m;
    }

    /** Mutes uid in the group until the time (ms; -1 for ever), as the member-forbid route does. */
    public synchronized void mute(String groupId, String uid, long until) {
        mutes.put(groupId + "|" + uid, until);
    }

    /**
     * A group call event sent to the group as a type-20 message: 1 started with uids, 9 uids joined,
     * 3 uids left, 11 ended. The call ends when nobody is left in it.
     */
    @SuppressWarnings("unchecked")
    public void callEvent(String groupId, int event, boolean video, String... uids) {
        Map<String, Object> c;
        synchronized (this) {
            c = calls.computeIfAbsent(groupId, k -> new LinkedHashMap<>(Map.of("eventType", 1, "groupId", groupId,
                    "channelId", groupId, "video", video, "members", new ArrayList<Map<String, String>>())));
            List<Map<String, String>> members = (List<Map<String, String>>) c.get("members"), changed = new ArrayList<>();
            for (String u : uids) changed.add(Map.of("id", u));
            members.removeAll(changed);
            if (event == 1 || event == 9) members.addAll(changed);
            if (event == 11 || members.isEmpty()) calls.remove(groupId);
            c = new LinkedHashMap<>(c);
            c.put("eventType", event);
            c.put("members", new ArrayList<>(members));
            c.put("changedMembers", changed);
        }
        s.get(ImRoutes.class).system(groupId, 20, 0, c);
    }

    /** Hides the members' messages in the group from everyone and tells the clients to drop them. */
    private Object memberHistoryDelete(StubServer.Request r) throws StubServer.ApiException {
        String groupId = r.str("groupId");
        String[] ids = StubServer.GSON.fromJson(r.body.get("memberIds"), String[].class);
        if (groupId == null || ids == null) throw new StubServer.ApiException(FAIL, "groupId and memberIds needed");
        requireManager(uid(r), groupId);
        ImRoutes im = s.get(ImRoutes.class);
        Set<String> members = members(groupId, uid(r)).keySet();
        synchronized (im) {
            for (ImRoutes.Msg m : im.messages())
                if (m.chatType == 1 && groupId.equals(m.targetId) && List.of(ids).contains(m.senderId)) m.hiddenFor.addAll(members);
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("chatId", groupId);
        event.put("uids", ids);
        for (String u : members) im.push(u, "senders", event);
        return true;
    }

    /** Adds a notice to a group; its id. */
    public synchronized String addNotice(String groupId, String title, String content) {
        String id = "N" + nextId++;
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("noticeId", id);
        n.put("groupId", groupId);
        n.put("title", title);
        n.put("content", content);
        notices.put(id, n);
        return id;
    }

    /** The group's newest notice that uid has not read (noticeId, content), or null. */
    public synchronized Map<String, Object> newestUnread(String groupId, String uid) {
        Map<String, Object> newest = null;
        for (Map<String, Object> n : notices.values()) if (n.get("groupId").equals(groupId)) newest = n;
        return newest == null || noticeRead((String) newest.get("noticeId"), uid) ? null : newest;
    }

    public synchronized boolean noticeRead(String noticeId, String uid) { return noticeReaders.getOrDefault(noticeId, Set.of()).contains(uid); }

    private synchronized Object noticeRead(StubServer.Request r) throws StubServer.ApiException {
        String uid = r.str("userId") != null ? r.str("userId") : uid(r);
        if (!notices.containsKey(r.str("noticeId"))) throw new StubServer.ApiException(41034, "notice deleted");
        noticeReaders.computeIfAbsent(r.str("noticeId"), k -> new HashSet<>()).add(uid);
        return true;
    }

    private synchronized Object noticeModify(StubServer.Request r) throws StubServer.ApiException {
        Map<String, Object> n = notices.get(r.str("noticeId"));
        if (n == null || !n.get("groupId").equals(r.str("groupId"))) throw new StubServer.ApiException(41034, "notice deleted");
        if (r.str("content") == null || r.str("content").isEmpty()) throw new StubServer.ApiException(FAIL, "no content");
        n.put("title", r.str("title"));
        n.put("content", r.str("content"));
        n.put("popup", r.num("popup", 0));
        n.put("top", r.num("top", 0));
        return n;
    }

    // ---- translation channels

    private Object translateOptions(StubServer.Request r) {
        String channel = r.str("channelCode");
        List<Object> out = new ArrayList<>();
        for (String[][] c : CHANNELS) {
            if (channel == null) out.add(Map.of("name", c[0][1], "code", c[0][0]));
            else if (c[0][0].equals(channel)) for (int i = 1; i < c.length; i++) out.add(Map.of("name", c[i][1], "code", c[i][0]));
        }
        return out;
    }
}
