/*
 * Shows a group's notices as a list of their text and opens one when it is tapped. The chat id and
 * role arrive as intent extras written by start. onCreate sets the title and binds an empty list
 * to a BaseQuickAdapter on the screen's list view. It then asks the server for the notices and
 * fills the adapter when the answer has data. Rows can be tapped before the answer arrives, but
 * the list is empty until then.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.GroupNoticeDetailApi;
import com.obsarex.im.chat.api.GroupNoticeModifyApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.List;

/** The notices of a group ("chatId"); a tap opens the notice ("role" is handed on). */
public class GroupNoticeListActivity extends ChatPopScreen {
    public static void start(Context context, String chatId, int role) {
        context.startActivity(new Intent(context, GroupNoticeListActivity.class).putExtra("chatId", chatId).putExtra("role", role));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("chatId");
        // A missing role extra reads as 0.
        int role = getIntent().getIntExtra("role", 0);
        title.setText(R.string.chatpop_notice_title);
        List<GroupNoticeModifyApi.Response> notices = new ArrayList<>();
        BaseQuickAdapter<GroupNoticeModifyApi.Response, BaseViewHolder> adapter = new BaseQuickAdapter<GroupNoticeModifyApi.Response, BaseViewHolder>(R.layout.item_text_chatpop, notices) {
            @Override
            protected void convert(BaseViewHolder holder, GroupNoticeModifyApi.Response notice) {
                // Each row shows only the notice's content.
                holder.setText(R.id.cp_item_text, notice.content);
            }
        };
        // p is the tapped row's position in notices. The detail screen gets the same chatId and
        // role, plus that notice's id.
        adapter.setOnItemClickListener((a, v, p) -> GroupNoticeDetailsActivity.start(this, chatId, role, notices.get(p).noticeId));
        list.setAdapter(adapter);
        HttpEngine.request(this, new GroupNoticeDetailApi(null, chatId), new SimpleHttpCallback<HttpData<List<GroupNoticeModifyApi.Response>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<GroupNoticeModifyApi.Response>> result) {
                // An answer with no data leaves the list unchanged.
                if (result.getData() != null) adapter.setList(result.getData());
            }
        });
    }
}
