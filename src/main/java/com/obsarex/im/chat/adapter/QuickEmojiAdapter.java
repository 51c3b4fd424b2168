/*
 * Shows each quick emoji as its bundled drawable, taken from the emoji's resource id.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.EmojiBean;

import java.util.List;

/** The row of quick emojis above the input: each emoji's image. */
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {
    public QuickEmojiAdapter(List<EmojiBean> emojis) { super(R.layout.item_image_chatpop, emojis); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiBean item) {
        // Uses resId only, with no URL path, so every quick emoji must carry a drawable resource.
        holder.setImageResource(R.id.cp_item_image, item.resId);
    }
}
