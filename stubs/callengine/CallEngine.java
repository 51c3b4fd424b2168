// Stand-in for the audio/video call engine (a device-level engine that is not rebuilt here): it
// only keeps who is in which call, so the app's call entry points run and can be checked.
package callengine;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CallEngine {
    /** One call: its channel, whether it is a video call, and the users in it. */
    public static final class Call {
        public final String channelId;
        public final boolean video;
        public final Set<String> members = new LinkedHashSet<>();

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
        return call;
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
