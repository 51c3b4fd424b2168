/*
 * Shows the user's collected messages in the inherited list. An adapter is bound to the local list
 * and one request is sent for the signed-in uid, whose results are converted to MessageModel and
 * appended. Tapping an item opens a detail page only for file content.
 */
package com.obsarex.im.mine.activity;

import android.os.Bundle;

import com.app.im.chat.activity.ChatPopScreen;
import com.app.im.chat.activity.CommonFileDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.CollectListApi;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/** The user's collected messages from the server (opened from chat "chatId"); a collected file opens its page. */
public class CollectListActivity extends ChatPopScreen {
    /**
     * The adapter holds this same list, so adding to it and notifying refreshes the rows.
     */
    private final List<MessageModel> collected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.chatpop_collect_title);
        BaseQuickAdapter<MessageModel, BaseViewHolder> adapter = new BaseQuickAdapter<MessageModel, BaseViewHolder>(R.layout.item_text_chatpop, collected) {
            @Override
            protected void convert(BaseViewHolder holder, MessageModel m) {
                holder.setText(R.id.cp_item_text, MessageExtUtils.getPlainText(m, true));
            }
        };
        adapter.setOnItemClickListener((a, v, p) -> {
            // Taps on anything but file content do nothing.
            if (!(collected.get(p).getMessageTypeBaseModel() instanceof MsgFileContent)) return;
            MsgFileContent file = (MsgFileContent) collected.get(p).getMessageTypeBaseModel();
            CommonFileDetailActivity.startCollect(this, file.getFileName(), file.getUrl(), file.getSize(), true);
        });
        list.setAdapter(adapter);
        // Sent once per onCreate; a signed-out user sends "" as the uid.
        HttpEngine.request(this, new CollectListApi().setUserUid(UserInfoUtil.getUserId()),
                new SimpleHttpCallback<HttpData<List<MsgBean>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<MsgBean>> result) {
                        // Results are appended without clearing first; null data leaves the list
                        // empty, but the adapter is still notified.
                        if (result.getData() != null)
                            for (MsgBean bean : result.getData()) collected.add(OIMMsgBeanConverterUtils.toMessageModel(bean));
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
