package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupEntity;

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
        int role = getIntent().getIntExtra("role", 0);
        title.setText(R.string.chatpop_notice_title);
        GroupEntity group = OIM.getInstance().db().group(chatId);
        List<GroupEntity.GroupNoticeDTO> notices = new ArrayList<>();
        if (group != null && group.getGroupNotice() != null) notices.add(group.getGroupNotice());
        BaseQuickAdapter<GroupEntity.GroupNoticeDTO, BaseViewHolder> adapter = new BaseQuickAdapter<GroupEntity.GroupNoticeDTO, BaseViewHolder>(R.layout.item_text_chatpop, notices) {
            @Override
            protected void convert(BaseViewHolder holder, GroupEntity.GroupNoticeDTO notice) {
                holder.setText(R.id.cp_item_text, notice.getContent());
            }
        };
        adapter.setOnItemClickListener((a, v, p) -> GroupNoticeDetailsActivity.start(this, chatId, role, notices.get(p).getNoticeId()));
        list.setAdapter(adapter);
    }
}
