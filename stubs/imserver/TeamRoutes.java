// Server stand-in, team part: teams with invite codes, their members, and the invite counters.
package imserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamRoutes {
    public static class Member { public String userUid, nickname, avatar; public long joinTime; }

    public static class Team {
        public String teamId, teamName, inviteCode, ownerUid;
        public int top;
        public final List<Member> members = new ArrayList<>();
    }

    private final StubServer server;
    private final List<Team> teams = new ArrayList<>();
    private final Set<String> issuedCodes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    TeamRoutes(StubServer server) { this.server = server; }

    public static void register(StubServer s) {
        TeamRoutes t = new TeamRoutes(s);
        s.put(t);
        s.route("team/create", t::create);
        s.route("team/inviteCode/random", r -> t.randomCode());
        s.route("team/list", t::list);
        s.route("team/info", r -> t.info(t.team(r.str("teamId"))));
        s.route("team/home/info", r -> t.homeInfo(r.str("userUid")));
        s.route("team/update", t::update);
        s.route("team/member/list", r -> t.members(r));
        s.route("team/kickout", t::kickout);
        s.route("team/join", r -> t.join(r.str("inviteCode"), r.uid, System.currentTimeMillis()));
    }

    synchronized Object create(StubServer.Request r) throws StubServer.ApiException {
        String name = r.str("teamName"), code = r.str("inviteCode");
        if (name == null || name.isEmpty()) throw new StubServer.ApiException(99999, "team name is empty");
        if (code == null || code.length() < 4 || byCode(code) != null) throw new StubServer.ApiException(42016, "invite code is taken");
        Team t = new Team();
        t.teamId = String.valueOf(nextId++);
        t.teamName = name;
        t.inviteCode = code;
        t.ownerUid = r.uid;
        t.top = r.num("top", 0);
        teams.add(t);
        issuedCodes.add(code);
        return t.teamId;
    }

    synchronized String randomCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(abc.charAt(random.nextInt(abc.length())));
            if (issuedCodes.add(b.toString())) return b.toString();
        }
    }

    /** The signed-in user's teams, those set on top first, then the newest. */
    synchronized Object list(StubServer.Request r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        teams.stream().filter(t -> t.ownerUid != null && t.ownerUid.equals(r.uid))
                .sorted(Comparator.comparingInt((Team t) -> -t.top).thenComparing(t -> -Integer.parseInt(t.teamId)))
                .forEach(t -> mine.add(info(t)));
        return StubServer.page(mine, r.num("pageNum", 1), r.num("pageSize", 10));
    }

    synchronized Object update(StubServer.Request r) throws StubServer.ApiException {
        Team t = owned(r);
        String name = r.str("teamName"), top = r.str("top");
        if (name != null) {
            if (name.isEmpty()) throw new StubServer.ApiException(99999, "team name is empty");
            t.teamName = name;
        }
        if (top != null) t.top = Integer.parseInt(top);
        return t.teamId;
    }

    synchronized Object members(StubServer.Request r) throws StubServer.ApiException {
        return StubServer.page(new ArrayList<>(team(r.str("teamId")).members), r.num("pageNum", 1), r.num("pageSize", 10));
    }

    synchronized Object kickout(StubServer.Request r) throws StubServer.ApiException {
        String uid = r.str("userUid");
        return owned(r).members.removeIf(m -> m.userUid.equals(uid));
    }

    /** A user registers with a team's invite code (the code of the team's QR link). */
    public synchronized Object join(String inviteCode, String uid, long time) throws StubServer.ApiException {
        Team t = byCode(inviteCode);
        StubServer.User u = server.user(uid);
        if (t == null) throw new StubServer.ApiException(42016, "invite code not found");
        if (u == null) throw new StubServer.ApiException(40001, "user not found");
        Member m = new Member();
        m.userUid = uid;
        m.nickname = u.nickname;
        m.avatar = u.avatar;
        m.joinTime = time;
        t.members.add(m);
        return true;
    }

    synchronized Map<String, Object> homeInfo(String uid) {
        List<Member> all = new ArrayList<>();
        for (Team t : teams) if (uid != null && uid.equals(t.ownerUid)) all.addAll(t.members);
        return counters(all);
    }

    synchronized Map<String, Object> info(Team t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("teamId", t.teamId);
        m.put("teamName", t.teamName);
        m.put("inviteCode", t.inviteCode);
        m.put("top", t.top);
        m.put("registerHtml", server.getAddress() + "register.html");
        m.putAll(counters(t.members));
        return m;
    }

    private static Map<String, Object> counters(List<Member> members) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        int todayN = 0, yesterdayN = 0, monthN = 0;
        for (Member m : members) {
            LocalDate d = java.time.Instant.ofEpochMilli(m.joinTime).atZone(zone).toLocalDate();
            if (d.equals(today)) todayN++;
            if (d.equals(today.minusDays(1))) yesterdayN++;
            if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) monthN++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalInviteNum", members.size());
        m.put("todayInviteNum", todayN);
        m.put("yesterdayInviteNum", yesterdayN);
        m.put("mouthInviteCount", monthN);
        return m;
    }

    private Team byCode(String code) {
        for (Team t : teams) if (t.inviteCode.equalsIgnoreCase(code)) return t;
        return null;
    }

    public synchronized Team team(String teamId) throws StubServer.ApiException {
        for (Team t : teams) if (t.teamId.equals(teamId)) return t;
        throw new StubServer.ApiException(42004, "team not found");
    }

    private Team owned(StubServer.Request r) throws StubServer.ApiException {
        Team t = team(r.str("teamId"));
        if (!t.ownerUid.equals(r.uid)) throw new StubServer.ApiException(40003, "not the team's owner");
        return t;
    }
}
