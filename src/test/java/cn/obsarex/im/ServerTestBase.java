/*
 * Base for Robolectric tests that run the app against an in-process StubServer. Before each test
 * it starts the server, adds three users, writes the server address and u1 into SpManager and
 * signs in. It blocks until the login, boot info and group settings are cached. After each test it
 * disconnects OIM and stops the server. Helpers pump the main looper until a condition holds, call
 * the server as any user, and send synthetic drags and row clicks.
 */
package cn.obsarex.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obsarex.base.utils.SpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.owen.im.OIM;

import imserver.StubServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts the server stand-in on a free port with users u1 (Alice), u2 (Bob), u3 (Carol), puts its
 * address into the settings and signs u1 in through the app's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getAddress reports the one actually bound.
        server = StubServer.start(0);
        server.addUser("u1", "Alice", "", "owner");
        server.addUser("u2", "Bob", "", "member");
        server.addUser("u3", "Carol", "", "member");
        // Set before signIn so the sign-in goes to this server as u1.
        SpManager.getInstance().setServer(server.getAddress());
        SpManager.getInstance().setUserUid("u1");
        signIn();
    }

    /** Signs u1 in through the app (as at its start), which loads the server's boot config and levels. */
    protected static void signIn() {
        ((IMApplication) RuntimeEnvironment.getApplication()).signIn();
        SpManager sp = SpManager.getInstance();
        // All three must be non-null; if any one stays missing, the wait ends in the 20 s timeout.
        waitFor(() -> sp.getLoginModel() != null && sp.getBootInfo() != null && sp.getGroupActiveConfiguration() != null);
    }

    @After
    public void stopServer() {
        // The client is disconnected before the server stops.
        OIM.getInstance().disconnect();
        server.stop();
    }

    /** Sets the server to an address where none answers, as with the network down. */
    protected static void unreachable() throws Exception {
        // A server started and stopped at once leaves an address on which nothing listens, so
        // requests to it fail to connect.
        StubServer gone = StubServer.start(0);
        gone.stop();
        SpManager.getInstance().setServer(gone.getAddress());
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // 20_000_000_000 ns is 20 s of real time.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // Each round moves Robolectric's clock 50 ms and runs the tasks then due, then sleeps
            // 5 ms of real time so background threads can progress. Simulated time therefore runs
            // ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds lets follow-up main-thread work run, so
        // waitFor(() -> true) amounts to a single 50 ms idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A request to the server stand-in as user uid; the answer's JSON. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> post(String uid, String path, Object body) throws Exception {
        // The path is appended to the address as is (for example chat/link/list), and the uid
        // header names the calling user.
        Request request = new Request.Builder().url(server.getAddress() + path).header("uid", uid)
                .post(RequestBody.create(new Gson().toJson(body), MediaType.get("application/json"))).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            // Gson reads into a raw Map, so JSON numbers come back as Double.
            return new Gson().fromJson(r.body().string(), Map.class);
        }
    }

    /** Drags the view vertically by dy pixels (down when positive) and lets go. */
    protected static void drag(View v, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each add a tenth of dy. With dy 200, y goes 320, 340, … 500
            // from a start of 300, and the up lands at 500 at 120 ms.
            v.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** Clicks the view of id in row position of the list. */
    protected static void clickInRow(RecyclerView rv, int position, int id) {
        // An id of 0 clicks the whole row. The holder is null for a row that is not laid out, so
        // callers wait for it first.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        (id == 0 ? holder.itemView : holder.itemView.findViewById(id)).performClick();
    }
}
