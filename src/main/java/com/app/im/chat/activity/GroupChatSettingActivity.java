/*
 * Offers one action on the shared screen: the title shows the chatName extra, and the action calls
 * the message manager's J with the chatId extra and 1.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsarex.im.chat.R;
import com.owen.im.OIM;

/** A group chat's settings ("chatId", "chatName", "chatAvatar"): clearing its history answers RESULT_OK with "isClearHistory". */
public class GroupChatSettingActivity extends ChatPopScreen {
    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar) {
        return new Intent(context, GroupChatSettingActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatAvatar", chatAvatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(getIntent().getStringExtra("chatName"));
        // Only an ok of true sets the result and closes the screen; on false nothing is shown and
        // the screen stays open.
        showAction(R.string.chatpop_clear_history, v -> OIM.getInstance().getMessageManager().J(getIntent().getStringExtra("chatId"), 1, ok -> {
            if (!ok) return;
            setResult(RESULT_OK, new Intent().putExtra("isClearHistory", true));
            finish();
        }));
    }
}
