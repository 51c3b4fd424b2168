/*
 * Shows whether the device has an internet connection and how long a TCP connect to each
 * configured server takes. The server list comes from a comma-separated extra parsed in onCreate.
 * detect rebuilds one row per server on the UI thread; a background thread then connects to each
 * server in turn and posts each result to the matching row. The start button stays disabled from
 * the start of detect until the last server is done.
 */
package com.obsarex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.R;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Checks the device's network and how fast each server answers (a TCP connect), one line per server. */
public class NetworkDetectionActivity extends AppCompatActivity {
    public TextView networkView;
    public LinearLayout resultList;
    public Button startButton;
    /**
     * Holds the trimmed, non-blank entries in the extra's order; row i in detect belongs to
     * servers.get(i).
     */
    private List<String> servers;

    /** servers: addresses separated by commas ("host:port" or urls); startNow begins the check at once. */
    public static void start(Context context, String servers, boolean startNow) {
        context.startActivity(new Intent(context, NetworkDetectionActivity.class)
                .putExtra("servers", servers).putExtra("startNow", startNow));
    }

    /** host and port of "host:port", "http(s)://host[:port]/..." or "host". */
    public static InetSocketAddress address(String server) {
        String s = server.trim();
        // A bare "host:port" gets a tcp scheme so that URI can parse the host and port.
        URI uri = URI.create(s.contains("://") ? s : "tcp://" + s);
        int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        // Left unresolved, so no DNS lookup happens here; an unparsable string throws from
        // URI.create.
        return InetSocketAddress.createUnresolved(uri.getHost(), port);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp in pixels; for example, density 2.75 gives 44.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.network_detection_title_base);
        networkView = new TextView(this);
        resultList = new LinearLayout(this);
        resultList.setOrientation(LinearLayout.VERTICAL);
        startButton = new Button(this);
        startButton.setText(R.string.network_detection_start_base);
        startButton.setOnClickListener(v -> detect());
        root.addView(title);
        root.addView(networkView);
        root.addView(resultList);
        root.addView(startButton);
        setContentView(root);
        servers = new ArrayList<>();
        String extra = getIntent().getStringExtra("servers");
        if (!TextUtils.isEmpty(extra)) {
            // For example, " a:1, ,b " gives [a:1, b].
            for (String s : extra.split(",")) if (!s.trim().isEmpty()) servers.add(s.trim());
        }
        // Runs after the views exist, because detect writes to them.
        if (getIntent().getBooleanExtra("startNow", false)) detect();
    }

    private boolean online() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        // No connectivity service or no capabilities for the active network reads as offline.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** Checks every server on a background thread and lists the answers. */
    public void detect() {
        startButton.setEnabled(false);
        networkView.setText(online() ? R.string.network_detection_online_base : R.string.network_detection_offline_base);
        // Rows from an earlier run are removed. rows is filled in server order so the thread can
        // reach each row by index.
        resultList.removeAllViews();
        List<TextView> rows = new ArrayList<>();
        for (String server : servers) {
            TextView row = new TextView(this);
            row.setText(getString(R.string.network_detection_checking_base, server));
            resultList.addView(row);
            rows.add(row);
        }
        new Thread(() -> {
            for (int i = 0; i < servers.size(); i++) {
                String server = servers.get(i);
                String text;
                long begin = System.currentTimeMillis();
                // Servers are tried one after another, so a run takes up to 5 s for each server
                // that does not answer.
                try (Socket socket = new Socket()) {
                    InetSocketAddress a = address(server);
                    // This InetSocketAddress constructor resolves the host, so the measured time
                    // includes the DNS lookup. Any failure, such as a bad address, no route or a
                    // timeout, ends in the catch.
                    socket.connect(new InetSocketAddress(a.getHostString(), a.getPort()), 5000);
                    text = getString(R.string.network_detection_ok_base, server, System.currentTimeMillis() - begin);
                } catch (Exception e) {
                    text = getString(R.string.network_detection_fail_base, server);
                }
                TextView row = rows.get(i);
                // A final copy for the lambda, because text is assigned in two branches.
                String shown = text;
                runOnUiThread(() -> row.setText(shown));
            }
            // Posted after all the row updates, so the button comes back only once every server
            // has a result.
            runOnUiThread(() -> startButton.setEnabled(true));
        }).start();
    }
}
