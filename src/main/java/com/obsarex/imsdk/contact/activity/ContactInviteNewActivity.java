/*
 * Builds a one-level pick list of chat partners, creates a group with the picked ones and opens
 * its chat. The candidates are the uids handed over through GroupSendTransfer, which start ticked,
 * followed by the chat ids of conversations whose type is not 1. All candidates sit under one root
 * node. The adapter reports every change of selection into selected, which drives the confirm
 * button and, on confirm, the member ids and the group name.
 */
package com.obsarex.imsdk.contact.activity;

import android.os.Bundle;
import android.view.View;

import com.app.im.chat.activity.ChatPopScreen;
import com.app.im.chat.activity.GroupChatActivity;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.obsarex.im.chat.adapter.ForwardNodeAdapter;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.imsdk.R;
import com.obsarex.imsdk.contact.api.GroupCreateApi;
import com.obsarex.imsdk.contact.bean.FirstNode;
import com.obsarex.imsdk.contact.bean.SecondNode;
import com.obsarex.imsdk.contact.util.GroupSendTransfer;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.ConversationEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Starts a group with picked contacts; those handed over through GroupSendTransfer come ticked. */
public class ContactInviteNewActivity extends ChatPopScreen {
    private final ForwardNodeAdapter adapter = new ForwardNodeAdapter();
    /**
     * Mirrors the ticked nodes. Its order becomes the order of names in the group name.
     */
    private final List<SecondNode> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.chatpop_invite_title);
        // take() empties the transfer, so reopening this screen without a new put starts with
        // nothing ticked.
        Set<String> preselected = GroupSendTransfer.getInstance().take();
        List<BaseNode> contacts = new ArrayList<>();
        // The LinkedHashSet keeps handed-over uids first and drops any conversation already among
        // them. For example, preselected {a} with conversations a and b gives the rows a, b.
        Set<String> ids = new LinkedHashSet<>(preselected);
        for (ConversationEntity conv : OIM.getInstance().b().getConversationList()) if (conv.getChatType() != 1) ids.add(conv.getChatId());
        for (String id : ids) {
            ContactEntity contact = DbManager.getInstance().getContactDao().getContact(id);
            // Without a stored contact, the uid doubles as the name and there is no avatar. The
            // false marks the node as not a group.
            SecondNode node = new SecondNode(id, contact == null ? id : contact.getNickNameOrRemark(),
                    contact == null ? null : contact.getAvatar(), false, contact != null && contact.isStatusDisabled());
            node.setSelected(preselected.contains(id));
            // Seeds selected, so the button state set below matches the ticks before any tap.
            if (node.isSelected()) selected.add(node);
            contacts.add(node);
        }
        adapter.setListener(new ForwardNodeAdapter.onClickListener() {
            public void onFirstNodeClick(FirstNode node) { }

            public void onSecondNodeClick(BaseNode node) {
                SecondNode s = (SecondNode) node;
                // Passes the opposite of the node's current tick to the adapter, which makes the
                // change.
                adapter.applySecondNodeSelection(s, !s.isSelected(), true);
            }

            public void onSelectionUpdated(List<SecondNode> nodes) {
                // The list is replaced rather than merged, so selected matches the adapter's
                // latest list, and an empty list disables confirm.
                selected.clear();
                selected.addAll(nodes);
                action.setEnabled(!nodes.isEmpty());
            }
        });
        List<FirstNode> roots = new ArrayList<>();
        // A type-0 root holds every candidate. FirstNode starts expanded, so the rows show at
        // once.
        roots.add(new FirstNode(0, getString(R.string.chatpop_all_chats), contacts));
        adapter.addFirstNodes(roots);
        adapter.setList(roots);
        list.setAdapter(adapter);
        showAction(R.string.chatpop_confirm, this::create);
        action.setEnabled(!selected.isEmpty());
    }

    private void create(View v) {
        List<String> ids = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        for (SecondNode n : selected) {
            ids.add(n.getPeerUid());
            // Names are joined with a comma and a space in pick order; for example, Ann then Bo
            // gives "Ann, Bo". The same string is sent as the group name and used as the chat
            // title.
            name.append(name.length() == 0 ? "" : ", ").append(n.getName());
        }
        HttpEngine.request(this, new GroupCreateApi().setUserUid(UserInfoUtil.getUserId()).setGroupName(name.toString()).setMemberIds(ids),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // The answered data is used as the new group's id, and this screen closes
                        // once the chat is started.
                        GroupChatActivity.start(ContactInviteNewActivity.this, result.getData(), name.toString(), null);
                        finish();
                    }
                });
    }
}
