/*
 * Lists the chat's links inside cp_list_root as rows, each with a name, an edit button and a
 * delete button, and hands the tapped row's link to the listener. The list is the caller's own
 * object, held by reference. removeLink removes from it and redraws, and showLinks always redraws
 * from whatever the list holds now.
 */
package com.obsarex.im.chat.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.AttachPopupView;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter;

import java.util.List;

/** The chat's saved links, each with edit and delete; shows the live list it is given. */
public class ChatLinksSettingPopup extends AttachPopupView {
    public interface OnOperateListener {
        void onEdit(ChatLinkRvAdapter.ChatLinkVO link);
        void onDelete(ChatLinkRvAdapter.ChatLinkVO link);
    }

    /**
     * Not copied: the caller sees removals made here, and this popup shows the caller's changes on
     * the next showLinks.
     */
    private final List<ChatLinkRvAdapter.ChatLinkVO> links;
    private OnOperateListener listener;

    public ChatLinksSettingPopup(Context context, List<ChatLinkRvAdapter.ChatLinkVO> links) {
        super(context);
        this.links = links;
    }

    public void setOnOperateListener(OnOperateListener listener) { this.listener = listener; }

    @Override
    protected int getImplLayoutId() { return R.layout.pop_list_chatpop; }

    @Override
    protected void onCreate() {
        super.onCreate();
        showLinks();
    }

    /** Shows the links again from the list. */
    public void showLinks() {
        LinearLayout root = findViewById(R.id.cp_list_root);
        while (root.getChildCount() > 3) root.removeViewAt(3);
        for (ChatLinkRvAdapter.ChatLinkVO vo : links) {
            // Entries without a link get no row.
            if (vo.getLink() == null) continue;
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_text_chatpop, root, false);
            ((TextView) row.findViewById(R.id.cp_item_text)).setText(vo.getLink().getName());
            View edit = row.findViewById(R.id.cp_item_edit), delete = row.findViewById(R.id.cp_item_delete);
            edit.setVisibility(VISIBLE);
            delete.setVisibility(VISIBLE);
            // Each row's lambdas capture that row's own entry.
            edit.setOnClickListener(v -> { if (listener != null) listener.onEdit(vo); });
            delete.setOnClickListener(v -> { if (listener != null) listener.onDelete(vo); });
            root.addView(row);
        }
    }

    /** A link was deleted: show the list without it. */
    public void removeLink(ChatLinkRvAdapter.ChatLinkVO link) {
        // Removed from the shared list by equals; a link that isn't in the list only causes a
        // redraw.
        links.remove(link);
        showLinks();
    }
}
