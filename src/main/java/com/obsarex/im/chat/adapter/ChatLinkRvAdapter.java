/*
 * Binds ChatLinkVO rows to one text layout: types 1 and 2 show fixed strings, and every other type
 * shows its link's name. Two ChatLinkVO values built from different DTO objects with the same link
 * id compare equal, so a fresh server list can be matched against rows already shown.
 */
package com.obsarex.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.api.ChatLinkGetListApi;

import java.util.List;
import java.util.Objects;

/** The chat's links bar: the add item (1), the settings/notice item (2) and the saved links (0). */
public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.ChatLinkVO, BaseViewHolder> {
    public static class ChatLinkVO {
        private final int type;
        private final ChatLinkGetListApi.ChatLinkDTO link;

        public ChatLinkVO(int type) { this(type, null); }

        /**
         * Rows built from a link always get type 0, so they never equal a fixed item.
         */
        public ChatLinkVO(ChatLinkGetListApi.ChatLinkDTO link) { this(0, link); }

        private ChatLinkVO(int type, ChatLinkGetListApi.ChatLinkDTO link) {
            this.type = type;
            this.link = link;
        }

        public ChatLinkGetListApi.ChatLinkDTO getLink() { return link; }

        public int getType() { return type; }

        /** Links are equal by link id; the fixed items by type. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ChatLinkVO)) return false;
            ChatLinkVO other = (ChatLinkVO) o;
            // Example: two type-0 rows whose links both have id "a" are equal. A type-1 row and a
            // type-2 row are not. A row with a null link never equals one that has a link.
            return type == other.type && (link == null ? other.link == null : other.link != null && Objects.equals(link.getLinkId(), other.link.getLinkId()));
        }

        @Override
        public int hashCode() { return Objects.hash(type, link == null ? null : link.getLinkId()); }
    }

    public ChatLinkRvAdapter(List<ChatLinkVO> links) { super(R.layout.item_link_chatpop, links); }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ChatLinkVO item) {
        // Any type other than 1 or 2 reads getLink().getName(), so those rows must carry a link.
        holder.setText(R.id.cp_item_text, item.getType() == 1 ? getContext().getString(R.string.chatpop_link_add)
                : item.getType() == 2 ? getContext().getString(R.string.chatpop_link_notice) : item.getLink().getName());
    }
}
