/*
 * Lists translation channels or languages by name in a single text layout. Each row's code is kept
 * for the caller to read when an item is picked.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;

import java.util.ArrayList;

/** Translation channels or languages to pick from. */
public class TranslateModifyRvAdapter extends BaseQuickAdapter<TranslateModifyRvAdapter.ModifyVO, BaseViewHolder> {
    /** A channel or a language: its name and code. */
    public static class ModifyVO {
        /**
         * Fields have setters only, so rows are filled after construction and may change later.
         */
        private String name, code;
        public String getName() { return name; }
        public String getCode() { return code; }
        public void setName(String name) { this.name = name; }
        public void setCode(String code) { this.code = code; }
    }

    /**
     * Starts with an empty list that the caller fills later.
     */
    public TranslateModifyRvAdapter() { super(R.layout.item_text_chatpop, new ArrayList<>()); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ModifyVO item) {
        // Shows only the name. The code is never displayed.
        holder.setText(R.id.cp_item_text, item.getName());
    }
}
