package com.app.im.chat.activity;

import android.database.Cursor;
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
import com.obsarex.imsdk.contact.bean.FirstNode;
import com.obsarex.imsdk.contact.bean.SecondNode;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.owen.im.OIM;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the chats to share (action 274, "msgFp") or forward (275, "msgFpList", merged into one
 * message when "isMergeMsg") messages of "chatId" to, sends them there and answers RESULT_OK.
 */
public class ContactsSelectActivity extends AppCompatActivity {
    private final ForwardNodeAdapter adapter = new ForwardNodeAdapter();
    private final List<SecondNode> selected = new ArrayList<>();
    private String chatId;
    private ArrayList<String> fps;
    private boolean merge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chatpop);
        chatId = getIntent().getStringExtra("chatId");
        merge = getIntent().getBooleanExtra("isMergeMsg", false);
        fps = getIntent().getStringArrayListExtra("msgFpList");
        if (fps == null) {
            fps = new ArrayList<>();
            if (getIntent().getStringExtra("msgFp") != null) fps.add(getIntent().getStringExtra("msgFp"));
        }
        ((TextView) findViewById(R.id.cp_title)).setText(R.string.chatpop_forward_to);
        TextView send = findViewById(R.id.cp_confirm);
        send.setText(R.string.chatpop_send);
        send.setVisibility(TextView.VISIBLE);
        send.setEnabled(false);
        send.setOnClickListener(v -> forward());
        findViewById(R.id.cp_back).setOnClickListener(v -> finish());
        adapter.setListener(new ForwardNodeAdapter.onClickListener() {
            @Override
            public void onFirstNodeClick(FirstNode node) {
                boolean all = true;
                for (BaseNode n : node.getChildNode()) all &= ((SecondNode) n).isSelected();
                adapter.applyFirstNodeSelection(node, !all, -1);
            }

            @Override
            public void onSecondNodeClick(BaseNode node) {
                SecondNode s = (SecondNode) node;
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
        roots.add(new FirstNode(0, getString(R.string.chatpop_all_chats), targets()));
        adapter.addFirstNodes(roots);
        adapter.setList(roots);
    }

    /** The user's chats, newest first, the file helper and the source chat included. */
    private List<BaseNode> targets() {
        List<BaseNode> list = new ArrayList<>();
        try (Cursor c = OIM.getInstance().db().getReadableDatabase().rawQuery("SELECT json FROM conv", null)) {
            List<ConversationEntity> convs = new ArrayList<>();
            while (c.moveToNext()) convs.add(OIM.GSON.fromJson(c.getString(0), ConversationEntity.class));
            convs.sort((a, b) -> Long.compare(b.getLastTime(), a.getLastTime()));
            for (ConversationEntity conv : convs) {
                boolean group = conv.getChatType() == 1;
                String name = conv.getChatId();
                String avatar = null;
                boolean disabled = false;
                if (group) {
                    GroupEntity g = OIM.getInstance().db().group(conv.getChatId());
                    if (g != null && !TextUtils.isEmpty(g.getGroupName())) name = g.getGroupName();
                } else {
                    ContactEntity contact = DbManager.getInstance().getContactDao().getContact(conv.getChatId());
                    if (contact != null) {
                        name = contact.getNickNameOrRemark();
                        avatar = contact.getAvatar();
                        disabled = contact.isStatusDisabled();
                    }
                }
                list.add(new SecondNode(conv.getChatId(), name, avatar, group, disabled));
            }
        }
        return list;
    }

    private void forward() {
        MessageManager manager = OIM.getInstance().getMessageManager();
        List<MsgBean> messages = new ArrayList<>();
        for (String fp : fps) {
            MsgBean m = manager.getMessageByFp(chatId, fp);
            if (m != null) messages.add(m);
        }
        for (SecondNode target : selected) {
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
        setResult(RESULT_OK);
        finish();
    }

    private static MsgBean copy(SecondNode target, int type, String content) {
        MsgBean b = new MsgBean();
        b.setChatId(target.getPeerUid());
        b.setChatType(target.isGroup() ? 1 : 0);
        b.setMessageType(type);
        b.setContent(content);
        return b;
    }
}
