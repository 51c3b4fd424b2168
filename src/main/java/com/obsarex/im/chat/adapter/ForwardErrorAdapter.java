package com.obsarex.im.chat.adapter;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.MessageForwardPreCheckApi;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import java.util.List;

/**
 * Lists forward targets that failed a pre-check. Each row shows the dialog's name, its avatar
 * (default avatar as placeholder and on load error), and a reason text looked up by detail code in
 * the reasonMap supplied by the caller.
 */
public class ForwardErrorAdapter extends BaseQuickAdapter<MessageForwardPreCheckApi.Response, BaseViewHolder> {
    public SparseArray<String> reasonMap;

    public ForwardErrorAdapter(@Nullable List<MessageForwardPreCheckApi.Response> data, SparseArray<String> reasonMap) {
        super(R.layout.item_forward_error, data);
        this.reasonMap = reasonMap;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MessageForwardPreCheckApi.Response item) {
        MessageForwardPreCheckApi.Response.DialogInfoDTO dialog = item.getDialogInfo();
        helper.setText(R.id.tv_name, dialog.getName());
        ImageLoader.getInstance().load(dialog.getAvatar()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(helper.getView(R.id.riv_avatar));

        helper.setText(R.id.tv_des, getReason(item.getDetail().getCode()));
    }

    /**
     * Known codes map to their own text; any other code uses the entry stored under 99999, for
     * example code 3 missing from the map shows reasonMap.get(99999). If that entry is also
     * absent, SparseArray.get returns null.
     */
    public String getReason(int reasonCode) {
        String reason = "";
        if (reasonMap.indexOfKey(reasonCode) >= 0) {
            reason = reasonMap.get(reasonCode);
        } else {
            reason = reasonMap.get(99999);
        }
        return reason;
    }
}
