/*
 * Holder for a pinned-message row in a RecyclerView. The constructor finds the optional views and
 * wires the locate and long-press clicks to callbacks. Those callbacks are set later and get the
 * row's adapter position when clicked. The adapter fills the row through setters, and each one
 * skips a view the layout lacks.
 */
package com.obsarex.im.chat.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.TimeFormatUtil;
import com.obsarex.jimsdk.imageloader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A row of the pinned-messages list (item_top_message_text_from/to): sender, time, text and its
 * translation; the locate button jumps to the message in the chat, a long press opens the menu.
 */
public class ChatMsgTopHolder extends RecyclerView.ViewHolder {
    /**
     * Any of these can be null when the layout lacks the view, which is why every setter checks
     * first.
     */
    private final TextView nameView, timeView, contentView, translateView;
    private final CircleImageView avatarView;
    private OnLongClickCallback longClickCallback;
    /** Link taps in the content are fired by the adapter itself; the holder only keeps it. */
    private OnMsgActionCallback msgActionCallback;
    private OnPositioningClickCallback positioningClickCallback;
    /** The row's view type (direction and message type). */
    public int viewType;

    public ChatMsgTopHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        timeView = itemView.findViewById(R.id.tv_time);
        contentView = itemView.findViewById(R.id.item_message_text_content_tv);
        translateView = itemView.findViewById(R.id.tv_translate);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        // Lets links in the content text react to taps.
        if (contentView != null) contentView.setMovementMethod(LinkMovementMethod.getInstance());
        View locate = itemView.findViewById(R.id.iv_positioning);
        // Debounced, so quick repeated taps trigger one jump.
        if (locate != null) ClickUtils.applySingleDebouncing(locate, v -> {
            // The position is read at click time; a row being removed reports
            // RecyclerView.NO_POSITION (-1).
            if (positioningClickCallback != null) positioningClickCallback.onPositioningClick(getBindingAdapterPosition());
        });
        // The long press goes to the content when there is one, otherwise to the whole row; the
        // view id passed on tells the receiver which one.
        View longTarget = contentView != null ? contentView : itemView;
        longTarget.setOnLongClickListener(v -> {
            if (longClickCallback != null) longClickCallback.onLongClick(v.getId(), v, getBindingAdapterPosition());
            // Consumes the long press only when a callback took it.
            return longClickCallback != null;
        });
    }

    public void setOnLongClickCallback(OnLongClickCallback callback) {
        longClickCallback = callback;
    }

    public void setOnMsgActionCallback(OnMsgActionCallback callback) {
        msgActionCallback = callback;
    }

    public void setOnPositioningClickCallback(OnPositioningClickCallback callback) {
        positioningClickCallback = callback;
    }

    public void setMsgTime(long time) {
        if (timeView != null) timeView.setText(TimeFormatUtil.formatTime(time));
    }

    public void showSenderName(boolean visible, String name) {
        if (nameView == null) return;
        nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The name is set even when hidden.
        nameView.setText(name);
    }

    public void hideAvatar() {
        // GONE frees the avatar's space, while setAvatarVisible(false) uses INVISIBLE and keeps
        // it.
        if (avatarView != null) avatarView.setVisibility(View.GONE);
    }

    public void setAvatarVisible(boolean visible) {
        if (avatarView != null) avatarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAvatarResource(int resId) {
        if (avatarView != null) avatarView.setImageResource(resId);
    }

    public void setAvatarUrl(String url) {
        // The default avatar shows while loading and when loading fails.
        if (avatarView != null) ImageLoader.getInstance().load(url).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
    }

    public void setTranslateContent(CharSequence text) {
        if (translateView != null) translateView.setText(text);
    }

    /** The translation shows only in state 2 (shown). */
    public void setTranslateStatus(int status) {
        // Hidden when the view's text is empty, even in state 2, so setTranslateContent must come
        // first.
        if (translateView != null) translateView.setVisibility(status == 2 && translateView.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setContent(CharSequence content) {
        if (contentView != null) contentView.setText(content);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** Called by the adapter for a link tap: (row, -1, 6, false, url). */
    public interface OnMsgActionCallback {
        void onAction(int position, int viewId, int msgType, boolean isSelf, String link);
    }

    public interface OnLongClickCallback {
        void onLongClick(int viewId, View view, int position);
    }

    public interface OnPositioningClickCallback {
        void onPositioningClick(int position);
    }
}
