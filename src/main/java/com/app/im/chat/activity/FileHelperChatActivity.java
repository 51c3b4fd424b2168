/*
 * Runs the file-helper chat, a one-person chat built on BaseChatActivity with group, link, call,
 * schedule, tip and IP features turned off. Two static starters build the intent, and one of them
 * carries a message to jump to. An OK result from the settings screen reloads the messages. An OK
 * result from a contact detail screen replaces the avatar and name in the header and the adapter.
 * A LiveDataBus event closes the chat once the file helper is hidden.
 */
package com.app.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.ArrayUtils;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.im.chat.pop.MessageDeleteConfirmPopup;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class FileHelperChatActivity extends BaseChatActivity {
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
    /**
     * When a contact detail screen returns OK with data, its avatar and nickOrRemark extras
     * replace the chat's avatar and name in the adapter and header, and the list is then redrawn.
     * Any other result changes nothing.
     */
    public ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String avatar = data.getStringExtra("avatar");
                    chatAvatar = avatar;
                    chatAdapter.setAvatar(chatAvatar);
                    String nickName = data.getStringExtra("nickOrRemark");
                    chatName = nickName;
                    chatAdapter.setNickname(chatName);
                    mBinding.tvNickname.setText(nickName);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    });

    public static void startWithJumpMessage(Context context, String chatId, String chatName, String avatarUrl, MessageModel jumpMessage) {
        // Returns without starting anything when chatId is empty.
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", avatarUrl);
        intent.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        // The jump message travels as a Serializable under jumpMessageModel, next to
        // isComeInWithPosition set to true.
        bundle.putSerializable("jumpMessageModel", jumpMessage);
        intent.putExtras(bundle);
        // The open screen of the chat, if any, is brought forward (singleTop) and jumps in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startChat(Context context, String chatId, String chatName, String avatarUrl) {
        // Plain entry with no jump target. An empty chatId starts nothing.
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", avatarUrl);
        context.startActivity(intent);
    }

    @Override
    public int getGroupMemberRole() {
        // Fixed answers for a chat with no members: role 0, no special messages, and sending is
        // always allowed.
        return 0;
    }

    @Override
    public boolean isSpecialMessage(MessageModel messageModel) {
        return false;
    }

    @Override
    public boolean canSendMessage() {
        return true;
    }

    @Override
    public void initView() {
        // Both flags are set before super.initView, so they already hold during the base setup.
        isGroup = false;
        linkFeatureEnabled = false;
        super.initView();
        // Header, tips, schedule, IP and call menus are adjusted after the base view is built,
        // overriding what it showed.
        mBinding.tvNickname.setText(chatName);
        mBinding.tvTips.setVisibility(View.GONE);
        mBinding.ivChatSchedule.setVisibility(View.GONE);
        mBinding.tvIp.setVisibility(View.GONE);
        chatAdapter.setFileHelper(true);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);
        // Tied to this activity's lifecycle, so every showFileHelper event checks whether the chat
        // should stay open.
        LiveDataBus.getInstance().with("showFileHelper").observe(this, this::onFileHelperShown);
    }

    @Override
    public void loadHistoryMessages(boolean includeAnchor) {
        // Only the anchored load of a chat opened with a jump target does anything, and all it
        // does is scroll to that message.
        if (comeInWithPosition && includeAnchor) {
            scrollToMessage(jumpMessage);
        }
    }

    @Override
    public void onAvatarLongClick(View view, MessageModel messageModel) {

    }

    @Override
    public void openChatSettings() {
        // Opens the settings screen in file-helper mode. Its OK result reloads the messages
        // through onSettingsResult.
        manageLauncher.launch(SingleChatManageActivity.createFileHelperIntent(this, chatId, chatName, chatAvatar, false, true));
    }

    @Override
    public void openContactSelectorForForward(ArrayList<String> fps, boolean isMerged) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // The forward target screen gets the selected fps and the merge choice, marked as coming
        // from the file helper. Its result goes to forwardLauncher.
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fps);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMerged);
        intent.putExtra("isFileHelper", true);
        forwardLauncher.launch(intent);
    }

    @Override
    public void showDeleteConfirm(boolean forAll, MessageModel messageModel, List<MessageModel> selected) {
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this, true);
        new XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show();
        // The listener is attached after show, and the popup's checkbox value is passed on as the
        // last argument.
        popup.setOnConfirmClickListener(isChecked -> deleteConfirmedMessages(forAll, selected, messageModel, isChecked));
    }

    public final void deleteConfirmedMessages(boolean multi, List<MessageModel> selectedMessages, MessageModel messageModel, boolean deleteBothSides) {
        // multi picks either the selected list or the single message, and both are sent to remote
        // deletion with true.
        if (multi) {
            deleteMessagesRemote(selectedMessages, true);
        } else {
            deleteMessagesRemote(ArrayUtils.asArrayList(messageModel), true);
        }
    }

    @Override
    public void setMessageTopType(String fp, int type) {

    }

    @Override
    public void onBottomBarCustomClick() {

    }

    @Override
    public void onCardMessageClick(MessageModel messageModel) {
        // The second part of the sender info is used as the contact's user id.
        Pair<String, String> pair = MessageExtUtils.getSenderInfo(messageModel, true);
        Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", pair.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onAvatarClick(MessageModel messageModel) {
        // Only avatars on the user's own messages open a detail screen, which shows the current
        // user.
        if (messageModel.isMeSend()) {
            String userId = UserInfoUtil.getUserId();
            Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", userId);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onCustomMessageClick(MessageModel messageModel) {

    }

    @Override
    public void startCall(boolean isLongClick) {

    }

    @Override
    public void onSelectModeToggled(boolean enable) {
        // The file helper has no schedule, also after multi-select (the base shows the icon again).
        mBinding.ivChatSchedule.setVisibility(View.GONE);
    }

    public final void onFileHelperShown(Object data) {
        // Any showFileHelper event leaves the chat once the flag says the helper is hidden. The
        // event data is not read.
        if (!SpManager.fileHelperVisible) {
            onExitChat();
        }
    }

    public final void onSettingsResult(ActivityResult result) {
        // An OK result from the settings screen (history cleared) reloads the messages.
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadMessages(true, null);
        }
    }
}
