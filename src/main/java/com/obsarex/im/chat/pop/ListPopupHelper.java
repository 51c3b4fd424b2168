/*
 * Shared by the list popups: binds a TextItemAdapter to the cp_rv list of the pop_list_chatpop
 * layout and turns an item tap into a plain position.
 */
package com.obsarex.im.chat.pop;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.im.chat.R;

import java.util.List;

/** Fills pop_list_chatpop's list with text rows; a row tap hands on its position. */
final class ListPopupHelper {
    interface OnRow { void onRow(int position); }

    /**
     * root must contain cp_rv. The adapter is returned so callers can replace its rows later, and
     * callers may also replace the linear layout manager set here.
     */
    static TextItemAdapter bind(View root, List<? extends CharSequence> items, OnRow onRow) {
        RecyclerView rv = root.findViewById(R.id.cp_rv);
        rv.setLayoutManager(new LinearLayoutManager(root.getContext()));
        TextItemAdapter adapter = new TextItemAdapter(items);
        adapter.setOnItemClickListener((BaseQuickAdapter<?, ?> a, View v, int position) -> onRow.onRow(position));
        rv.setAdapter(adapter);
        return adapter;
    }

    private ListPopupHelper() {}
}
