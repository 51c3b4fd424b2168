/*
 * Draws one small bar per pinned message and marks the one at current as selected. The count is
 * fixed when the adapter is built. setCurrent moves the mark and rebinds every bar.
 */
package com.obsarex.im.chat.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsarex.im.chat.R;

/** The dots beside the pinned bar, one per pinned message; the current one is selected. */
public class MsgTopIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The count is final, so a change in the number of pinned messages needs a new adapter.
     */
    private final int count;
    /**
     * Starts at 0, so the first bar is selected until setCurrent is called.
     */
    private int current;

    public MsgTopIndicatorAdapter(int count) { this.count = count; }

    /** The current position. */
    public int getCurrent() { return current; }

    /** Selects a position. */
    public void setCurrent(int position) {
        current = position;
        // A full notify rebinds every bar, so both the old and the new one update.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View dot = new View(parent.getContext());
        // Sizes are in dp, converted with the display density. Example: at density 3 a bar is 9 by
        // 36 px with a 6 px bottom margin, and int casts drop any fraction.
        float d = parent.getResources().getDisplayMetrics().density;
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams((int) (3 * d), (int) (12 * d));
        lp.bottomMargin = (int) (2 * d);
        dot.setLayoutParams(lp);
        dot.setBackgroundResource(R.drawable.bg_dot_chatpop);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(dot) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A current outside 0 to count - 1 selects no bar.
        holder.itemView.setSelected(position == current);
    }

    @Override
    public int getItemCount() { return count; }
}
