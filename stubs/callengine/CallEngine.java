// Stand-in for the audio/video call engine (a device-level engine that is not rebuilt here): it
// only keeps who is in which call, so the app's call entry points run and can be checked.
package callengine;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CallEngine {
    /** One call: its channel, whether it is a video call, the users in it and those invited who have not joined. */
    public static final class Call {
        public final String channelId;
        public final boolean video;
        public final Set<String> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>();

        Call(String channelId, boolean video) {
            this.channelId = channelId;
            this.video = video;
        }
    }

    private static final CallEngine INSTANCE = new CallEngine();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private String localUid, localChannel;

    public static CallEngine get() {
        return INSTANCE;
    }

    /** The device's user joins channelId (the call is opened if new); others join through join(channel, uid). */
    public synchronized Call joinLocal(String uid, String channelId, boolean video) {
        if (localChannel != null) leaveLocal();
        localUid = uid;
        localChannel = channelId;
        return join(channelId, uid, video);
    }

    public synchronized Call join(String channelId, String uid, boolean video) {
        Call call = calls.get(channelId);
        if (call == null) calls.put(channelId, call = new Call(channelId, video));
        call.members.add(uid);
        call.invited.remove(uid);
        return call;
    }

    /** Invites the users not yet in the call of channelId. */
    public synchronized void invite(String channelId, Collection<String> uids) {
        Call call = calls.get(channelId);
        if (call == null) return;
        for (String uid : uids) if (!call.members.contains(uid)) call.invited.add(uid);
    }

    /** The device's user leaves its call; a call nobody is in ends. */
    public synchronized void leaveLocal() {
        if (localChannel == null) return;
        Call call = calls.get(localChannel);
        if (call != null) {
            call.members.remove(localUid);
            if (call.members.isEmpty()) calls.remove(localChannel);
        }
        localChannel = null;
    }

    /** The device's current call, or null. */
    public synchronized Call localCall() {
        return localChannel == null ? null : calls.get(localChannel);
    }

    public synchronized Call call(String channelId) {
        return calls.get(channelId);
    }
}
