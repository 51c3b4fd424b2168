/*
 * Renders an emoji grid from one list with two kinds of row. Type 1 rows show the bean's image
 * resource and type 2 rows show a section title, each using a layout registered in the
 * constructor.
 */
package com.obsarex.im.chat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.EmojiBean;

import java.util.List;

public class EmojiAdapter extends BaseMultiItemQuickAdapter<EmojiBean, BaseViewHolder> {

    public EmojiAdapter(List<EmojiBean> data) {
        super(data);
        addItemType(1, R.layout.item_emoji);
        addItemType(2, R.layout.item_emoji_title);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, EmojiBean item) {
        if (item == null
        ) {
            return;
        }
        // An item type other than 1 or 2 binds nothing, so its row keeps whatever content it had
        // before.
        switch (item.getItemType()) {
            case 1:
                ImageView emojiIv = helper.findView(R.id.emoji_iv);
                emojiIv.setImageResource(item.resId);
                break;
            case 2:
                TextView tvTitle = helper.findView(R.id.tv_title);
                tvTitle.setText(item.title);
                break;
        }
    }

    @Override
    public EmojiBean getItem(int position) {
        // Returns null for an out-of-range position instead of handing it to the superclass, so
        // callers must check for null.
        if ((position < getData().size()) && (position >= 0)) {
            return super.getItem(position);
        }
        return null;
    }
}
