/*
 * Shows each sticker of a package as its thumbnail image. Rows are supplied after construction,
 * since the constructor gives no list.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.jimsdk.imageloader.ImageLoader;

/** The stickers of a package: each one's image. */
public class FrgStickersMallFeaturedRvAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {
    public FrgStickersMallFeaturedRvAdapter() { super(R.layout.item_image_chatpop); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
        // The thumbnail URL is loaded, not a full-size image.
        ImageLoader.getInstance().load(item.getThumbUrl()).into(holder.getView(R.id.cp_item_image));
    }
}
