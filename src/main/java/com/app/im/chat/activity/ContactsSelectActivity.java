/*
 * Builds a one-level tree: a single "all chats" root whose children are the conversations, each a
 * SecondNode. Clicks go through ForwardNodeAdapter, which reports the current selection back
 * through onSelectionUpdated; the copy in selected enables the send button and is what forward
 * reads later. forward asks the server to pre-check all selected chats, then send builds new
 * messages from the stored originals for every chat not refused. After that the error screen opens
 * if needed and the activity finishes with RESULT_OK.
 */
package com.app.im.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.JsonObject;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ForwardNodeAdapter;
import com.obsarex.im.chat.api.MessageForwardPreCheckApi;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.imsdk.contact.api.FriendDetailApi;
import com.obsarex.imsdk.contact.bean.FirstNode;
import com.obsarex.imsdk.contact.bean.SecondNode;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.owen.im.OIM;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the chats to share (action 274, "msgFp") or forward (275, "msgFpList", merged into one
 * message when "isMergeMsg") messages of "chatId" to, sends them to those the server's pre-check
 * lets through (ForwardErrorActivity lists the others) and answers RESULT_OK.
 */
public class ContactsSelectActivity extends AppCompatActivity {
    private final ForwardNodeAdapter adapter = new ForwardNodeAdapter();
    /**
     * Holds a copy of the adapter's last reported selection, rewritten wholesale on every update.
     */
    private final List<SecondNode> selected = new ArrayList<>();
    private String chatId;
    /**
     * Fingerprints of the messages to pass on, which send looks up in chatId.
     */
    private ArrayList<String> fps;
    private boolean merge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chatpop);
        chatId = getIntent().getStringExtra("chatId");
        merge = getIntent().getBooleanExtra("isMergeMsg", false);
        // The list extra takes precedence; otherwise the single msgFp, if present, becomes a
        // one-element list, and with neither extra the list stays empty.
        fps = getIntent().getStringArrayListExtra("msgFpList");
        if (fps == null) {
            fps = new ArrayList<>();
            if (getIntent().getStringExtra("msgFp") != null) fps.add(getIntent().getStringExtra("msgFp"));
        }
        ((TextView) findViewById(R.id.cp_title)).setText(R.string.chatpop_forward_to);
        TextView send = findViewById(R.id.cp_confirm);
        send.setText(R.string.chatpop_send);
        send.setVisibility(TextView.VISIBLE);
        // Starts disabled; onSelectionUpdated enables it only while at least one chat is selected.
        send.setEnabled(false);
        send.setOnClickListener(v -> forward());
        findViewById(R.id.cp_back).setOnClickListener(v -> finish());
        adapter.setListener(new ForwardNodeAdapter.onClickListener() {
            @Override
            public void onFirstNodeClick(FirstNode node) {
                // Selects all children unless all are already selected, in which case it clears
                // them; a root with no children counts as all selected and is cleared.
                boolean all = true;
                for (BaseNode n : node.getChildNode()) all &= ((SecondNode) n).isSelected();
                adapter.applyFirstNodeSelection(node, !all, -1);
            }

            @Override
            public void onSecondNodeClick(BaseNode node) {
                SecondNode s = (SecondNode) node;
                // Flips only the clicked chat.
                adapter.applySecondNodeSelection(s, !s.isSelected(), true);
            }

            @Override
            public void onSelectionUpdated(List<SecondNode> nodes) {
                selected.clear();
                selected.addAll(nodes);
                send.setEnabled(!nodes.isEmpty());
            }
        });
        RecyclerView rv = findViewById(R.id.cp_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        List<FirstNode> roots = new ArrayList<>();
        // The root has id 0 and holds every conversation from targets.
        roots.add(new FirstNode(0, getString(R.string.chatpop_all_chats), targets()));
        adapter.addFirstNodes(roots);
        adapter.setList(roots);
    }

    /**
     * The user's chats, newest first, the file helper and the source chat included, each named as
     * its chat header names it; a contact or group not stored yet is asked of the server.
     */
    private List<BaseNode> targets() {
        List<BaseNode> list = new ArrayList<>();
        for (ConversationEntity conv : OIM.getInstance().b().getConversationList()) {
            String id = conv.getChatId();
            SecondNode node;
            // Chat type 1 marks a group here, the same value copy writes for group targets.
            if (conv.getChatType() == 1) {
                GroupEntity g = OIM.getInstance().db().group(id);
                // The chat id stands in as the name while the group is unknown or unnamed.
                node = new SecondNode(id, g == null || TextUtils.isEmpty(g.getGroupName()) ? id : g.getGroupName(), null, true, false);
                // Only a group missing from the local store is fetched; the answer renames the
                // node through rename.
                if (g == null) OIM.getInstance().getGroupManager().getGroupInfo(id, new SimpleGroupGetInfoListener() {
                    @Override
                    public void onSuccess(GroupEntity group) {
                        rename(node, group.getGroupName());
                    }
                });
            } else if ("100002".equals(id)) {
                // This chat id gets the file-helper string as its name and no avatar, without a
                // contact lookup.
                node = new SecondNode(id, getString(R.string.contact_file_helper), null, false, false);
            } else {
                ContactEntity contact = DbManager.getInstance().getContactDao().getContact(id);
                // An unknown contact shows its id and no avatar; the later server answer updates
                // only the name.
                node = new SecondNode(id, contact == null ? id : contact.getNickNameOrRemark(), contact == null ? null : contact.getAvatar(),
                        false, contact != null && contact.isStatusDisabled());
                if (contact == null) HttpEngine.request(this, new FriendDetailApi().setFriendUserUid(id).setUserUid(UserInfoUtil.getUserId()),
                        new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
                            @Override
                            public void onSucceed(HttpData<ContactEntity> result) {
                                if (result.getData() != null) rename(node, result.getData().getNickNameOrRemark());
                            }
                        });
            }
            list.add(node);
        }
        return list;
    }

    /**
     * An empty name is ignored, so a blank answer never replaces the fallback id. The whole list
     * is redrawn because the node's position is not tracked.
     */
    private void rename(SecondNode node, String name) {
        if (TextUtils.isEmpty(name)) return;
        node.setName(name);
        adapter.notifyDataSetChanged();
    }

    /** Asks the server which chosen targets can't take the forward, sends to the others and lists the refused ones with why. */
    private void forward() {
        MessageForwardPreCheckApi check = new MessageForwardPreCheckApi();
        // Adds one pre-check entry per selected chat, with its group flag.
        for (SecondNode target : selected) check.addDialog(target.getPeerUid(), target.isGroup());
        HttpEngine.request(this, check, new SimpleHttpCallback<HttpData<List<MessageForwardPreCheckApi.Response>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<MessageForwardPreCheckApi.Response>> result) {
                // A missing answer counts as nothing refused, so every selected chat is sent to.
                List<MessageForwardPreCheckApi.Response> refused = result.getData() == null ? new ArrayList<>() : result.getData();
                Set<String> refusedIds = new HashSet<>();
                // Refused chats are matched in send by comparing this dialog id with each target's
                // peer uid.
                for (MessageForwardPreCheckApi.Response r : refused) refusedIds.add(r.getDialogInfo().getDialogId());
                // Sending happens before the error screen opens; the activity answers RESULT_OK
                // and finishes whether or not some chats were refused.
                send(refusedIds);
                if (!refused.isEmpty()) ForwardErrorActivity.launch(ContactsSelectActivity.this, OIM.GSON.toJson(refused));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void send(Set<String> refusedIds) {
        MessageManager manager = OIM.getInstance().getMessageManager();
        List<MsgBean> messages = new ArrayList<>();
        // Originals are looked up in the source chat by fingerprint, and those no longer found are
        // skipped.
        for (String fp : fps) {
            MsgBean m = manager.getMessageByFp(chatId, fp);
            if (m != null) messages.add(m);
        }
        for (SecondNode target : selected) {
            if (refusedIds.contains(target.getPeerUid())) continue;
            // In merged mode each target gets one message of the merge-forward type, whose JSON
            // content carries a title and all originals as msgBeans. Otherwise each original is
            // copied one by one, keeping its type, content and display type.
            if (merge) {
                JsonObject content = new JsonObject();
                content.addProperty("title", getString(R.string.chatpop_merge_title));
                content.add("msgBeans", OIM.GSON.toJsonTree(messages));
                manager.A0(copy(target, MessageManager.TYPE_MERGE_FORWARD, content.toString()));
            } else {
                for (MsgBean m : messages) {
                    MsgBean b = copy(target, m.getMessageType(), m.getContent());
                    b.setDisplayType(m.getDisplayType());
                    manager.A0(b);
                }
            }
        }
    }

    /**
     * Sets only the target chat, the chat type (1 for a group, 0 otherwise), the message type and
     * the content; every other field of the new MsgBean keeps its default.
     */
    private static MsgBean copy(SecondNode target, int type, String content) {
        MsgBean b = new MsgBean();
        b.setChatId(target.getPeerUid());
        b.setChatType(target.isGroup() ? 1 : 0);
        b.setMessageType(type);
        b.setContent(content);
        return b;
    }
}
