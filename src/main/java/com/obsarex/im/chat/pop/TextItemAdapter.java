/*
 * List adapter that binds each CharSequence item to the one text view of a chat popup row.
 */
package com.obsarex.im.chat.pop;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of plain text for the chat's list popups. */
class TextItemAdapter extends BaseQuickAdapter<CharSequence, BaseViewHolder> {
    TextItemAdapter(List<? extends CharSequence> items) {
        // The items are copied into a new ArrayList, so later changes to the caller's list don't
        // reach the adapter.
        super(R.layout.item_text_chatpop, new ArrayList<>(items));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CharSequence item) {
        holder.setText(R.id.cp_item_text, item);
    }
}
