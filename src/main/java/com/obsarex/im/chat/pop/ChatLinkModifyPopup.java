/*
 * Edits an existing link when one is given; otherwise adds a new one with the URL field prefilled.
 * On confirm the trimmed name and URL are checked and sent with ChatLinkSaveApi for the current
 * user and chat. On success the popup closes and the listener hears onChanged, then onSaved with
 * the link the server returns.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.lxj.xpopup.core.CenterPopupView;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.ChatLinkGetListApi;
import com.obsarex.im.chat.api.ChatLinkSaveApi;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

/** Adds a link to the chat's links bar, or edits one; saves it on the server itself. */
public class ChatLinkModifyPopup extends CenterPopupView {
    public interface OnSaveListener {
        void onChanged();
        void onSaved(ChatLinkGetListApi.ChatLinkDTO link);
    }

    private final String chatId, prefill;
    private final boolean isGroup;
    /**
     * Null means a new link; it also decides whether the save sends a link id.
     */
    private final ChatLinkGetListApi.ChatLinkDTO link;
    /**
     * Optional; it must be set before confirm to hear of the save.
     */
    private OnSaveListener listener;

    public ChatLinkModifyPopup(Context context, String chatId, boolean isGroup, ChatLinkGetListApi.ChatLinkDTO link, String prefill) {
        super(context);
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.link = link;
        this.prefill = prefill;
    }

    public void setOnSaveListener(OnSaveListener listener) { this.listener = listener; }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_link_modify_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText name = findViewById(R.id.cp_link_name), url = findViewById(R.id.cp_link_url);
        // An existing link's values take precedence; prefill is used only for a new link.
        if (link != null) {
            name.setText(link.getName());
            url.setText(link.getUrl());
        } else if (prefill != null) {
            url.setText(prefill);
        }
        findViewById(R.id.cp_cancel).setOnClickListener(v -> dismiss());
        // Both fields are read and trimmed at tap time, so a field holding only spaces counts as
        // empty.
        findViewById(R.id.cp_confirm).setOnClickListener(v -> save(name.getText().toString().trim(), url.getText().toString().trim()));
    }

    private void save(String name, String url) {
        // If either field is empty after trimming, a toast is shown, no request is sent and the
        // popup stays open.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            ToastUtil.show(R.string.chatpop_link_empty);
            return;
        }
        // Sends chat type 2 for a group and 1 otherwise. A null link id asks for a new link; an
        // existing id updates that link.
        HttpEngine.request(new ChatLinkSaveApi().setUserUid(UserInfoUtil.getUserId()).setChatId(chatId).setChatType(isGroup ? 2 : 1)
                        .setLinkId(link == null ? null : link.getLinkId()).setName(name).setUrl(url),
                new SimpleHttpCallback<HttpData<ChatLinkGetListApi.ChatLinkDTO>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ChatLinkGetListApi.ChatLinkDTO> result) {
                        // The popup closes only on success. onChanged comes before onSaved, and
                        // onSaved gets whatever data the response holds.
                        dismiss();
                        if (listener != null) {
                            listener.onChanged();
                            listener.onSaved(result.getData());
                        }
                    }
                });
    }
}
