/*
 * Lets the user tick members of one group and starts a group call with them. The members load
 * asynchronously from the IM SDK into members, skipping uids the intent lists as already invited.
 * Taps toggle uids in picked, which drives both the drawn ticks and the start button. Starting
 * passes the group id twice to the call manager, along with the picked uids, and then closes the
 * screen.
 */
package com.obsarex.imsdk.contact.activity;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.app.im.chat.activity.ChatPopScreen;
import com.obsarex.base.ability.CallAbilityManager;
import com.obsarex.imsdk.R;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the members of group "mChatId" for a group call ("isGroupCall"; video when "isGroupCallVideo"),
 * those in "invitedContactIds" left out, then starts the call in the group's channel and invites them.
 */
public class ContactRemoveActivity extends ChatPopScreen {
    private final List<GroupMember> members = new ArrayList<>();
    /**
     * Holds uids rather than positions, so a tick belongs to a member and not to a row.
     */
    private final Set<String> picked = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("mChatId");
        List<String> invited = getIntent().getStringArrayListExtra("invitedContactIds");
        title.setText(R.string.chatpop_call_members);
        BaseQuickAdapter<GroupMember, BaseViewHolder> adapter = new BaseQuickAdapter<GroupMember, BaseViewHolder>(R.layout.item_text_chatpop, members) {
            @Override
            protected void convert(BaseViewHolder holder, GroupMember m) {
                // Each row draws a ticked or empty box before the member's name, according to
                // picked.
                holder.setText(R.id.cp_item_text, (picked.contains(m.getUserUid()) ? "\u2611 " : "\u2610 ") + m.getRealShowName());
            }
        };
        adapter.setOnItemClickListener((a, v, p) -> {
            String uid = members.get(p).getUserUid();
            // remove returns false when the uid was not picked, so this one line toggles: the
            // first tap adds the uid and the second removes it.
            if (!picked.remove(uid)) picked.add(uid);
            action.setEnabled(!picked.isEmpty());
            // Redraws only the tapped row, the only one whose tick changed.
            adapter.notifyItemChanged(p);
        });
        list.setAdapter(adapter);
        OIM.getInstance().getGroupMemberManager().getGroupMembers(chatId, new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> list) {
                // A null invited list excludes nobody. Members arrive after the adapter is set, so
                // the notify below is what shows them.
                for (GroupMember m : list) if (invited == null || !invited.contains(m.getUserUid())) members.add(m);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) { }
        });
        showAction(R.string.chatpop_call_start, v -> {
            // A missing isGroupCallVideo extra means the call is not video.
            CallAbilityManager.getInstance().joinGroupCall(getIntent().getBooleanExtra("isGroupCallVideo", false), chatId, chatId,
                    picked.toArray(new String[0]));
            finish();
        });
        // The button starts disabled and is enabled by the first tick, so starting a call needs at
        // least one pick.
        action.setEnabled(false);
    }
}
