/*
 * Binds each emoji package to an icon tab, taking a bundled drawable when there is one and
 * otherwise loading the icon's URL. The selection state comes from the package's own isSelect
 * flag.
 */
package com.obsarex.im.chat.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import java.util.List;

/** The tabs of the emoji panel: each package's icon, the selected one on a grey ground. */
public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {
    public EmojiPackageAdapter(List<EmojiPackage> packages) { super(R.layout.item_image_chatpop, packages); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiPackage item) {
        ImageView icon = holder.getView(R.id.cp_item_image);
        // Android resource ids are never 0, so iconRes 0 marks a package without a bundled icon.
        // Its iconUrl is loaded instead.
        if (item.iconRes != 0) icon.setImageResource(item.iconRes);
        else ImageLoader.getInstance().load(item.iconUrl).into(icon);
        // Both branches set a colour, 0 being transparent, so a recycled view loses an earlier
        // grey. setSelected lets selector drawables in the layout follow the same flag.
        holder.itemView.setBackgroundColor(item.isSelect ? 0xFFDDDFE3 : 0);
        holder.itemView.setSelected(item.isSelect);
    }
}
