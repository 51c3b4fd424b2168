/*
 * Group chat screen built on the shared chat base: it loads the group's record from the IM group
 * manager and uses it to drive the title, notice board, pinned-message strip, muted input bar,
 * schedule button and the live call panel. Incoming messages pass through isSpecialMessage, which
 * updates the call panel or group state by event or display type and returns a flag to the base
 * class. Most permission checks read the caller's role from groupEntity, which stays null until
 * the first loadGroupInfo callback, so until then they see role 0. Listeners registered on the
 * message manager in onEvent and the mute countdown timer are released in onDestroy.
 */
package com.app.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.obsarex.base.ability.CallAbilityManager;
import com.obsarex.base.http.HttpExceptionHandler;
import com.obsarex.base.utils.GsonUtils;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.ShowDialog;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter;
import com.obsarex.im.chat.adapter.GroupChatCallPanelAdapter;
import com.obsarex.im.chat.adapter.MsgTopIndicatorAdapter;
import com.obsarex.im.chat.api.GroupDeleteGroupMemberHistoryApi;
import com.obsarex.im.chat.api.GroupMsgTopApi;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.api.GroupMsgTopListSuspensionApi;
import com.obsarex.im.chat.api.GroupNoticeCheckApi;
import com.obsarex.im.chat.api.GroupNoticeReadApi;
import com.obsarex.im.chat.bean.GroupRemoveUserBean;
import com.obsarex.im.chat.pop.GroupAvatarMenuPopupView;
import com.obsarex.im.chat.pop.MessageAtPickerPopup;
import com.obsarex.im.chat.utils.ChatBusinessTaskUtils;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.TimeFormatUtil;
import com.obsarex.im.chat.utils.TranslateLanguageHelper;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.imsdk.contact.api.GroupSaveMemberForbidApi;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.exception.ResultException;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.jetim.callback.interfaces.GroupGetChatCallListener;
import com.obsarex.jimsdk.jetim.callback.interfaces.GroupGetForbidListener;
import com.obsarex.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.obsarex.jimsdk.model.BootInfo;
import com.obsarex.jimsdk.utils.BusinessCodeManager;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.mode.FindMessageBean;
import com.owen.im.internal.model.message.call.CallMemberDTO;
import com.owen.im.internal.tool.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Roles come from groupEntity.getUserGroupRole(). Per the code's own comments, 2 is the group
 * owner, 1 an admin and 0 an ordinary member. Sender role 3 is excluded from every member
 * operation below without further meaning given.
 */
@SuppressLint("SetTextI18n")
public class GroupChatActivity extends BaseChatActivity {
    /**
     * Recomputed by updateCallState. startCall checks it and updateCallPanelVisibility needs it.
     * It starts true, so calls are allowed until group info or a call-switch message says
     * otherwise.
     */
    public boolean callEnabled = true;
    /**
     * Set in initView from the boot config (true when the video source config equals "0"). While
     * true, applyCallContent always clears callContent and updateCallMembers ignores every event.
     */
    public boolean isLegacyCallSource = true;
    /**
     * The call currently shown in the call panel. A non-null value makes startCall refuse a new
     * call. applyCallContent and clearCallPanel reset it to null.
     */
    public MsgBizCallContent callContent;
    /**
     * Null until loadGroupInfo gets a result. onGroupError may store null here. Every setter below
     * does nothing while it is null.
     */
    public GroupEntity groupEntity;
    /**
     * Created in initCallPanel during initView. The call methods below read it without a null
     * check, so they rely on initView having run first.
     */
    public GroupChatCallPanelAdapter callPanelAdapter;
    /**
     * Holds the mute countdown timer started by startEstoppelCountdown. cancelCountdown()
     * releases it.
     */
    public Timer muteTimer;
    /**
     * Built on the first showAtPicker call and reused afterwards, with only its list replaced
     * through updateList.
     */
    public MessageAtPickerPopup atPickerPopup;
    public BasePopupView avatarMenuPopup;


