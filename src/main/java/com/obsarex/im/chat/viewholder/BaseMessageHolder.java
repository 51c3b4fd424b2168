/*
 * Base RecyclerView holder for one chat message row. It provides helpers that attach debounced tap
 * and long-press handlers, show send and read status, load avatars and media, and fill a role
 * label with an activity-level name. Only bgView and checkBox are looked up here; the other view
 * fields start null, and most helpers skip their work when their view is null. Every handler
 * follows one rule: while the checkbox is visible the row is in select mode, so taps toggle
 * selection instead of calling actionCallback, and long-presses are not consumed. Callbacks and
 * flags come from setters and are read when an event fires.
 */
package com.obsarex.im.chat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.obsarex.base.http.api.GroupActiveConfigurationApi;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.TimeFormatUtil;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.obsarex.jimsdk.jetim.model.MessageModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BaseMessageHolder extends RecyclerView.ViewHolder {
    public View bgView;
    public CheckBox checkBox;
    public TextView tipView;
    public TextView footerView;
    public TextView timeView;
    public TextView dateView;
    public TextView roleView;
    /**
     * Outside group mode, true makes bindRoleLabel clear and hide the role label.
     */
    public boolean hideRole;
    public CircleImageView avatarView;
    public ImageView statusView;

    /**
     * Changes the read-status icons to group counts and makes bindRoleLabel show roles even when
     * hideRole is set.
     */
    public boolean groupMode;

    public OnMsgUnReadCounter unReadCounter;
    public String conversationId;

    public OnMsgActionCallback actionCallback;
    public boolean selectable;
    /**
     * When true, onContentClick drops content taps outside select mode.
     */
    public boolean clickBlocked;
    /**
     * Width bounds in pixels, read from dimension resources once per holder, for the maxWidth and
     * minWidth parameters of the media binders.
     */
    public final float maxWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_180);
    public final float minWidth = Utils.getApp().getApplicationContext().getResources().getDimension(R.dimen.dp_85);
    public OnItemSelectChangeListener selectChangeListener;
    public OnLongClickCallback longClickCallback;

    /**
     * Scans in list order and returns the first level whose minimum is at most value, or -1 for a
     * null list or no match. The list order decides which level wins: with minimums [100, 50, 0]
     * and value 70 the result is 1, but with [0, 50, 100] it is 0.
     */
    public int findLevelIndex(List<GroupActiveConfigurationApi.Result.LevelsDTO> levels, long value) {
        if (levels == null)
            return -1;
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getMinValue() <= value) {
                return i;
            }
        }
        return -1;
    }


    /**
     * hideRole is unboxed into the primitive field, so it must not be null. bgView starts fully
     * transparent and is made opaque only while the row is checked.
     */
    public BaseMessageHolder(@NonNull View itemView, Boolean hideRole) {
        super(itemView);
        bgView = itemView.findViewById(R.id.bg_item);
        checkBox = itemView.findViewById(R.id.checkBox);
        if (null != bgView) bgView.setAlpha(0);
        this.hideRole = hideRole;
    }

    /**
     * Attaches avatar tap, avatar long-press and role-label tap handlers; a null view skips its
     * own handler. The position argument is not used here.
     */
    public void bindListeners(int position) {
        bindAvatarClick();
        bindAvatarLongClick();
        bindRoleClick();
    }

    public final void bindRoleClick() {
        if (null == roleView) return;
        ClickUtils.applySingleDebouncing(roleView, view -> {
            onMenuClick(view);
        });
    }

    /**
     * Taps on the whole row only toggle selection, and do nothing outside select mode.
     */
    public void bindRootClick() {
        ClickUtils.applySingleDebouncing(itemView, this::onItemClick);
    }

    public void bindViewClick(View view, int position) {
        ClickUtils.applySingleDebouncing(view, clickView -> onContentClick(position, clickView));
    }

    public void bindSendStatus(MessageModel messageModel, boolean hideStatus) {
        if (null == statusView) return;
        // Hiding the view first gives recycled rows a known state; each branch below then sets
        // visibility again.
        statusView.setVisibility(View.GONE);
        // 1、4：发送中；3：发送失败
        switch (messageModel.getMsgStatus()) {
            case MessageModel.STATUS_SENDING:
            case 4:
                // The sending animation is swapped in only when the view already holds a drawable
                // that is not an AnimationDrawable. With no drawable, or an animation already set,
                // the current image is kept.
                Drawable drawable = statusView.getDrawable();
                if (drawable != null) {
                    if (!(drawable instanceof AnimationDrawable)) {
                        statusView.setImageResource(R.drawable.progress_message_sending);
                        // The cast relies on progress_message_sending loading as an
                        // AnimationDrawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) statusView.getDrawable();
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                }
                statusView.setVisibility(View.VISIBLE);
                // Outside select mode a tap on the sending icon does nothing.
                ClickUtils.applySingleDebouncing(statusView, this::onSendingClick);
                break;
            case MessageModel.STATUS_FAILED:
                statusView.clearAnimation();
                statusView.setImageResource(R.drawable.ic_message_send_failed);
                statusView.setVisibility(View.VISIBLE);
                // The lambda captures this messageModel, so a tap resends the model bound last.
                ClickUtils.applySingleDebouncing(statusView, view -> this.onSendFailedClick(messageModel, view));
                break;
            default:
                statusView.clearAnimation();
                if (hideStatus) {
                    statusView.setVisibility(View.INVISIBLE);
                } else {
                    if (messageModel.isRead()) {
                        // In group mode a read message whose read count is below its total shows a
                        // generated count bitmap, for example 3 of 5. When everyone has read it,
                        // or outside group mode, it shows the read check icon.
                        if (groupMode && messageModel.getSendReadCount() < messageModel.getSendTotalCount()) {
                            statusView.setImageBitmap(MessageExtUtils.createReadCountBitmap(itemView.getContext(), messageModel.getSendTotalCount(), messageModel.getSendReadCount()));
                        } else {
                            statusView.setImageResource(R.drawable.ic_check_box_checked_read);
                        }
                    } else {
                        // Unread messages show a progress icon in groups and an empty box
                        // otherwise.
                        statusView.setImageResource(groupMode ? R.drawable.ic_check_box_progress : R.drawable.ic_check_box_uncheck);
                    }
                    statusView.setVisibility(View.VISIBLE);
                }
                ClickUtils.applySingleDebouncing(statusView, this::onStatusClick);
                break;
        }
    }

    /**
     * These binders forward their arguments unchanged to the matching MessageExtUtils loader.
     */
    public void bindMediaMessage(String path, ImageView coverView, View fileNameLayout, float maxWidth, float minWidth, boolean isFrom) {
        MessageExtUtils.loadMedia(coverView, fileNameLayout, path, maxWidth, minWidth, isFrom);
    }
    public void bindImageMessage(String path, ImageView coverView, View fileNameLayout, float maxWidth, float minWidth, boolean isFrom, float ratio) {
        MessageExtUtils.loadImage(coverView, fileNameLayout, path, maxWidth, minWidth, isFrom, ratio);
    }

    public void bindVideoMessage(String path, ImageView coverView, View fileNameLayout, float maxWidth, float minWidth, boolean isFrom, float ratio) {
        MessageExtUtils.loadVideo(coverView, fileNameLayout, path, maxWidth, minWidth, isFrom, ratio);
    }

    public void bindFileMessage(String fileName, ImageView fileIcon, View nameLabel, float maxWidth, float minWidth, boolean isFrom) {
        MessageExtUtils.loadFile(fileIcon, nameLabel, fileName, maxWidth, minWidth, isFrom);
    }

    public void bindBubbleClick(View view) {
        ClickUtils.applySingleDebouncing(view, this::onActionClick);
    }

    public void bindItemClick(View view) {
        ClickUtils.applySingleDebouncing(view, this::onItemActionClick);
    }

    /**
     * The position captured at bind time is passed as the first argument of onItemLongClick, and
     * the live adapter position is sent separately.
     */
    public void bindItemLongClick(View view, int position) {
        view.setOnLongClickListener(v -> onItemLongClick(position, view, v));
    }

    /**
     * The old bitmap is cleared first so a recycled row does not keep the previous image. Loading
     * runs only while the avatar is visible, so a hidden avatar stays blank.
     */
    public void loadAvatar(String iconUrl) {
        if (null == avatarView) return;
        avatarView.setImageBitmap(null);
        if (avatarView.getVisibility() == View.VISIBLE) {
            ImageLoader.getInstance().load(iconUrl).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
        }
    }

    public void loadImage(String url, ImageView imageView, boolean thumbnail) {
        ImageLoader.getInstance().load(url, thumbnail).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(imageView);
    }

    /**
     * The resource is ignored unless the avatar is visible.
     */
    public void setAvatarResource(int resId) {
        if (null == avatarView) return;
        if (avatarView.getVisibility() == View.VISIBLE) {
            avatarView.setImageResource(resId);
        }
    }

    public void bindAvatarClick() {
        if (null == avatarView) return;
        ClickUtils.applySingleDebouncing(avatarView, this::onAvatarClick);
    }

    public void bindAvatarLongClick() {
        if (null == avatarView) return;
        avatarView.setOnLongClickListener(this::onAvatarLongClick);
    }

    public void bindRoleLabel(int roleType, long time, boolean self, GroupActiveConfigurationApi.Result result) {
        if (null == roleView) return;
        // This early exit applies only outside group mode, so group rows always go on to the role
        // switch.
        if (!groupMode && hideRole) {
            roleView.setText("");
            roleView.setVisibility(View.GONE);
            return;
        }

        // time is the value matched against level minimums. The level name stays empty when result
        // is null or no level matches.
        String level = "";
        if (result != null) {
            List<GroupActiveConfigurationApi.Result.LevelsDTO> levels = result.getLevels();
            int i = findLevelIndex(levels,time);
            if (i != -1){
                level =levels.get(i).getName();
            }
        }
        // Types 2 and 1 show the owner or admin text on their own backgrounds, with the level and
        // a space in front only when self is true. Type 3 hides the label. Any other type shows
        // just the level for self, even an empty one, and hides it otherwise. For example, type 1
        // with self and level "Lv3" shows "Lv3 " followed by the admin string.
        switch (roleType) {
            case 2:
                roleView.setText(String.format("%s%s", self ? level + " " : "", StringUtils.getString(R.string.contact_group_master)));
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_owner);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 1:
                roleView.setText(String.format("%s%s", self ? level + " " : "", StringUtils.getString(R.string.contact_group_admin)));
                roleView.setTextColor(ColorUtils.getColor(R.color.white));
                roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_admin);
                roleView.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleView.setText("");
                roleView.setVisibility(View.GONE);
                break;
            default:
                if (self) {
                    roleView.setText(level);
                    roleView.setTextColor(ColorUtils.getColor(R.color.white));
                    roleView.setBackgroundResource(R.drawable.bg_item_message_from_role_nor);
                    roleView.setVisibility(View.VISIBLE);
                } else {
                    roleView.setText("");
                    roleView.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void setTip(boolean visible, String tip) {
        if (null == tipView) return;
        if (visible) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    public void setSubTip(boolean visible, String tip) {
        if (null == footerView) return;
        if (visible) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setText(tip);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public View getBgView() {
        return bgView;
    }

    /**
     * Leaving select mode clears the highlight. Entering it leaves the alpha for setChecked to
     * set. The row is clickable only while selecting.
     */
    public void setSelectMode(boolean selectMode) {
        if (null != checkBox) {
            checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        if (null != bgView) {
            if (!selectMode) {
                bgView.setAlpha(0);
            }
        }
        itemView.setClickable(selectMode);
    }

    /**
     * Sets the box and highlight directly, without asking selectChangeListener.
     */
    public void setChecked(boolean checked) {
        if (null != checkBox) {
            checkBox.setChecked(checked);
        }
        if (null != bgView) {
            bgView.setAlpha(checked ? 1 : 0);
        }
    }

    /**
     * Flips the box, then asks the listener. A false answer forces the box unchecked, and the
     * highlight follows the final state. For example, unchecked becomes checked, the listener
     * returns false, and the row ends unchecked with alpha 0. With no listener only the box flips
     * and bgView keeps its alpha. checkBox must exist, and so must bgView once a listener is set.
     */
    public final void toggleCheck() {
        checkBox.setChecked(!checkBox.isChecked());
        if (null != selectChangeListener) {
            boolean changed = selectChangeListener.onSelectChanged(checkBox.isChecked(), getBindingAdapterPosition());
            if (!changed) {
                checkBox.setChecked(changed);
            }
            bgView.setAlpha(checkBox.isChecked() ? 1 : 0);
        }
    }

    public void setClickBlocked(boolean clickBlocked) {
        this.clickBlocked = clickBlocked;
    }

    public void setGroupMode(boolean isGroupMode) {
        this.groupMode = isGroupMode;
    }

    public void setOnMsgActionCallback(OnMsgActionCallback callback) {
        this.actionCallback = callback;
    }

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    public void setOnLongClickCallback(OnLongClickCallback callback) {
        this.longClickCallback = callback;
    }

    public void setOnUnReadCounter(OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    /**
     * Unlike setTime, this has no null check, so timeView must be assigned first.
     */
    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE keeps the avatar's space, while hideAvatar uses GONE and removes it from the
     * layout.
     */
    public void setAvatarVisible(boolean visible) {
        if (null != avatarView) {
            avatarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTime(long time) {
        if (null != timeView) {
            timeView.setText(TimeFormatUtil.formatTime(time));
        }
    }

    public void setDate(long time) {
        if (null != dateView) {
            dateView.setText(TimeFormatUtil.formatDate(time));
        }
    }

    public boolean isAvatarVisible() {
        return null != avatarView && avatarView.getVisibility() == View.VISIBLE;
    }

    public void hideStatus() {
        if (null == statusView) return;
        statusView.setVisibility(View.INVISIBLE);
    }

    public void hideAvatar() {
        if (null != avatarView) {
            avatarView.setVisibility(View.GONE);
        }
    }

    public final void onSendingClick(View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        }
    }

    /**
     * Outside select mode a tap on the failure icon asks the callback to resend this message.
     */
    public final void onSendFailedClick(MessageModel messageModel, View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
            return;
        }
        if (null != actionCallback) {
            actionCallback.onResendMessage(messageModel);
        }
    }

    public final void onStatusClick(View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        }
    }

    /**
     * Outside select mode this reports action type 4 with view id -1 and the live adapter
     * position.
     */
    public final void onAvatarClick(View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
            return;
        }
        if (null != actionCallback) {
            actionCallback.onAction(getBindingAdapterPosition(), -1, 4, false, null);
        }
    }

    /**
     * Returning false in select mode leaves the long-press unconsumed. Otherwise it is consumed
     * even when no callback is set.
     */
    public final boolean onAvatarLongClick(View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (null != longClickCallback) {
            longClickCallback.onAvatarLongClick(avatarView, getBindingAdapterPosition());
        }
        return true;
    }

    public final void onItemClick(View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
        }
    }

    /**
     * Unlike the other tap handlers, this returns before the select-mode toggle when no action
     * callback is set.
     */
    public final void onMenuClick(View view) {
        if (null == actionCallback) {
            return;
        }
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
            return;
        }
        if (null != actionCallback) {
            actionCallback.onAction(getBindingAdapterPosition(), -1, 9, false, null);
        }
    }

    public final boolean onItemLongClick(int position, View view, View clickView) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (null != longClickCallback) {
            longClickCallback.onItemLongClick(position, view, getBindingAdapterPosition(), this);
        }
        return true;
    }

    /**
     * Reports action type 8 outside select mode; onActionClick below reports 7 the same way.
     */
    public final void onItemActionClick(View itemView) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
            return;
        }
        if (null != actionCallback) {
            actionCallback.onAction(getBindingAdapterPosition(), -1, 8, false, null);
        }
    }

    public final void onActionClick(View view) {
        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
            return;
        }
        if (null != actionCallback) {
            actionCallback.onAction(getBindingAdapterPosition(), -1, 7, false, null);
        }
    }

    /**
     * Select mode is checked before clickBlocked, so blocked rows can still be toggled. The
     * bind-time position is sent as the view id with action type 0.
     */
    public final void onContentClick(int position, View view) {

        if (null != checkBox && checkBox.getVisibility() == View.VISIBLE) {
            toggleCheck();
            return;
        }
        if (clickBlocked) {
            return;
        }
        if (null != actionCallback) {
            actionCallback.onAction(getBindingAdapterPosition(), position, 0, false, null);
        }
    }

    public interface OnMsgUnReadCounter {
        void countUnRead(MessageModel messageModel);
    }

    /**
     * Handlers in this class always pass operator false and link null, and pass view id -1 except
     * for content taps.
     */
    public interface OnMsgActionCallback {
        void onAction(int itemPosition, int viewId, int actionType, boolean operator, String link);

        void onResendMessage(MessageModel message);
    }

    public interface OnSendFriendApplyCallback {
        void onApply();
    }

    /**
     * The boolean result decides whether toggleCheck keeps the new checked state.
     */
    public interface OnItemSelectChangeListener {
        boolean onSelectChanged(boolean isChecked, int position);
    }

    public interface OnLongClickCallback {
        void onItemLongClick(int viewId, View menu, int position, BaseMessageHolder holder);

        void onAvatarLongClick(View avatarView, int position);
    }

    /**
     * The view is looked up by id on each call. Rows without it give an empty string, and
     * getTranslateText behaves the same way.
     */
    public String getTextContent() {
        TextView tvText = itemView.findViewById(
                R.id.item_message_text_content_tv);
        String content = "";
        if (null != tvText) {
            content = tvText.getText().toString();
        }
        return content;
    }

    public String getTranslateText() {
        TextView tvTranslate = itemView.findViewById(
                R.id.tv_translate);
        String content = "";
        if (null != tvTranslate) {
            content = tvTranslate.getText().toString();
        }
        return content;
    }

}
