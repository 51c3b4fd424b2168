/*
 * Renders the group-level rows of the node adapter as plain text under view type 0, and hands each
 * tap to one optional listener, which holds the selection logic.
 */
package com.obsarex.imsdk.contact.adapter.provider;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.imsdk.R;
import com.obsarex.imsdk.contact.bean.FirstNode;

/** The row of a target group; a tap selects or unselects the whole group. */
public class RootNodeProvider extends BaseNodeProvider {
    /**
     * Only one listener is kept; setting another replaces it.
     */
    public interface onClickListener { void onClick(FirstNode node); }

    private onClickListener listener;

    public void setOnClickListener(onClickListener listener) { this.listener = listener; }

    /**
     * Type 0 marks this row kind; the target rows use 1, so the two values must stay different.
     */
    @Override
    public int getItemViewType() { return 0; }

    @Override
    public int getLayoutId() { return R.layout.item_text_chatpop; }

    @Override
    public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
        // The cast relies on only FirstNode items having view type 0; any other node here throws
        // ClassCastException.
        holder.setText(R.id.cp_item_text, ((FirstNode) item).getTitle());
    }

    @Override
    public void onClick(@NonNull BaseViewHolder holder, @NonNull View view, BaseNode data, int position) {
        // Without a listener, a tap does nothing.
        if (listener != null) listener.onClick((FirstNode) data);
    }
}
