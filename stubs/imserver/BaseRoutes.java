// Server stand-in, base part: who is online (whose IM client holds a push channel, see ImRoutes),
// uploaded files (kept in memory, served back by url), collections,
// friend requests, complaints, per-chat translation settings and a translation stand-in (a
// translation service can't be had here: the "translation" is the text tagged with the target
// language, e.g. "[en] hello").
package imserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseRoutes {
    /** A row of a simple list: who sent it and its fields. */
    public static class Entry {
        public final String uid;
        public final Map<String, String> fields = new LinkedHashMap<>();

        Entry(String uid) { this.uid = uid; }
    }

    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final List<Entry> collects = new ArrayList<>(), applies = new ArrayList<>(), complaints = new ArrayList<>();
    /** Translation settings by user uid + "_" + chatId. */
    public final Map<String, Entry> translateConfigs = new LinkedHashMap<>();
    /** Texts each user may still have translated; users not named have no limit. */
    public final Map<String, Integer> translateQuota = new LinkedHashMap<>();
    /** Users with no translation service bound (their translations are answered 40056). */
    public final java.util.Set<String> translateUnbound = new java.util.HashSet<>();
    private int nextFile = 1;
    /** While set, uploads are refused (500). */
    public volatile boolean refuseUploads;
    /** Where the uploaded files are downloaded from. */
    public FileServer downloads;

    public static void register(StubServer s) throws java.io.IOException {
        BaseRoutes b = new BaseRoutes();
        s.put(b);
        b.downloads = new FileServer(b.files);
        s.raw("upload/file", ex -> {
            String name = URLDecoder.decode(String.valueOf(ex.getRequestHeaders().getFirst("name")), "UTF-8");
            byte[] bytes = ex.getRequestBody().readAllBytes();
            if (b.refuseUploads) {
                StubServer.send(ex, 500, new byte[0], "text/plain");
                return;
            }
            String key;
            synchronized (b.files) {
                key = (b.nextFile++) + "/" + name.replaceAll("[/\\\\]", "_");
                b.files.put(key, bytes);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 10000);
            answer.put("message", "success");
            answer.put("description", "");
            answer.put("data", b.downloads.url(key));
            StubServer.send(ex, 200, StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        s.raw("files", ex -> {
            byte[] bytes;
            synchronized (b.files) { bytes = b.files.get(ex.getRequestURI().getPath().substring("/files/".length())); }
            if (bytes == null) StubServer.send(ex, 404, new byte[0], "text/plain");
            else StubServer.send(ex, 200, bytes, "application/octet-stream");
        });
        s.route("collect/add", r -> b.add(b.collects, r, "sMsgId", "collectType") != null);
        s.route("friend/apply/send", b::apply);
        s.route("complain/add", r -> b.add(b.complaints, r, "targetId", "type", "content") != null);
        s.route("translate/config/upload", b::saveConfig);
        s.route("translate/text", b::translate);
        s.route("user/online/status", r -> b.online(s.get(ImRoutes.class), r));
    }

    private synchronized Entry add(List<Entry> list, StubServer.Request r, String... names) throws StubServer.ApiException {
        Entry e = new Entry(r.uid);
        for (String n : names) {
            if (r.str(n) == null) throw new StubServer.ApiException(99999, n + " missing");
            e.fields.put(n, r.str(n));
        }
        list.add(e);
        return e;
    }

    /** A friend request; false when the user has already asked that friend. */
    private synchronized Object apply(StubServer.Request r) throws StubServer.ApiException {
        for (Entry e : applies) if (java.util.Objects.equals(e.uid, r.uid) && e.fields.get("friendUserUid").equals(r.str("friendUserUid"))) return false;
        return add(applies, r, "friendUserUid") != null;
    }

    private synchronized Object saveConfig(StubServer.Request r) {
        Entry e = new Entry(r.uid);
        for (String n : r.body.keySet()) if (!r.body.get(n).isJsonNull()) e.fields.put(n, r.body.get(n).getAsString());
        translateConfigs.put(r.uid + "_" + r.str("chatId"), e);
        List<String> chats = new ArrayList<>();
        for (Entry c : translateConfigs.values()) if (c.uid != null && c.uid.equals(r.uid)) chats.add(c.fields.get("chatId"));
        return chats;
    }

    private synchronized Object translate(StubServer.Request r) throws StubServer.ApiException {
        if (r.str("channel") == null || r.str("channel").isEmpty() || translateUnbound.contains(r.uid)) throw new StubServer.ApiException(40056, "translation channel not bound");
        Integer left = translateQuota.get(r.uid);
        if (left != null) {
            if (left <= 0) throw new StubServer.ApiException(40422, "translation quota used up");
            translateQuota.put(r.uid, left - 1);
        }
        return "[" + r.str("targetLang") + "] " + r.str("text");
    }

    private Object online(ImRoutes im, StubServer.Request r) {
        Map<String, Boolean> m = new LinkedHashMap<>();
        if (r.body.has("userUids")) {
            for (com.google.gson.JsonElement e : r.body.getAsJsonArray("userUids")) m.put(e.getAsString(), im.isConnected(e.getAsString()));
        }
        return m;
    }
}
