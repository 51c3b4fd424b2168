/*
 * Holder for every chat row. It finds all bubble parts once, filling the base class's shared
 * fields and its own. clearContent hides the parts and restores the direction's bubble background,
 * then a message-type handler shows only the parts it fills through show.
 */
package com.obsarex.im.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obsarex.im.chat.R;

/**
 * A chat row (item_message_from/to/notice_chatui): the bubble's parts are all in the layout,
 * hidden; the handler of the message type shows the ones it fills.
 */
public class MessageRowHolder extends BaseMessageHolder {
    /**
     * Decides the bubble background in clearContent.
     */
    public final boolean outgoing;
    public final View bubble;
    public final TextView nameView, quoteView, infoView, textView, mediaLabel, subInfoView, translateView, noticeView;
    public final ImageView imageView, fileIcon;

    public MessageRowHolder(@NonNull View itemView, boolean hideRole, boolean outgoing) {
        // The base class receives hideRole; the fields below are the base class's shared views.
        super(itemView, hideRole);
        this.outgoing = outgoing;
        avatarView = itemView.findViewById(R.id.iv_avatar_chatui);
        statusView = itemView.findViewById(R.id.iv_status_chatui);
        timeView = itemView.findViewById(R.id.tv_time_chatui);
        dateView = itemView.findViewById(R.id.tv_date_chatui);
        tipView = itemView.findViewById(R.id.tv_tip_chatui);
        footerView = itemView.findViewById(R.id.tv_sub_tip_chatui);
        roleView = itemView.findViewById(R.id.tv_role_chatui);
        bubble = itemView.findViewById(R.id.ll_bubble_chatui);
        nameView = itemView.findViewById(R.id.tv_name_chatui);
        quoteView = itemView.findViewById(R.id.tv_quote_chatui);
        infoView = itemView.findViewById(R.id.tv_info_chatui);
        textView = itemView.findViewById(R.id.item_message_text_content_tv);
        imageView = itemView.findViewById(R.id.iv_image_chatui);
        mediaLabel = itemView.findViewById(R.id.tv_media_label_chatui);
        fileIcon = itemView.findViewById(R.id.iv_file_icon_chatui);
        subInfoView = itemView.findViewById(R.id.tv_sub_info_chatui);
        translateView = itemView.findViewById(R.id.tv_translate);
        // A view absent from the inflated layout (for example the notice text in a chat bubble
        // layout) stays null, hence the null checks in the methods.
        noticeView = itemView.findViewById(R.id.tv_notice_chatui);
    }

    /** Hides the bubble's parts, before a handler shows its own. */
    public void clearContent() {
        // nameView, noticeView and the avatar are not in this list; a reused row keeps their last
        // state until they are set.
        for (View v : new View[]{quoteView, infoView, textView, imageView, mediaLabel, fileIcon, subInfoView, translateView, tipView, footerView}) {
            if (v != null) v.setVisibility(View.GONE);
        }
        // Restores the default background for the direction, so a reused row starts from it.
        if (bubble != null) bubble.setBackgroundResource(outgoing ? R.drawable.bg_bubble_to_chatui : R.drawable.bg_bubble_from_chatui);
    }

    /** Shows text on a part of the bubble (hidden when text is null). */
    public void show(TextView view, CharSequence text) {
        if (view == null) return;
        // Null hides the part, while "" shows it empty.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    public void showName(boolean visible, String name) {
        if (nameView == null) return;
        nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
        nameView.setText(name);
    }
}
