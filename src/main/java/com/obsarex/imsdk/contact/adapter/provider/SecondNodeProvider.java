/*
 * Renders target rows of the node adapter under view type 1 as a tick box followed by the name. A
 * row is dimmed when the node is disabled or its account is, and taps go to one optional listener.
 */
package com.obsarex.imsdk.contact.adapter.provider;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.imsdk.R;
import com.obsarex.imsdk.contact.bean.SecondNode;

/** The row of one target, ticked when selected; a tap toggles it. */
public class SecondNodeProvider extends BaseNodeProvider {
    public interface onClickListener { void onClick(BaseNode node); }

    public final int languageType;
    private onClickListener listener;

    public SecondNodeProvider(int languageType) { this.languageType = languageType; }

    public void setOnClickListener(onClickListener listener) { this.listener = listener; }

    @Override
    public int getItemViewType() { return 1; }

    @Override
    public int getLayoutId() { return R.layout.item_text_chatpop; }

    @Override
    public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
        SecondNode node = (SecondNode) item;
        holder.setText(R.id.cp_item_text, (node.isSelected() ? "\u2611 " : "\u2610 ") + node.getName());
        // Full opacity only when the node is enabled and its account is not disabled; either
        // condition alone gives 0.4. Dimming does not stop taps, which still reach the listener.
        holder.itemView.setAlpha(node.isEnabled() && !node.isStatusDisabled() ? 1f : 0.4f);
    }

    @Override
    public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode data, int position) {
        // The listener receives the row's node unchanged, so whether a dimmed node may be picked
        // is decided there.
        if (listener != null) listener.onClick(data);
    }
}
