/*
 * Bottom popup that lists either translation channels or, when selectChannel is false, the
 * languages of channelId. The list is loaded from the server once, at creation, into a single
 * column. A tap dismisses the popup. It then reports the picked item in the channel or the
 * language slot of the listener, as the mode decides.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter.ModifyVO;
import com.obsarex.im.chat.api.TranslateOptionListApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;

import java.util.List;

/** Picks a translation channel, or a language of the chosen channel, from the server's lists. */
public class TranslatSelectPopup extends BottomPopupView {
    /** Told the picked channel or the picked language; the other is null. */
    public interface OnSelectListener { void onSelect(ModifyVO channel, ModifyVO language); }

    private final String userUid, channelId;
    private final boolean selectChannel;
    private final int navBarHeight;
    private final OnSelectListener listener;

    public TranslatSelectPopup(Context context, String userUid, boolean selectChannel, String channelId, int navBarHeight, OnSelectListener listener) {
        super(context);
        this.userUid = userUid;
        this.selectChannel = selectChannel;
        this.channelId = channelId;
        this.navBarHeight = navBarHeight;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Pads the bottom by navBarHeight pixels so the last rows are not covered.
        setPadding(0, 0, 0, navBarHeight);
        RecyclerView rv = findViewById(R.id.cp_rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        TranslateModifyRvAdapter adapter = new TranslateModifyRvAdapter();
        adapter.setOnItemClickListener((a, v, position) -> {
            dismiss();
            ModifyVO vo = adapter.getItem(position);
            // The same item goes in one slot by mode: channel mode calls onSelect(vo, null),
            // language mode onSelect(null, vo).
            listener.onSelect(selectChannel ? vo : null, selectChannel ? null : vo);
        });
        rv.setAdapter(adapter);
        // The channel code is sent only when listing languages; channel mode sends a null code.
        HttpEngine.request(new TranslateOptionListApi().setUserUid(userUid).setChannelCode(selectChannel ? null : channelId),
                new SimpleHttpCallback<HttpData<List<ModifyVO>>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<List<ModifyVO>> result) {
                        // A reply without data leaves the adapter empty instead of setting a null
                        // list.
                        if (result.getData() != null) adapter.setList(result.getData());
                    }
                });
    }
}
