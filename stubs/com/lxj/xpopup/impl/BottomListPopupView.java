// Stand-in for XPopup's BottomListPopupView: the texts in the given list layout (RecyclerView
// @id/recyclerView, optional @id/tv_title) with one item layout per row (@id/tv_text, @id/iv_image).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    private final int layoutId, itemLayoutId, checkedPosition;
    private final CharSequence title;
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener listener;

    public BottomListPopupView(Context context, int layoutId, int itemLayoutId, CharSequence title, String[] data,
                               int[] iconIds, int checkedPosition, OnSelectListener listener) {
        super(context);
        this.layoutId = layoutId;
        this.itemLayoutId = itemLayoutId;
        this.title = title;
        this.data = data;
        this.iconIds = iconIds;
        this.checkedPosition = checkedPosition;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        TextView titleTv = findViewById(R.id.tv_title);
        if (titleTv != null) {
            titleTv.setText(title);
            titleTv.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        }
        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView tv = holder.itemView.findViewById(R.id.tv_text);
                tv.setText(data[position]);
                // A tap here leaves the selection on checkedPosition, while XPopup's list moves
                // the check to the tapped row.
                tv.setSelected(position == checkedPosition);
                ImageView iv = holder.itemView.findViewById(R.id.iv_image);
                if (iv != null) {
                    iv.setVisibility(iconIds != null && position < iconIds.length ? VISIBLE : GONE);
                    if (iconIds != null && position < iconIds.length) iv.setImageResource(iconIds[position]);
                }
                holder.itemView.setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) listener.onSelect(holder.getBindingAdapterPosition(), data[holder.getBindingAdapterPosition()]);
                });
            }

            @Override
            public int getItemCount() {
                return data.length;
            }
        });
    }
}
