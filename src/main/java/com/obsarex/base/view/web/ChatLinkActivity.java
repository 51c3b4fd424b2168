/*
 * Shows a URL in a WebView under a title bar built in code with a back arrow. The two static
 * starters put the type, the url and either a message id or a saved link's title, chat id and link
 * id into extras, then go through open, which adds NEW_TASK when the context is not an Activity.
 * onCreate normalises the URL with toUrl and shows the saved title, or else the URL. The page's
 * own title replaces it only when no title extra was given. webView and titleView are public
 * fields that are null until onCreate sets them.
 */
package com.obsarex.base.view.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Opens a link from a chat (a message's link or a saved chat link) in a WebView under a title bar. */
public class ChatLinkActivity extends AppCompatActivity {
    /**
     * These are the keys of the intent extras; onCreate reads EXTRA_TITLE and EXTRA_URL.
     */
    public static final String EXTRA_TYPE = "type", EXTRA_URL = "url", EXTRA_TITLE = "title",
            EXTRA_MSG_ID = "msgId", EXTRA_CHAT_ID = "chatId", EXTRA_LINK_ID = "linkId";
    public WebView webView;
    public TextView titleView;

    /** A link tapped in a message (msgId: the message's clientSeq). */
    public static void start(Context context, int type, String url, String msgId) {
        open(context, new Intent().putExtra(EXTRA_TYPE, type).putExtra(EXTRA_URL, url).putExtra(EXTRA_MSG_ID, msgId));
    }

    /** A chat's saved link, shown under its title. */
    public static void startSavedLink(Context context, int type, String url, String title, String chatId, String linkId) {
        open(context, new Intent().putExtra(EXTRA_TYPE, type).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CHAT_ID, chatId).putExtra(EXTRA_LINK_ID, linkId));
    }

    private static void open(Context context, Intent intent) {
        intent.setClass(context, ChatLinkActivity.class);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Adds http:// to a link typed without a scheme. */
    public static String toUrl(String link) {
        // A null or empty link loads a blank page instead of failing.
        if (TextUtils.isEmpty(link)) return "about:blank";
        String s = link.trim();
        return s.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? s : "http://" + s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("\u2039");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setPadding(Math.round(16 * d), 0, Math.round(16 * d), 0);
        back.setOnClickListener(v -> finish());
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(back);
        // Width 0 with weight 1 gives the title all the room the back arrow leaves, at a height of
        // 48 dp.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, Math.round(48 * d), 1));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The intent is read on each title callback, so a non-empty saved title always
                // wins over the page's title.
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) titleView.setText(title);
            }
        });
        root.addView(bar);
        // Height 0 with weight 1 lets the WebView fill everything below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = toUrl(getIntent().getStringExtra(EXTRA_URL));
        // The title is set before loading, so the bar shows the URL until the page reports its own
        // title.
        titleView.setText(TextUtils.isEmpty(title) ? url : title);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's internal state when the activity ends; the webView field must not
        // be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