    /**
     * Used by onAvatarClick and onCardMessageClick. Any result other than RESULT_OK leaves the
     * message list untouched.
     */
    public final ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // 重新加载聊天历史，确保消息列表刷新
                    loadChatHistory();
                }
            }
    );

    /**
     * Does nothing for an empty or null chatId. Otherwise it opens the screen with chatId,
     * chatName and chatAvatar extras.
     */
    public static void start(Context context, String chatId, String chatName, String chatAvatar) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * Same guard and extras as start, plus the isComeInWithPosition flag and the serialized target
     * message. These let the screen scroll to that message once history is shown (see
     * loadHistoryMessages).
     */
    public static void startWithMessage(Context context, String chatId, String chatName, String chatAvatar, MessageModel jumpMessage) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", jumpMessage);
        intent.putExtras(bundle);
        // The open screen of the chat, if any, is brought forward (singleTop) and jumps in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Wires the panel's attach-state listener to the header background and the join button to
     * joinCall. It also lays out member avatars in a six-column grid with 5dp spacing.
     */
    public final void initCallPanel() {
        mBinding.areaCallPanel.setStatusChangeListener(this::setCallHeaderBackground);

        click(mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join), this::onCallJoinClick);

        callPanelAdapter = new GroupChatCallPanelAdapter(R.layout.item_chat_call_panel);
        RecyclerView rvCallContent = mBinding.areaCallPanel.getContentLayout().findViewById(R.id.rv_call_content);
        rvCallContent.setLayoutManager(new GridLayoutManager(this, 6));
        rvCallContent.addItemDecoration(new GridSpacingItemDecoration(6, SizeUtils.dp2px(5f), false));
        rvCallContent.setAdapter(callPanelAdapter);
    }

    /**
     * isGroup is set before super.initView() so the base setup already runs in group mode. The IP
     * label and schedule button start hidden; loadGroupInfo reveals the schedule button for
     * non-ordinary members.
     */
    @Override
    public void initView() {
        isGroup = true;
        super.initView();

        mBinding.tvNickname.setText("" + chatName);
        mBinding.tvIp.setVisibility(View.GONE);
        initCallPanel();
        mBinding.ivChatSchedule.setVisibility(View.GONE);

        // Any failure along this chain is swallowed, for example a missing boot info, config or
        // value. isLegacyCallSource then keeps its default of true.
        try {
            isLegacyCallSource = SpManager.getInstance().getBootInfo().getConfigInfo().getVideo_source_config().equals("0");
        } catch (Exception ignored) {}
    }

    @Override
    public void openChatSettings() {
        // Uses chatSettingLauncher so that a cleared history in settings comes back to
        // onSettingsResult.
        chatSettingLauncher.launch(GroupChatSettingActivity.createIntent(this, chatId, chatName, chatAvatar));
    }

    public final ActivityResultLauncher<Intent> chatSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSettingsResult
    );

    /**
     * Acts only on RESULT_OK with a result intent whose isClearHistory flag is true. The adapter's
     * data is emptied before loadMessages(true, null) reloads from the local store, so no stale
     * rows remain in between.
     */
    private void onSettingsResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent resultIntent = activityResult.getData();
            if (resultIntent != null) {
                boolean isClearHistory = resultIntent.getBooleanExtra("isClearHistory", false);
                if (isClearHistory) {
                    chatAdapter.getData().clear();
                    loadMessages(true, null);
                }
            }
        }
    }

    /**
     * Marks the current notice as read on the server and ignores the outcome. The board is hidden
     * at once without waiting for the reply, and the top area is recomputed. Nothing happens
     * before group info or a notice exists.
     */
    private void onNoticeCloseClick(View view) {
        if (groupEntity != null && groupEntity.getGroupNotice() != null) {
            GroupNoticeReadApi noticeReadApi = new GroupNoticeReadApi()
                    .setUserId(JIMSdk.getInstance().getLoginInfo().getUserId())
                    .setGroupId(groupEntity.getGroupId())
                    .setNoticeId(groupEntity.getGroupNotice().getNoticeId());
            HttpEngine.request(this, noticeReadApi, new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {

                @Override
                public void onSucceed(HttpData<Object> result) {
                }
            });
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            updateChatTopVisibility();
        }
    }

    /**
     * Opens the notice list with the caller's role, but only after group info has loaded.
     */
    private void onNoticeAreaClick(View view) {
        if (groupEntity != null && chatId != null) {
            GroupNoticeListActivity.start(this, chatId, getGroupMemberRole());
        }
    }

    /**
     * Opens the pinned-message list in group mode with the caller's role. It is ignored until
     * group info has loaded.
     */
    public final void onMsgTopClick(View view) {
        if (groupEntity != null && chatId != null) {
            ChatMsgTopActivity.start(this, chatId, true, getGroupMemberRole());
        }
    }

    public final void onCallJoinClick(View view) {
        joinCall();
    }

    /**
     * Opens the @ picker from a freshly fetched member list, which is also cached on groupEntity.
     * It is blocked before group info loads, and for an ordinary member when the group is private.
     * A fetch failure shows the server message for the error code.
     */
    @Override
    public void onBottomBarCustomClick() {
        if (groupEntity == null) return;
        if (groupEntity.isPrivateChat() && getGroupMemberRole() == 0) return;

        OIM.getInstance().getGroupMemberManager().getGroupMembers(chatId, new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> groupMemberList) {
                groupEntity.setGroupMemberList(groupMemberList);
                showAtPicker(groupMemberList);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(errCode, errMsg));
            }
        });
    }

    /**
     * Returns silently when the panel is hidden. With the newer call source it needs a known
     * callContent. A panel already holding 20 or more members shows the member-limit toast instead
     * of joining; for example, 20 avatars means no join.
     */
    public final void joinCall() {

        if (mBinding.areaCallPanel.getVisibility() != View.VISIBLE || callPanelAdapter == null) {
            return;
        }

        if (!isLegacyCallSource && callContent == null) {
            ToastUtil.show(R.string.chat_call_get_info_failed);
            return;
        }

        // The count is taken from the avatars currently listed in the panel, not from the call
        // record.
        if (callPanelAdapter.getData().size() >= 20) {
            ToastUtil.show(StringUtils.getString(com.obsarex.imsdk.contact.R.string.contact_group_call_num));
            return;
        }

        boolean isVideo = callContent.isVideo();
        String groupId = callContent.getGroupId();
        String channelId = callContent.getChannelId();
        CallAbilityManager.getInstance().joinGroupCall(isVideo, groupId, channelId);
    }

    /**
     * Checks run in order: calls disabled for this member, a call already active in the group, the
     * user already in a call. Only then does it open the contact-picking screen, resolved by class
     * name, in group-call mode.
     */
    @Override
    public void startCall(boolean isVideo) {
        if (!callEnabled) {
            ToastUtil.show(R.string.chat_call_close);
            return;
        }
        if (callContent != null) {
            ToastUtil.show(R.string.chat_call_group_already_have_call);
            return;
        }
        if (CallAbilityManager.getInstance().isCalling()) {
            ToastUtil.show(R.string.chat_call_on_calling);
            return;
        }
        Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactRemoveActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("isGroupCall", true);
        intent.putExtra("isGroupCallVideo", isVideo);
        // The current user's uid is passed as already invited. It is an empty string when userInfo
        // is not loaded.
        intent.putExtra("invitedContactIds",
                CollectionUtils.newArrayListNotNull(new String[]{userInfo == null ? "" : userInfo.getUserUid()}));
        startActivity(intent);
    }


    @Override
    public void onChatLinkChanged() {
        // A link change reloads everything, including the mute and call state.
        loadGroupInfo(true, true);
    }

    /**
     * Fetches the group record. The flags choose whether the mute state and the call info are also
     * re-queried afterwards. System-message handling passes false for the call info so the panel
     * isn't reloaded on every group change.
     */
    public final void loadGroupInfo(boolean isLoadForbidStatus, boolean isLoadCallStatus) {
        OIM.getInstance().getGroupManager().getGroupInfo(chatId, new SimpleGroupGetInfoListener() {
            @Override
            public void onFail(int errorCode, String msg) {
                // Without a record, the title falls back to the name the screen was opened with.
                applyGroupName(chatName);
                updateLinkHolderVisibility();
            }

            @Override
            public void onSuccess(GroupEntity entity) {
                groupEntity = entity;
                chatAdapter.setActiveEnabled(groupEntity.isActiveEnabled());
                chatAdapter.notifyDataSetChanged();

                // A non-zero canMsgTime that differs from the value stored for this chat deletes
                // local messages through deleteMessagesInRange(canMsgTime, 0), then stores the new
                // value. For example, stored 5000 and server 8000 trigger one deletion; later
                // loads still returning 8000 skip it.
                long canMsgTime = entity.getCanMsgTime();
                if (canMsgTime != 0) {
                    long localSpCanMsgTime = SpManager.getInstance().getCanMsgTime(chatId);
                    if (localSpCanMsgTime != canMsgTime) {
                        deleteMessagesInRange(canMsgTime, 0);
                        SpManager.getInstance().setCanMsgTime(chatId, canMsgTime);
                    }
                }
                // Order matters here: the title, avatar and call state below all read the
                // groupEntity just stored, for example the role used for the member count and
                // callEnabled.
                updateLinkHolderVisibility();

                applyGroupName(entity.getGroupName());
                setGroupAvatar(entity.getGroupAvatar());
                updateCallState(entity.isNetCall());
                refreshGroupNotice();

                // The pinned strip is refreshed on every successful load, whatever the flags.
                loadMsgTopList();

                if (isLoadForbidStatus) loadForbidStatus();
                if (isLoadCallStatus) loadCallInfo();

                // 权限控制：普通群成员看不到群日程按钮
                mBinding.ivChatSchedule.setVisibility(entity.getUserGroupRole() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onGroupError(GroupEntity entity, int code) {
                // The entity may be null here, so the UI updates are guarded. The schedule button
                // is always hidden on error.
                groupEntity = entity;

                if (groupEntity != null) {
                    updateLinkHolderVisibility();
                    applyGroupName(entity.getGroupName());
                    updateCallState(entity.isNetCall());
                }
                mBinding.ivChatSchedule.setVisibility(View.GONE);
                switch (code) {
                    // Codes -4, -2 and -1 post the chat id on the deleteConversation bus channel
                    // and leave the screen. Code -3 only shows a tip popup. Other codes change
                    // nothing further.
                    case -4:
                    case -2:
                    case -1:
                        LiveDataBus.getInstance().with("deleteConversation").setValue(chatId);
                        onExitChat();
                        break;
                    case -3:
                        showTipsPopup(StringUtils.getString(R.string.chat_group_error_interdiction));
                        break;
                }
            }
        });
    }

    /**
     * Failures are ignored, so the input bar keeps whatever state it had.
     */
    public final void loadForbidStatus() {
        ChatBusinessTaskUtils.getInstance().getGroupForbid(chatId, new GroupGetForbidListener() {
            @Override
            public void onSuccess(boolean isForbid, boolean isPersonImMute, long imMuteTime, long endTime) {
                updateInputBarState(isForbid, isPersonImMute, imMuteTime, endTime);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    public final void loadCallInfo() {
        // The boolean asks for the newer call source. Both branches hand the content to
        // applyCallContent, which also handles a null content.
        ChatBusinessTaskUtils.getInstance().getGroupCall(chatId, !isLegacyCallSource, new GroupGetChatCallListener() {
            @Override
            public void onSuccess(boolean isHaveCall, MsgBizCallContent callContent) {
                if (isHaveCall) {
                    applyCallContent(callContent);
                } else {
                    applyCallContent(callContent);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Called by the panel whenever its attach state changes. true selects the top-attached
     * background, false the normal one.
     */
    public final void setCallHeaderBackground(boolean isTopAttached) {
        View viewCallHeader = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.area_call_header);
        viewCallHeader.setBackgroundResource(isTopAttached ? R.drawable.bg_chat_call_panel_top : R.drawable.bg_chat_call_panel_normal);
    }

    /**
     * The keyboard is hidden and any running countdown is cancelled first, so at most one timer
     * runs. If groupEntity is null it stops there and leaves the bar as it was.
     */
    public final void updateInputBarState(boolean isForbid, boolean isPersonImMute, long imMuteTime, long endTime) {
        KeyboardUtils.hideSoftInput(mBinding.chatBottomBar.getInput());
        cancelCountdown();

        if (groupEntity == null) return;
        // 1.全员禁言且自己是普通成员
        if (isForbid && groupEntity.getUserGroupRole() == 0) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel));
        }
        // 2.个人永久禁言（结束时间为-1），不是群主
        else if (groupEntity.getUserGroupRole() != 2 && isPersonImMute && endTime == -1) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_single_forever));
        }
        // 3.个人限时禁言，不是群主，显示倒计时
        else if (groupEntity.getUserGroupRole() != 2 && isPersonImMute && endTime - imMuteTime > 1000) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_singling));
            startEstoppelCountdown(endTime);
        } else {
            // 非禁言：重新启用底部栏
            mBinding.chatBottomBar.showChatArea();
        }
    }

    /**
     * The call switch isNetCall restricts calls to the owner and admins. With the config flag at
     * 1, or with no boot config at all, callEnabled = owner, admin or !isNetCall. For example, an
     * ordinary member with isNetCall true gets false, and an admin gets true.
     */
    public final void updateCallState(boolean isNetCall) {
        BootInfo info = SpManager.getInstance().getBootInfo();
        if (info != null && info.getConfigInfo() != null) {
            if (info.getConfigInfo().getEnableAudioAndVideoCalls() == 1) {
                if (groupEntity != null) {
                    groupEntity.setNetCall(isNetCall);
                }
                callEnabled = getGroupMemberRole() == 2
                        || getGroupMemberRole() == 1
                        || !isNetCall;
            } else {
                // 配置关闭了音视频能力，直接禁用
                if (groupEntity != null) {
                    groupEntity.setNetCall(false);
                }
                callEnabled = false;
            }
        } else {
            if (groupEntity != null) {
                groupEntity.setNetCall(isNetCall);
            }
            callEnabled = getGroupMemberRole() == 2
                    || getGroupMemberRole() == 1
                    || !isNetCall;
        }

        // Both bottom-bar call menu entries follow callEnabled. The panel visibility is then
        // recomputed from the new value.
        mBinding.chatBottomBar.setMenuVisible(1001, callEnabled);
        mBinding.chatBottomBar.setMenuVisible(1002, callEnabled);
        updateCallPanelVisibility();
    }

    /**
     * The panel shows only while calls are enabled and at least one member avatar is listed.
     */
    public final void updateCallPanelVisibility() {
        if (callEnabled && !callPanelAdapter.getData().isEmpty()) {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        } else {
            mBinding.areaCallPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Items are told apart by comparing their text with the localized strings. Any other text is
     * taken as the @ entry and inserts a mention of that member.
     */
    public final void onAvatarMenuItemClick(MessageModel model, GroupMember groupMember, int position, String itemText) {
        if (itemText.equals(StringUtils.getString(R.string.contact_clear_user_messages))) {
            showClearUserMessagesDialog(model);
        } else if (itemText.equals(StringUtils.getString(R.string.contact_forbidden_forever))) {
            showForbidForeverDialog(model);
        } else {
            mBinding.chatBottomBar.showMention(groupMember.getUserUid(), groupMember.getRealSendName());
        }
    }

    /**
     * Checks the same rules as canOperateMember but looks the member up again by sender id. The
     * confirm dialog appears only for the owner, or for an admin acting on an ordinary member;
     * every other case returns silently.
     */
    public final void showClearUserMessagesDialog(MessageModel model) {
        if (model == null) {
            return;
        }
        //判断是否为自己发送的消息（需要排除掉3情况）
        if (model.isMeSend()) {
            return;
        }
        if (model.getGroupMemberRole() == 3) {
            return;
        }


        if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1) {
            GroupMember groupMember = OIM.getInstance().getGroupMemberManager().getGroupMember(chatId, model.getSenderId());
            if (groupMember != null) {
                if (getGroupMemberRole() == 2 || (getGroupMemberRole() == 1 && groupMember.getRole() == 0)) {
                    Dialog dialog = new ShowDialog.Builder(this)
                            .setTitle(getString(R.string.contact_clear_user_messages))
                            .setMessage(getString(R.string.contact_clear_user_messages_tips, groupMember.getRealShowName()))
                            .setConfirm(getString(R.string.sure))
                            .setListener(new ShowDialog.OnListener() {
                                @Override
                                public void onConfirm() {
                                    deleteMemberHistory(groupMember);
                                }

                                @Override
                                public void cancel() {
                                }
                            })
                            .create();

                    if (!dialog.isShowing() && !isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Deletes the member's messages on the server first. Only on success does it remove them from
     * the local message store and the in-memory list, then show the success toast. Failures are
     * left to the default callback handling.
     */
    public final void deleteMemberHistory(GroupMember member) {
        String[] userIds = new String[]{member.getUserUid()};
        GroupDeleteGroupMemberHistoryApi groupDeleteGroupMemberHistoryApi = new GroupDeleteGroupMemberHistoryApi()
                .setUserId(JIMSdk.getInstance().getLoginInfo().getUserId())
                .setGroupId(chatId)
                .setMemberIds(CollectionUtils.newArrayList(userIds));
        HttpEngine.request(GroupChatActivity.this, groupDeleteGroupMemberHistoryApi, new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Object> result) {
                OIM.getInstance().getMessageManager().deleteMessagesBySenders(chatId, userIds);
                removeMessagesBySender(userIds);
                ToastUtil.show(R.string.business_code_10000);
            }
        });
    }

    /**
     * Same gatekeeping as showClearUserMessagesDialog. Confirming mutes the member through
     * forbidMemberSpeak.
     */
    public final void showForbidForeverDialog(MessageModel model) {
        if (model == null) {
            return;
        }
        //判断是否为自己发送的消息（需要排除掉3情况）
        if (model.isMeSend()) {
            return;
        }
        if (model.getGroupMemberRole() == 3) {
            return;
        }

        if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1) {
            GroupMember groupMember = OIM.getInstance().getGroupMemberManager().getGroupMember(chatId, model.getSenderId());
            if (groupMember != null) {
                if (getGroupMemberRole() == 2 || (getGroupMemberRole() == 1 && groupMember.getRole() == 0)) {
                    Dialog dialog = new ShowDialog.Builder(this)
                            .setTitle(getString(R.string.contact_forbidden_forever_tips))
                            .setMessageVisible(false)
                            .setConfirm(getString(R.string.sure))
                            .setListener(new ShowDialog.OnListener() {
                                @Override
                                public void onConfirm() {
                                    forbidMemberSpeak(groupMember);
                                }

                                @Override
                                public void cancel() {
                                }
                            })
                            .create();

                    if (!dialog.isShowing() && !isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Sends a personal mute with forbidTime -1, the end-time value that updateInputBarState treats
     * as permanent. On success it only toasts; the muted member's own screen learns of it through
     * its own forbid status.
     */
    public final void forbidMemberSpeak(GroupMember member) {
        String[] userIds = new String[]{member.getUserUid()};
        GroupSaveMemberForbidApi groupSaveMemberForbidApi = new GroupSaveMemberForbidApi()
                .setUserId(JIMSdk.getInstance().getLoginInfo().getUserId())
                .setGroupId(chatId)
                .setForbidStatus(1)
                .setForbidTime(-1)
                .setMemberIds(CollectionUtils.newArrayList(userIds));
        HttpEngine.request(GroupChatActivity.this, groupSaveMemberForbidApi, new SimpleHttpCallback<HttpData<GroupSaveMemberForbidApi.Response>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<GroupSaveMemberForbidApi.Response> result) {
                ToastUtil.show(R.string.business_code_10000);
            }
        });
    }

    /**
     * Items are the @ entry when canQuote, then mute-forever and clear-messages when canClear. The
     * popup is still shown when both flags are false and the list is empty. Its theme follows the
     * system dark mode.
     */
    public final void showAvatarMenu(View v, boolean canQuote, boolean canClear, MessageModel model, GroupMember groupMember) {

        if (groupMember == null) {
            return;
        }

        List<String> menuList = new ArrayList<>();
        if (canQuote) {
            menuList.add("@" + groupMember.getRealSendName());
        }
        if (canClear) {
            menuList.add(StringUtils.getString(R.string.contact_forbidden_forever));
            menuList.add(StringUtils.getString(R.string.contact_clear_user_messages));
        }

        avatarMenuPopup = new XPopup.Builder(this)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .isLightNavigationBar(!UiModeUtil.isDarkMode(this))
                .hasShadowBg(false)
                .hasStatusBar(true)
                .atView(v)
                .asCustom(new GroupAvatarMenuPopupView(this)
                        .setItems(menuList)
                        .setOnItemClickListener((position, itemText) -> onAvatarMenuItemClick(model, groupMember, position, itemText)));
        avatarMenuPopup.show();
    }

    /**
     * Returns whether the caller may mute or clear this sender. For example, an admin (1)
     * targeting an admin (1) gets false, while the owner (2) gets true for any member found in the
     * local cache.
     */
    public final boolean canOperateMember(MessageModel model, GroupMember groupMember) {
        // 1.空消息判断
        if (model == null) {
            return false;
        }
        // 2.判断是否为自己发送的消息（需要排除掉3情况）
        if (model.isMeSend()) return false;
        if (model.getGroupMemberRole() == 3) {
            return false;
        }
        // 3.必须是群主或管理员
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1) {
            return false;
        }
        // 4.确保目标成员存在
        if (groupMember == null) return false;

        // 5.身份等级判断（群主可管所有人，管理员只能管普通成员）
        return getGroupMemberRole() == 2
                || (getGroupMemberRole() == 1 && groupMember.getRole() == 0);
    }

    /**
     * Overrides the base history loading to do only the jump. When the screen was not opened at a
     * message, or the load is not smooth, nothing happens.
     */
    @Override
    public void loadHistoryMessages(boolean isSmooth) {
        if (comeInWithPosition && isSmooth) {
            // 跳转到特定消息
            scrollToMessage(jumpMessage);
        }
    }

    @Override
    public void onEvent() {
        // The base events are set up first. Then the click handlers, the first full loadGroupInfo
        // and three message-manager listeners are registered. onDestroy replaces those listeners
        // with null.
        super.onEvent();
        click(mBinding.btGroupNoticeClose, this::onNoticeCloseClick);
        click(mBinding.areaGroupNotice, this::onNoticeAreaClick);
        click(mBinding.ivBaseChatMsgTop, this::onMsgTopClick);
        loadGroupInfo(true, true);
        // A history reload from the message manager re-reads the current page through
        // loadChatHistory.
        OIM.getInstance().getMessageManager().setOnHistoryReloadListener(() -> loadChatHistory());
        OIM.getInstance().getMessageManager().setOnSendersRemovedListener((groupId, userIds) -> {
            // Sender removals for other groups are ignored, since the manager reports all groups
            // through one listener.
            if (groupId.equals(chatId)) removeMessagesBySender(userIds);
        });
        OIM.getInstance().getMessageManager().setOnMsgTopChangedListener(this::onMsgTopChanged);
    }

    /**
     * Pinned-list changes for other groups are ignored.
     */
    public final void onMsgTopChanged(String groupId) {
        if (groupId.equals(chatId)) {
            loadMsgTopList();
        }
    }

    /**
     * The loading dialog is dismissed on both outcomes. Success reloads the whole pinned list
     * instead of patching it, and failure goes to the shared exception handler.
     */
    @Override
    public void setMessageTopType(String msgId, int topType) {
        showLoadingDialog("");
        HttpEngine.request(
                new GroupMsgTopApi()
                        .setUserUid(userUid)
                        .setChatId(chatId)
                        .setSMsgId(msgId)
                        .setTopType(topType),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        HttpExceptionHandler.handle(e);
                    }

                    @Override
                    public void onSucceed(HttpData<Object> result) {
                        hideDialog();
                        loadMsgTopList();
                    }
                }
        );
    }

    /**
     * Replaces the pinned strip with the server list. Each row is converted to a local MsgBean and
     * then a MessageModel; rows failing either step are dropped. A failed request is ignored and
     * leaves the strip unchanged.
     */
    public final void loadMsgTopList() {
        HttpEngine.request(
                new GroupMsgTopListSuspensionApi()
                        .setUserId(userUid)
                        .setGroupId(chatId),
                new SimpleHttpCallback<HttpData<List<FindMessageBean.RowsBean>>>(new HttpListener<>()) {

                    private void addTopMessage(List<GroupMsgTopListApi.MsgTopBean> msgTopBeans, FindMessageBean.RowsBean rowsBean) {
                        MsgBean msgBean = OIM.getInstance().getMessageManager().toMsgBean(chatId, rowsBean);
                        if (msgBean != null) {
                            MessageModel model = OIMMsgBeanConverterUtils.toMessageModel(msgBean);
                            if (model != null) {
                                msgTopBeans.add(new GroupMsgTopListApi.MsgTopBean(rowsBean.getTopType(), model));
                            }
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<List<FindMessageBean.RowsBean>> result) {
                        List<GroupMsgTopListApi.MsgTopBean> msgTopBeans = new ArrayList<>();
                        // A null result or null data yields an empty list, which clears the strip.
                        if (result != null && result.getData() != null) {
                            result.getData().forEach(item -> addTopMessage(msgTopBeans, item));
                        }
                        topAdapter.setList(msgTopBeans);
                        mBinding.rvChatMsgTop.scrollToPosition(0);

                        // A new indicator adapter is built each time because it is sized by the
                        // item count at construction. For example, three pinned messages give
                        // three indicators.
                        topIndicatorAdapter = new MsgTopIndicatorAdapter(topAdapter.getData().size());
                        mBinding.rvChatMsgTopIndicator.setAdapter(topIndicatorAdapter);

                        updateChatTopVisibility();
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                }
        );
    }

    /**
     * Hides the board and sets hasGroupNotice false when there is no group, notice or notice id.
     * When a notice exists it still counts as present, but the board stays hidden while the
     * adapter is in select mode.
     */
    public final void refreshGroupNotice() {
        if (groupEntity == null || groupEntity.getGroupNotice() == null || TextUtils.isEmpty(groupEntity.getGroupNotice().getNoticeId())) {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            updateChatTopVisibility();
            setHasGroupNotice(false);
            return;
        }

        GroupEntity.GroupNoticeDTO groupNoticeDTO = groupEntity.getGroupNotice();

        setHasGroupNotice(true);
        // 多选模式下，隐藏公告板
        if (chatAdapter != null && chatAdapter.isSelectMode()) {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            updateChatTopVisibility();
            return;
        }
        mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
        updateChatTopVisibility();
        // The text comes from the translation helper rather than directly from the notice.
        String content = TranslateLanguageHelper.getNoticeContent(groupNoticeDTO);
        mBinding.tvGroupNotice.setText(content);
    }

    /**
     * Uses the time of the first adapter message as the anchor, or 0 when the adapter is empty.
     * The result replaces the whole adapter content through setMessageList.
     */
    public final void loadChatHistory() {
        OIM.getInstance().getMessageManager().getChatHistory(chatId, isGroup, chatAdapter.getItemCount() == 0 ? 0 : chatAdapter.getMessageAt(0).getMsgTime(), new GetChatHistoryCallback() {
            @Override
            public void onSuccess(List<MsgBean> list, boolean hasMoreNoread, boolean isHaveMoreHistory) {
                setMessageList(OIMMsgBeanConverterUtils.toMessageModels(list));
            }
        });
    }

    public final void setMessageList(List<MessageModel> messageList) {
        chatAdapter.replaceMessages(messageList);
    }

    /**
     * Your own avatar resolves to your own member record. The @ item needs a found member who
     * isn't you and whose sender role isn't 3. The moderation items follow canOperateMember.
     */
    @Override
    public void onAvatarLongClick(View view, MessageModel model) {

        String userId = model.isMeSend() ? UserInfoUtil.getUserId() : model.getSenderId();
        GroupMember target = OIM.getInstance().getGroupMemberManager().getGroupMember(chatId, userId);

        boolean showOperate = canOperateMember(model, target);
        boolean showQuote = target != null && !model.isMeSend() && model.getGroupMemberRole() != 3;
        showAvatarMenu(view, showQuote, showOperate, model, target);
    }

    /**
     * Opens contact details only when the sender role isn't 3, the member is in the local cache
     * and has a non-zero role id. The screen returns through contactDetailLauncher so a RESULT_OK
     * reloads history.
     */
    @Override
    public void onAvatarClick(MessageModel model) {
        if (groupEntity == null) return;

        // 点击头像，跳转到发送人信息界面
        String sendId = model.isMeSend() ? UserInfoUtil.getUserId() : model.getSenderId();
        GroupMember member = OIM.getInstance().getGroupMemberManager().getGroupMember(chatId, sendId);

        if (3 != model.getGroupMemberRole() && member != null && member.getRoleId() != 0) {
            // 如果群聊私有，并且自己是普通成员，则不跳转
            if (!SpManager.getInstance().isViewMemberAllowed() && groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
                return;
            }

            Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", sendId);
            intent.putExtra("groupId", chatId);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onChatLinkClick(int position, ChatLinkRvAdapter.ChatLinkVO link) {
        // Link type 2 opens this group's notice list. Every other type is handled by the base
        // class.
        if (link.getType() == 2) {
            GroupNoticeListActivity.start(this, chatId, getGroupMemberRole());
            return;
        }
        super.onChatLinkClick(position, link);
    }

    @Override
    public void onCardMessageClick(MessageModel model) {
        // The second element of the sender-info pair is used as the user id for the contact detail
        // screen.
        Pair<String, String> result = MessageExtUtils.getSenderInfo(model, true);
        Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", result.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onCustomMessageClick(MessageModel model) {
        // Only group-notice content has a notice id. A null model, another content type or an
        // empty id shows the notice-deleted toast without asking the server.
        String noticeId = (model != null && model.getMessageTypeBaseModel() instanceof MsgGroupNoticeContent)
                ? ((MsgGroupNoticeContent) model.getMessageTypeBaseModel()).getNoticeId()
                : "";
        if (TextUtils.isEmpty(noticeId)) {
            ToastUtil.show(R.string.group_notice_deleted);
            return;
        }
        checkGroupNotice(noticeId);
    }

    /**
     * Asks the server whether the notice still exists. true opens its details and false shows the
     * deleted toast. A failure with business code 41034 gets the same toast; other failures go to
     * the shared handler. The dialog is hidden on every path.
     */
    public final void checkGroupNotice(String noticeId) {
        showLoadingDialog("");
        HttpEngine.request(this, new GroupNoticeCheckApi()
                        .setNoticeId(noticeId),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        hideDialog();
                        // 公告是否仍然存在
                        if (result.getData()) {
                            GroupNoticeDetailsActivity.start(GroupChatActivity.this, chatId, getGroupMemberRole(), noticeId);
                        } else {
                            ToastUtil.show(R.string.group_notice_deleted);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        if (e instanceof ResultException && ((ResultException) e).getHttpData().getCode() == 41034){
                            ToastUtil.show(R.string.group_notice_deleted);
                            return;
                        }
                        HttpExceptionHandler.handle(e);
                    }
                });
    }

    @Override
    public void onSelectModeEntered() {
        // Re-applying the current call lets applyCallContent hide the panel now that select mode
        // is on. Without a call there is nothing to hide.
        MsgBizCallContent content = callContent;
        if (content == null) return;
        applyCallContent(content);
    }

    /**
     * A null list means the member fetch gave nothing, so only a toast is shown.
     */
    public final void showAtPicker(List<GroupMember> groupMemberList) {
        if (groupMemberList == null) {
            ToastUtil.show(R.string.chat_message_toast_get_group_member_fail);
            return;
        }

        List<MessageAtPickerPopup.AtPickerVO> atPickerVOList = new CopyOnWriteArrayList<>();

        // 第一个位置是@全部
        atPickerVOList.add(new MessageAtPickerPopup.AtPickerVO("-1", null, getString(R.string.chat_group_at_all)));
        for (GroupMember member : groupMemberList) {
            // Members with role 3 are left out of the picker.
            if (member.getRole() == 3) continue;

            MessageAtPickerPopup.AtPickerVO atPickerVO = new MessageAtPickerPopup.AtPickerVO(
                    member.getUserUid(),
                    member.getUserAvatar(),
                    member.getUserNickname(),
                    member.getRealSendName(),
                    member.getNicknameInGroup(),
                    member.getRoleName(),
                    member.getRoleNameEn(),
                    member.getHeadWearUrl()
            );
            atPickerVOList.add(atPickerVO);
        }
        // The popup and its listener are created once. Later calls only swap the list, so the
        // chatId and navigation-bar height from the first call stay in use.
        if (atPickerPopup == null) {
            MessageAtPickerPopup.OnPickerListener pickerListener = new MessageAtPickerPopup.OnPickerListener() {
                @Override
                public void onPicked(MessageAtPickerPopup.AtPickerVO picked) {
                    onAtPicked(picked);
                }
            };
            atPickerPopup = new MessageAtPickerPopup(this, atPickerVOList, chatId, getNavigationBarHeightApi15(), pickerListener);
        } else {
            atPickerPopup.updateList(atPickerVOList);
        }


        // The keyboard is hidden before the popup opens, and the popup does not focus its own
        // field.
        KeyboardUtils.hideSoftInput(this.getWindow());
        new XPopup.Builder(this)
                .autoFocusEditText(false)
                .hasNavigationBar(true)
                .asCustom(atPickerPopup)
                .show();
    }

    /**
     * In legacy mode or with null content it only clears callContent and leaves the panel
     * visibility alone. Otherwise it ignores content for other groups, and content whose member
     * list includes the current user, leaving the previous state in place.
     */
    public final void applyCallContent(MsgBizCallContent content) {
        if (isLegacyCallSource || content == null) {
            callContent = null;
        } else {
            // 接收到的通话消息不是当前群聊的，不做处理
            if (!chatId.equals(content.getGroupId())) {
                return;
            }

            // 自己在通话内不更新
            CallMemberDTO fakeBean = new CallMemberDTO();
            fakeBean.setId(userInfo == null ? "" : userInfo.getUserUid());

            if (content.getMembers().contains(fakeBean)) {
                return;
            }
            // callContent is stored before the select-mode check. A call is therefore remembered
            // even while the panel stays hidden, and onSelectModeEntered can re-apply it.
            callContent = content;

            // 选择模式下不展示通话面板
            if (chatAdapter != null && chatAdapter.isSelectMode()) {
                mBinding.areaCallPanel.setVisibility(View.GONE);
                return;
            }

            // The panel is made visible first. updateCallPanelVisibility may then hide it again
            // when calls are disabled for this member or the member list is empty.
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
            // 切换视频 or 音频图标
            View headerLayout = mBinding.areaCallPanel.getHeaderLayout();
            headerLayout.findViewById(R.id.iv_call_header_mode).setBackgroundResource(
                    content.isVideo() ? R.drawable.ic_call_video : R.drawable.ic_call_audio
            );
            // 显示头像列表
            callPanelAdapter.setList(content.getMembers());
            updateCallPanelVisibility();

            updateCallHeaderText(content.isVideo());
        }
    }

    /**
     * 通话相关消息处理
     *
     * @param content 通话消息内容
     * @param isAdd   是否为新增成员
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void updateCallMembers(MsgBizCallContent content, boolean isAdd) {
        // 老视频源不处理
        if (isLegacyCallSource) return;
        // 接收到的通话消息不是当前群聊的，不做处理
        if (!chatId.equals(content.getGroupId())) {
            return;
        }

        // 当前面板存在且显示才进行更新
        if (callContent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            // With no panel on screen there is nothing to patch, so the full call info is fetched
            // instead.
            loadCallInfo();
            return;
        }
        // Events without a changed-member list leave the panel as it is.
        if (content.getChangedMembers() == null) return;

        // Adds skip members already listed, and removes match by CallMemberDTO equality. For
        // example, panel [A, B] with add [B, C] becomes [A, B, C], and a removal of [A] then
        // leaves [B, C].
        for (CallMemberDTO member : content.getChangedMembers()) {
            if (isAdd && !callPanelAdapter.getData().contains(member)) {
                callPanelAdapter.getData().add(member);
            } else if (!isAdd) {
                callPanelAdapter.getData().remove(member);
            }
        }
        callPanelAdapter.notifyDataSetChanged();

        // Also closes the panel when the last member has just been removed.
        updateCallHeaderText(content.isVideo());
    }

    /**
     * An empty member list first clears the panel. The header text is still formatted afterwards
     * with the current count, which is 0 in that case. For example, three members in a video call
     * use the video-call string with 3.
     */
    public final void updateCallHeaderText(boolean isVideo) {
        // 成员列表为空，关闭面板
        if (callPanelAdapter.getData().isEmpty()) {
            clearCallPanel();
        }
        View headerLayout = mBinding.areaCallPanel.getHeaderLayout();
        ((TextView) headerLayout.findViewById(R.id.tv_call_header_content)).setText(StringUtils.getString(
                isVideo ? R.string.chat_call_on_video_call : R.string.chat_call_on_voice_call,
                callPanelAdapter.getData().size()));
    }

    /**
     * Can be called when no timer exists. Setting the field to null lets startEstoppelCountdown
     * create a fresh timer.
     */
    public final void cancelCountdown() {
        try {
            if (muteTimer != null) {
                muteTimer.cancel();
                muteTimer = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Clearing callContent lets startCall start a new call again. The adapter's data is emptied
     * without a notify call, since the panel is hidden at that point.
     */
    public final void clearCallPanel() {
        callContent = null;
        mBinding.areaCallPanel.hide(true);
        mBinding.areaCallPanel.setVisibility(View.GONE);
        callPanelAdapter.getData().clear();
    }


    /**
     * The return value goes back to the base class for each incoming message. Recall messages with
     * backMsgType 0 or below return true before any other check.
     */
    @Override
    public boolean isSpecialMessage(MessageModel msg) {
        if (msg.getMessageType() == MessageModel.TYPE_RECALL && msg.getBackMsgType() <= 0) {
            return true;
        }

        // 音视频通话消息，进行通话面板更新
        if (msg.getMessageType() == MessageModel.TYPE_CALL) {
            // The content is cast directly, so call messages are expected to carry call content.
            MsgBizCallContent content = (MsgBizCallContent) msg.getMessageTypeBaseModel();
            switch (content.getEventType()) {
                // Event 1 rebuilds the panel from the message and returns false. Member add and
                // remove events patch the avatar list and return true. Event 11 clears the panel
                // and returns false. Any other call event returns true without touching the panel.
                case 1:
                    applyCallContent(content);
                    return false;
                case 3:
                case 4:
                case 5:
                case 7:
                case 12:
                    // 移除成员头像
                    updateCallMembers(content, false);
                    return true;
                case 9:
                case 10:
                    // 追加成员
                    updateCallMembers(content, true);
                    return true;
                case 11:
                    // 清空通话面板
                    clearCallPanel();
                    return false;
                default:
                    return true;
            }
        }
        // Non-call messages are handled by display type. Many branches return
        // !isGroupInformStatus(), so they yield true while the group's inform status is off or
        // before group info loads.
        switch (msg.getDisplayType()) {
            // Type 200 depends only on the message's own need-show flag.
            case 200:
                return !msg.isNeedShow();
            case 208:
            case 213:
            case 219:
            case 2131:
                // Refreshes the group record without re-querying mute or call state.
                loadGroupInfo(false, false);
                return !isGroupInformStatus();
            case 220:
            case 232:
            case 2201:
                return !isGroupInformStatus();
            case 231:
                // The system content string is used directly as the new avatar value.
                setGroupAvatar(((MsgSystemContent) msg.getMessageTypeBaseModel()).getContent());
                return !isGroupInformStatus();
            case 210:
                // The system content string is used directly as the new title.
                applyGroupName(((MsgSystemContent) msg.getMessageTypeBaseModel()).getContent());
                return !isGroupInformStatus();
            case 203:
            case 215:
            case 2032:
            case 2151:
            case 2152:
            case 2153:
            case 2154:
            case 2155:
                // After refreshing the record, a message that doesn't need showing returns true
                // whatever the inform status.
                loadGroupInfoWithoutCall(false);
                if (!msg.isNeedShow()) {
                    return true;
                }
                return !isGroupInformStatus();
            case 204:
            case 2042:
                // Refreshes the record and always returns true.
                loadGroupInfoWithoutCall(false);
                return true;
            case 205:
            case 216:
            case 217:
            case 2031:
            case 2041:
                // These types leave the screen through onExitChat and return true.
                onExitChat();
                return true;
            case 206:
            case 211:
            case 2111:
                // Re-queries the mute state together with the record, and also reloads the message
                // page.
                loadGroupInfoWithoutCall(true);
                loadChatHistory();
                if (!msg.isNeedShow()) {
                    return true;
                }
                return !isGroupInformStatus();
            case 207:
            case 2071:
            case 2212:
            case 2213:
                // Only the mute state is re-read; the group record is not reloaded.
                loadForbidStatus();
                return !isGroupInformStatus();
            case 209:
                // Shows the same tip popup as error code -3 in loadGroupInfo.
                showTipsPopup(StringUtils.getString(R.string.chat_group_error_interdiction));
                return true;
            case 212:
                // These branches only flip flags on the cached record; they return true and load
                // nothing.
                setPrivateChat(true);
                return true;
            case 2121:
                setPrivateChat(false);
                return true;
            case 234:
                // Switches the call restriction on or off locally, which updates callEnabled and
                // the menu items at once.
                updateCallState(true);
                return true;
            case 2341:
                updateCallState(false);
                return true;
            case 236:
                setMessageInform(true);
                return true;
            case 2361:
                setMessageInform(false);
                return true;
            case 238:
                setGroupInformStatus(true);
                return true;
            case 2381:
                setGroupInformStatus(false);
                return true;
            case 2044:
                // The removed users' messages leave the list before the record is refreshed.
                removeUsersFromMessages(OIMMsgBeanConverterUtils.toMsgBean(msg));
                loadGroupInfoWithoutCall(false);
                return true;
            case 2061:
                loadGroupInfoWithoutCall(true);
                loadChatHistory();
                return true;
            case 2091:
                // Reloads the chat config and returns true.
                refreshChatConfig();
                return true;
            default:
                // Unlisted display types return false.
                return false;
        }
    }

    /**
     * Falls back to the base result until both the group record and the user's own member record
     * are available. Otherwise it returns the group's active flag with the member's activity and
     * daily scores.
     */
    @Override
    public Pair<Boolean, Pair<Long, Long>> getActivityScoreInfo() {
        if (groupEntity == null) return super.getActivityScoreInfo();
        boolean isActiveEnabled = groupEntity.isActiveEnabled();
        GroupMember member = OIM.getInstance().getGroupMemberManager().getGroupMember(chatId, userUid);
        if (member == null) return super.getActivityScoreInfo();
        long activityScore = member.getActivityScore();
        long dailyScore = member.getDailyScore();
        return new Pair<>(isActiveEnabled, new Pair<>(activityScore, dailyScore));
    }

    /**
     * The message body is parsed as JSON into GroupRemoveUserBean. Users with an empty uid are
     * mapped to "" and still passed on, so the array length matches the user list.
     */
    public final void removeUsersFromMessages(MsgBean msgBean) {
        if (msgBean == null) {
            return;
        }
        String msgContent = msgBean.getContent();
        List<GroupRemoveUserBean.UserBean> userIdList = GsonUtils.getGson().fromJson(msgContent, GroupRemoveUserBean.class).getUserList();
        if (userIdList == null) {
            return;
        }
        removeMessagesBySender(userIdList.stream().
                map(s -> {
                    if (!TextUtils.isEmpty(s.getUserUid())) return s.getUserUid();
                    return "";
                })
                .toArray(String[]::new));
    }

    public final void loadGroupInfoWithoutCall(boolean isLoadForbidStatus) {
        loadGroupInfo(isLoadForbidStatus, false);
    }

    /**
     * chatName is always updated, even before the group record exists. With a record, the member
     * count is appended in parentheses when allowed; for example, "Team" with 12 members shows
     * "Team(12)".
     */
    public final void applyGroupName(String groupName) {
        chatName = groupName;

        if (groupEntity != null) {
            groupEntity.setGroupName(groupName);

            String desc;
            // The count is shown when the local setting says so. Otherwise it is shown when the
            // boot config does not limit it to admins, or when the caller is the owner or an
            // admin. An ordinary member under the limit, or with no boot config, sees no count.
            if (SpManager.getInstance().isShowMemberCount()) {
                desc = "(" + groupEntity.getMemberCount() + ")";
            } else {
                BootInfo info = SpManager.getInstance().getBootInfo();
                // 未限制只有管理员才能查看群人数
                if (info != null && info.getConfigInfo() != null && info.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() != 1) {
                    desc = "(" + groupEntity.getMemberCount() + ")";
                } else if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1) {
                    // 群管理员或群主
                    desc = "(" + groupEntity.getMemberCount() + ")";
                } else {
                    // 普通群成员不显示
                    desc = "";
                }
            }

            mBinding.tvNickname.setText(groupName + desc);

            // Ellipsizing is posted so it runs after the plain text has been applied. The helper
            // then shortens the name while keeping the count suffix.
            if (!TextUtils.isEmpty(desc)) {
                mBinding.tvNickname.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageExtUtils.ellipsizeFileName(mBinding.tvNickname, groupName, desc, 0);
                    }
                });
            }

            return;
        }
        // Without a record the name is shown as is, with no count.
        mBinding.tvNickname.setText(groupName);
    }

    /**
     * Reads false before group info loads, which makes the display-type branches in
     * isSpecialMessage return true.
     */
    public final boolean isGroupInformStatus() {
        if (groupEntity != null) {
            return groupEntity.isGroupInformStatus();
        }
        return false;
    }

    public final void setGroupInformStatus(boolean isGroupInformStatus) {
        if (groupEntity != null) {
            groupEntity.setIsGroupInformStatus(isGroupInformStatus);
        }
    }

    public final void setMessageInform(boolean isMessageInform) {
        if (groupEntity != null) {
            groupEntity.setMessageInform(isMessageInform);
        }
    }

    public final void setPrivateChat(boolean isPrivateChat) {
        if (groupEntity != null) {
            groupEntity.setPrivateChat(isPrivateChat);
        }
    }

    public final void setGroupAvatar(String avatar) {
        // chatAvatar is updated even while the record is missing, so the latest value is kept for
        // later use such as opening settings.
        chatAvatar = avatar;
        if (groupEntity != null) {
            groupEntity.setGroupAvatar(avatar);
        }
    }

    /**
     * Returns 0 (ordinary member) until group info loads, so role-gated actions stay closed by
     * default.
     */
    @Override
    public int getGroupMemberRole() {
        if (groupEntity != null) {
            return groupEntity.getUserGroupRole();
        }
        return 0;
    }

    @Override
    public boolean isManager() {
        return getGroupMemberRole() == 1 || getGroupMemberRole() == 2;
    }

    /**
     * The owner and admins skip the send-rate check. Other members are refused with a toast while
     * the saved limit for this chat blocks sending. On success the send time is written to
     * preferences, the cached record and the group manager before returning true.
     */
    @Override
    public boolean canSendMessage() {
        // 普通成员发送频率限制
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1 && !SpManager.getInstance().canSendGroupMessage(chatId)) {
            ToastUtil.show(R.string.chat_send_msg_too_fast);
            return false;
        }
        long sendTime = TimeUtils.currentTime();
        SpManager.getInstance().setLastSendTime(chatId, sendTime);
        if (groupEntity != null) {
            groupEntity.setLocalSendTime(sendTime);
        }
        OIM.getInstance().getGroupManager().setLocalSendTime(chatId, sendTime);
        return true;
    }

    /**
     * Every message in messageList is compared against every id in turn. The adapter is notified
     * once at the end rather than per removal.
     */
    public final void removeMessagesBySender(String[] userIds) {
        if (userIds == null) {
            return;
        }

        for (MessageModel msg : messageList) {
            for (String userId : userIds) {
                if (msg.getSenderId().equals(userId)) {
                    messageList.remove(msg);
                }
            }
        }
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The timer fires at once and then every 1000 ms on its own thread; UI work is sent to the
     * main thread. For example, 3500 ms left shows that remaining time, and once the gap drops to
     * 1000 ms or less the countdown ends.
     */
    public final void startEstoppelCountdown(long endTime) {
        try {
            muteTimer = new Timer();
            muteTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long diff = endTime - TimeUtils.currentTime();
                    if (diff > 1000) {
                        ThreadUtils.runOnUiThread(() -> showCountdown(diff));
                    } else {
                        ThreadUtils.runOnUiThread(this::finishCountdown);
                    }
                }

                private void showCountdown(long diff) {
                    mBinding.chatBottomBar.setPrivateChatTip(
                            GroupChatActivity.this.getString(R.string.chat_group_estoppel_singling)
                                    + " " + TimeFormatUtil.formatCountdown(diff));
                }

                private void finishCountdown() {
                    // Passing all-false/zero values opens the chat area again. updateInputBarState
                    // also cancels this timer through cancelCountdown.
                    updateInputBarState(false, false, 0, 0);
                }
            }, 0, 1000);

        } catch (Exception ignored) { }
    }

    /**
     * Returns false whenever the caller-supplied mayRecall is false. A config recall flag of 1
     * widens what managers may recall. For example, an owner with the flag off can still recall
     * only their own messages.
     */
    @Override
    public boolean canWithdrawMessage(MessageModel msg, boolean mayRecall) {
        if (!mayRecall) {
            return false;
        }
        boolean canWithdrawMsg;
        BootInfo info = SpManager.getInstance().getBootInfo();
        boolean allowManager = false;
        if (info != null && info.getConfigInfo() != null && info.getConfigInfo().getGroupMangerMessageRecallTime() == 1) {
            allowManager = true;
        }
        switch (getGroupMemberRole()) {
            case 1:
                // 管理员不能撤回群主和其他管理员的消息
                canWithdrawMsg = msg.isMeSend() || (allowManager && msg.getGroupMemberRole() != 2 && msg.getGroupMemberRole() != 1);
                break;
            case 2:
                canWithdrawMsg = msg.isMeSend() || allowManager;
                break;
            default:
                // 普通成员只能在时间范围内撤回自己的消息
                canWithdrawMsg = msg.isMeSend() && isWithinRecallTime(msg, info);
                break;
        }
        return canWithdrawMsg;
    }

    @Override
    public void onSelectionModeChanged(boolean isSelectionMode) {
        // Leaving select mode brings the board back only when the loaded group has a notice id.
        // Entering it always hides and empties the board. Both paths recompute the top area,
        // except when leaving with no group loaded or no notice.
        if (!isSelectionMode) {
            if (groupEntity == null) return;

            // 多选模式关闭后，根据群通知显示公告板
            GroupEntity.GroupNoticeDTO groupNoticeDTO = groupEntity.getGroupNotice();
            if (groupNoticeDTO == null || TextUtils.isEmpty(groupNoticeDTO.getNoticeId())) return;

            // 展示公告板并写入文本
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);

            String content = TranslateLanguageHelper.getNoticeContent(groupNoticeDTO);
            mBinding.tvGroupNotice.setText(content);
        } else {
            // 进入多选模式时，隐藏公告板
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.tvGroupNotice.setText("");
        }
        updateChatTopVisibility();
    }

    @Override
    public void onDestroy() {
        // The three listeners set in onEvent are cleared and the mute timer is cancelled. This
        // stops callbacks and countdown ticks from reaching this screen's views after it is
        // destroyed.
        super.onDestroy();
        OIM.getInstance().getMessageManager().setOnHistoryReloadListener(null);
        OIM.getInstance().getMessageManager().setOnSendersRemovedListener(null);
        OIM.getInstance().getMessageManager().setOnMsgTopChangedListener(null);
        cancelCountdown();
    }
}
