/*
 * Shows one number passed in by start: onCreate sets the title and formats the activityScore extra
 * into the chatpop_activity_score string through showText.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsarex.im.chat.R;

/** The user's activity score in a group ("activityScore"). */
public class GroupActiveConfigActivity extends ChatPopScreen {
    public static void start(Context context, long activityScore) {
        context.startActivity(new Intent(context, GroupActiveConfigActivity.class).putExtra("activityScore", activityScore));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.chatpop_activity_title);
        // A missing extra shows 0.
        showText(getString(R.string.chatpop_activity_score, getIntent().getLongExtra("activityScore", 0)));
    }
}
