/*
 * Loads one notice from the server and shows it read-only or, for role 1 or 2, in an editable
 * multi-line input with a save action. Saving runs GroupNoticeModifyTask on the OIM.IO executor
 * with the input's current text. Success closes the screen; failure keeps it open and shows the
 * message, so the user can try again.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.task.GroupNoticeModifyTask;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupOperateListener;
import com.obsarex.im.chat.api.GroupNoticeDetailApi;
import com.obsarex.im.chat.api.GroupNoticeModifyApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

/** One notice ("noticeId") of a group ("chatId"); its admins and owner ("role" 1, 2) may edit it. */
public class GroupNoticeDetailsActivity extends ChatPopScreen {
    public static void start(Context context, String chatId, int role, String noticeId) {
        context.startActivity(new Intent(context, GroupNoticeDetailsActivity.class).putExtra("chatId", chatId)
                .putExtra("role", role).putExtra("noticeId", noticeId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("chatId"), noticeId = getIntent().getStringExtra("noticeId");
        title.setText(R.string.chatpop_notice_title);
        // A missing role reads as 0, which gives the read-only view.
        int role = getIntent().getIntExtra("role", 0);
        EditText input = findViewById(R.id.cp_input);
        // The notice named by noticeId, from the server (the stored group holds only the newest unread one).
        HttpEngine.request(this, new GroupNoticeDetailApi(noticeId, chatId), new SimpleHttpCallback<HttpData<GroupNoticeModifyApi.Response>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<GroupNoticeModifyApi.Response> result) {
                // With no data nothing is shown, for either role.
                if (result.getData() == null) return;
                if (role != 1 && role != 2) showText(result.getData().content);
                else input.setText(result.getData().content);
            }
        });
        // Read-only viewers stop here, so the input is never made visible and no save action is
        // set.
        if (role != 1 && role != 2) return;
        input.setSingleLine(false);
        input.setVisibility(View.VISIBLE);
        // The text is read when save is tapped, not when the notice arrives, so edits made since
        // loading are what gets sent.
        showAction(R.string.chatpop_save, v -> OIM.IO.execute(new GroupNoticeModifyTask(chatId, noticeId, input.getText().toString(), null, false, false,
                new GroupOperateListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.show(R.string.chatpop_saved);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ToastUtil.show(message);
                    }
                })));
    }
}
