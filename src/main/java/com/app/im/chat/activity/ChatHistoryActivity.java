/*
 * Builds on ChatPopScreen's list layout. The inherited list shows text messages that match the
 * search word, and a second RecyclerView added below it shows the chat's file messages. Each
 * keystroke in the search box reruns both queries against the local message store. Tapping a text
 * result converts it to a MessageModel and opens the matching chat screen at that message, chosen
 * by the isGroup and isFileHelper extras.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.FileMsgHistoryAdapter;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.TextMsgContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored text messages (with or without mentions) of a chat ("chatId"); a found
 * message opens the chat at it. Below them, the chat's files (all, or those whose name has the searched word).
 */
public class ChatHistoryActivity extends ChatPopScreen {
    /**
     * The short form passes isDisabled false and fromSetting true.
     */
    public static void start(Context context, String chatId, boolean isGroup, String avatar, boolean isFileHelper) {
        start(context, chatId, isGroup, avatar, isFileHelper, false, true);
    }

    public static void start(Context context, String chatId, boolean isGroup, String avatar, boolean isFileHelper, boolean isDisabled, boolean fromSetting) {
        context.startActivity(new Intent(context, ChatHistoryActivity.class).putExtra("chatId", chatId).putExtra("isGroup", isGroup)
                .putExtra("avatar", avatar).putExtra("isFileHelper", isFileHelper).putExtra("isDisabled", isDisabled).putExtra("fromSetting", fromSetting));
    }

    /**
     * The text adapter is built over this very list, so results are changed in place with clear
     * and add and then announced with notifyDataSetChanged.
     */
    private final List<MsgBean> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("chatId");
        title.setText(R.string.chatpop_history_title);
        BaseQuickAdapter<MsgBean, BaseViewHolder> adapter = new BaseQuickAdapter<MsgBean, BaseViewHolder>(R.layout.item_text_chatpop, found) {
            @Override
            protected void convert(BaseViewHolder holder, MsgBean m) {
                holder.setText(R.id.cp_item_text, TextMsgContent.from(m.getContent()).getContent());
            }
        };
        // p indexes found, which matches the adapter rows because both share the same list.
        adapter.setOnItemClickListener((a, v, p) -> open(chatId, found.get(p)));
        list.setAdapter(adapter);
        RecyclerView fileList = new RecyclerView(this);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        FileMsgHistoryAdapter files = new FileMsgHistoryAdapter(R.layout.item_file_history_chat);
        fileList.setAdapter(files);
        ((ViewGroup) list.getParent()).addView(fileList, new LinearLayout.LayoutParams(-1, 0, 1));
        // An empty word matches every file name, so all files show before any search.
        showFiles(files, chatId, "");
        EditText input = findViewById(R.id.cp_input);
        input.setVisibility(View.VISIBLE);
        input.setHint(R.string.chatpop_history_hint);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Results are cleared before each search, so an empty or all-space word leaves the
                // text list empty while the files show unfiltered.
                found.clear();
                String word = s.toString().trim();
                if (!word.isEmpty()) {
                    // The LIKE on the stored JSON narrows the query to at most 100 rows. The
                    // second test keeps only text and mention-text messages whose decoded text
                    // itself contains the word, dropping rows that matched only elsewhere in the
                    // JSON.
                    for (MsgBean m : OIM.getInstance().db().msgs("chatId=? AND json LIKE ?", new String[]{chatId, "%" + word + "%"}, true, 100)) {
                        if ((m.getMessageType() == MessageModel.TYPE_TEXT || m.getMessageType() == MessageModel.TYPE_TEXT_AT) && TextMsgContent.from(m.getContent()).getContent().contains(word)) found.add(m);
                    }
                }
                adapter.notifyDataSetChanged();
                showFiles(files, chatId, word);
            }
        });
    }

    private void showFiles(FileMsgHistoryAdapter files, String chatId, String word) {
        List<MessageModel> shown = new ArrayList<>();
        // Reads up to 500 messages of the chat on every call, keeping only file messages whose
        // file name contains the word.
        for (MsgBean m : OIM.getInstance().db().msgs("chatId=?", new String[]{chatId}, true, 500)) {
            if (m.getMessageType() != MessageModel.TYPE_FILE) continue;
            MessageModel model = OIMMsgBeanConverterUtils.toMessageModel(m);
            if (MessageExtUtils.getFileNameAndSize(model).first.contains(word)) shown.add(model);
        }
        files.setKeyword(word);
        files.setList(shown);
    }

    private void open(String chatId, MsgBean m) {
        MessageModel model = OIMMsgBeanConverterUtils.toMessageModel(m);
        String avatar = getIntent().getStringExtra("avatar");
        // The group flag is checked before the file-helper flag; if neither is set, the one-to-one
        // chat opens.
        if (getIntent().getBooleanExtra("isGroup", false)) GroupChatActivity.startWithMessage(this, chatId, null, avatar, model);
        else if (getIntent().getBooleanExtra("isFileHelper", false)) FileHelperChatActivity.startWithJumpMessage(this, chatId, null, avatar, model);
        else SingleChatActivity.startWithJump(this, chatId, null, avatar, model);
    }
}
