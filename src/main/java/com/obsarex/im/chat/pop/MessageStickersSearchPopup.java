/*
 * Bottom popup that searches stickers as the user types and shows the results in a four-column
 * grid. Every text change sends a server search for the trimmed text. A reply is shown only if the
 * box still holds that same word, so late answers to earlier words are dropped. A tap dismisses
 * the popup and sends the sticker. A long press collects it and leaves the popup open. The mall
 * entry dismisses the popup and then hands over to the listener.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.obsarex.im.chat.api.StickersSearchApi;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.List;

/** Finds stickers by word on the server: a tap sends one, a long press collects it; the mall entry opens the mall. */
public class MessageStickersSearchPopup extends BottomPopupView {
    public interface OnActionListener {
        void onSend(StickersBean bean);
        void onCollect(StickersBean bean);
        void onOpenMall();
    }

    private final String userUid, chatId;
    private final OnActionListener listener;
    /**
     * One adapter per popup; each accepted reply replaces its whole list.
     */
    private final FrgStickersMallFeaturedRvAdapter adapter = new FrgStickersMallFeaturedRvAdapter();

    public MessageStickersSearchPopup(Context context, String userUid, String chatId, OnActionListener listener) {
        super(context);
        this.userUid = userUid;
        this.chatId = chatId;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView mall = findViewById(R.id.cp_action);
        mall.setText(R.string.chatpop_stickers_mall);
        mall.setVisibility(VISIBLE);
        mall.setOnClickListener(v -> {
            // Dismiss comes first, so the popup is already closing when the listener acts.
            dismiss();
            listener.onOpenMall();
        });
        RecyclerView rv = findViewById(R.id.cp_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter.setOnItemClickListener((a, v, p) -> {
            dismiss();
            listener.onSend(adapter.getItem(p));
        });
        // Returning true consumes the long press, so no click follows it and the sticker is not
        // also sent.
        adapter.setOnItemLongClickListener((a, v, p) -> {
            listener.onCollect(adapter.getItem(p));
            return true;
        });
        rv.setAdapter(adapter);
        EditText input = findViewById(R.id.cp_input);
        input.setHint(R.string.chatpop_search_stickers);
        input.setVisibility(VISIBLE);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            @Override
            public void afterTextChanged(Editable s) { search(s.toString().trim()); }
        });
    }

    private void search(String word) {
        // Each change starts a new request, and earlier ones are not cancelled, so several replies
        // can arrive out of order.
        HttpEngine.request(new StickersSearchApi().setUserUid(userUid).setChatId(chatId).setKeyword(word),
                new SimpleHttpCallback<HttpData<List<StickersBean>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<StickersBean>> result) {
                        // Only the answer to the word still typed is shown.
                        EditText input = findViewById(R.id.cp_input);
                        // Example: typing "ca" then "cat" sends two requests; if the "ca" reply
                        // arrives last, the box holds "cat", so that reply is ignored.
                        if (input.getText().toString().trim().equals(word)) adapter.setList(result.getData());
                    }
                });
    }
}
