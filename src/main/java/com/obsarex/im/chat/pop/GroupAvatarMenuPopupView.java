/*
 * Shows the given strings as rows and, after dismissing, tells the listener the tapped row's
 * position and text. The items must be set before the popup is created, because onCreate binds the
 * list held at that moment.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;
import com.obsarex.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** The menu of a member's avatar in a group: the items given, each told with its position and text. */
public class GroupAvatarMenuPopupView extends AttachPopupView {
    public interface OnItemClickListener { void onItemClick(int position, String text); }

    private List<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public GroupAvatarMenuPopupView(Context context) { super(context); }

    public GroupAvatarMenuPopupView setItems(List<String> items) {
        // Held by reference; the text passed on a tap is read from this same list.
        this.items = items;
        return this;
    }

    public GroupAvatarMenuPopupView setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        ListPopupHelper.bind(this, items, position -> {
            dismiss();
            // The text comes from the list the rows were built from, so the position and the text
            // always match.
            if (listener != null) listener.onItemClick(position, items.get(position));
        });
    }
}
