// Server stand-in: the app's backend is not to be had here, so this small in-memory HTTP server on
// 127.0.0.1 (com.sun.net.httpserver) answers the app's requests. Each area registers its routes from
// its own class (TeamRoutes, ImRoutes, ...). Protocol: POST /<api path>, JSON body, header "uid";
// answer {"code":10000,"message":"success","description":"","data":...}.
package imserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public interface Handler { Object handle(Request r) throws ApiException; }

    /** Thrown by a handler: the answer carries this code and message. */
    public static class ApiException extends Exception {
        public final int code;
        public ApiException(int code, String message) { super(message); this.code = code; }
    }

    public static class Request {
        public final String uid;
        public final JsonObject body;
        Request(String uid, JsonObject body) { this.uid = uid; this.body = body; }
        public <T> T as(Class<T> type) { return GSON.fromJson(body, type); }
        public String str(String name) { return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null; }
        public int num(String name, int def) { return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : def; }
    }

    public static class User {
        public final String uid, nickname, avatar, role;
        User(String uid, String nickname, String avatar, String role) { this.uid = uid; this.nickname = nickname; this.avatar = avatar; this.role = role; }
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Class<?>, Object> areas = new LinkedHashMap<>();
    /** The boot config's configInfo and the group activity levels ({"minValue","name"}, highest first) the app loads after sign-in. */
    public final Map<String, Object> bootConfig = new ConcurrentHashMap<>(Map.of("messageRecallTimeMilli", 120_000, "enableAudioAndVideoCalls", 1,
            "video_source_config", "1", "onlyAllowAdminViewGroupPersonCount", 0, "groupMangerMessageRecallTime", 0));
    public final List<Map<String, Object>> levels = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.route("user/login", r -> s.login(r));
        s.route("boot/info", r -> Map.of("configInfo", s.bootConfig));
        s.route("group/active/configuration", r -> Map.of("levels", s.levels));
        // Each area's routes: add its register call here.
        TeamRoutes.register(s);
        ImRoutes.register(s);
        ChatRoutes.register(s);
        BaseRoutes.register(s);
        s.server.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getAddress() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() {
        server.stop(0);
        try { get(BaseRoutes.class).downloads.close(); } catch (IOException ignored) { }
    }

    public synchronized void addUser(String uid, String nickname, String avatar, String role) {
        users.put(uid, new User(uid, nickname, avatar, role));
    }

    public synchronized User user(String uid) { return users.get(uid); }

    /** An area's state, kept so tests can reach it: put by its register call. */
    public synchronized void put(Object area) { areas.put(area.getClass(), area); }

    public synchronized <T> T get(Class<T> type) { return type.cast(areas.get(type)); }

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    /** Sign-in stand-in: no password, the user must be in the list. */
    private Object login(Request r) throws ApiException {
        User u = user(r.str("userUid"));
        if (u == null) throw new ApiException(40001, "user not found");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userUID", u.uid);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("roleName", u.role);
        return m;
    }

    /** One page (1-based) of a list: {"records":[...],"total":n}. */
    public static Map<String, Object> page(List<?> all, int pageNum, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNum - 1) * pageSize));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        m.put("total", all.size());
        return m;
    }

    public void route(String path, Handler h) {
        raw(path, ex -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                Object data = h.handle(new Request(ex.getRequestHeaders().getFirst("uid"), body));
                answer.put("code", 10000);
                answer.put("message", "success");
                answer.put("description", "");
                answer.put("data", data);
            } catch (ApiException e) {
                answer.put("code", e.code);
                answer.put("message", e.getMessage());
                answer.put("description", e.getMessage());
                answer.put("data", null);
            } catch (RuntimeException e) {
                answer.put("code", 99999);
                answer.put("message", String.valueOf(e));
                answer.put("description", "");
                answer.put("data", null);
            }
            send(ex, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
    }

    /** A plain handler for streams, uploads and downloads. */
    public void raw(String path, HttpHandler h) {
        server.createContext("/" + path.replaceFirst("^/", ""), h);
    }

    public static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Starts beside the app: PORT uid:nickname[:role] ... */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":");
            s.addUser(p[0], p.length > 1 ? p[1] : p[0], "", p.length > 2 ? p[2] : "member");
        }
        System.out.println("server stand-in at " + s.getAddress());
    }
}
