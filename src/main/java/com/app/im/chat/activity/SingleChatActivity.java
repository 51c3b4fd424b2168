/*
 * A one-to-one chat screen built on BaseChatActivity. It first shows the peer's contact from the
 * local database, then asks the server for fresh details and updates the header, the adapter, the
 * disabled flag and the stored message-time cutoff. It also listens for online-status and
 * pinned-message changes, and reloads the pinned bar when one concerns this chat. The settings and
 * contact-detail screens are opened through activity-result launchers, and their results update
 * the message list or the header. The online callback and the pin listener are set in onEvent and
 * removed in onDestroy.
 */
package com.app.im.chat.activity;

import android.annotation.SuppressLint;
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

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.obsarex.base.ability.CallAbilityManager;
import com.obsarex.base.http.HttpExceptionHandler;
import com.obsarex.base.http.api.SendApplyApi;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.OnlineStatusHelper;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.MsgTopIndicatorAdapter;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.api.SingleMsgTopApi;
import com.obsarex.im.chat.api.SingleMsgTopListSuspensionApi;
import com.obsarex.im.chat.pop.FriendApplyConfirmPopup;
import com.obsarex.im.chat.pop.MessageAtPickerPopup;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.UserInfoUtil;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.imsdk.contact.api.FriendDetailApi;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.mode.FindMessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class SingleChatActivity extends BaseChatActivity {
    /**
     * Peer's blocked state, taken from the cached contact, the server detail or the contact-detail
     * result; while true, online events are ignored and calls are refused with a toast.
     */
    public boolean disabled;
    /**
     * Copied from the cached or server contact, and 0 when no contact is cached.
     */
    public int userSessionStatus = 0;

    /**
     * Reacts only to status changes for this chat's peer; it toggles the online dot, rereads the
     * contact from the database and passes it to refreshContact.
     */
    public final OnlineStatusCallback onlineStatusCallback = new OnlineStatusCallback() {
        @Override
        public void onOnlineStatusChanged(boolean isOnline, String chatId) {
            // The helper passes the id of the chat that changed, so events for other conversations
            // are dropped here; a disabled peer never shows the online dot.
            if (!SingleChatActivity.this.chatId.equals(chatId) || disabled) return;

            mBinding.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);

            ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(SingleChatActivity.this.chatId);
            refreshContact(SingleChatActivity.this, contactEntity);

        }
    };
    /**
     * Assigned in the constructor, so registration happens before the activity is created, as
     * registerForActivityResult requires.
     */
    public ActivityResultLauncher contactDetailLauncher;

    /**
     * Does nothing when chatId is empty; the name and avatar may be null and are passed through as
     * extras.
     */
    public static void start(Context context, String chatId, String chatName, String chatAvatar) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * Like start, but also sets isComeInWithPosition and puts the target message in a bundle;
     * putSerializable needs MessageModel to be Serializable.
     */
    public static void startWithJump(Context context, String chatId, String chatName, String chatAvatar, MessageModel jumpMessageModel) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", jumpMessageModel);
        intent.putExtras(bundle);
        // The open screen of the chat, if any, is brought forward (singleTop) and jumps in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Registered in a field initializer, which runs during construction; results go to
     * onSettingsResult.
     */
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSettingsResult(result)
    );

    @Override
    public int getGroupMemberRole() {
        // Always 0 here, since this screen is never a group.
        return 0;
    }

    @Override
    public boolean canSendMessage() {
        return true;
    }

    @Override
    public void initView() {
        // Set before calling the base initView, so anything it reads from isGroup already sees
        // false.
        this.isGroup = false;
        super.initView();
        mBinding.tvNickname.setText(chatName);

        // The schedule icon is shown only while the stored setting allows schedule delete;
        // updateScheduleIcon repeats this check when an updateChatUpFile event arrives.
        if (!SpManager.getInstance().isScheduleDeleteAllowed()) {
            mBinding.ivChatSchedule.setVisibility(View.GONE);
        } else {
            mBinding.ivChatSchedule.setVisibility(View.VISIBLE);
        }

        // The IP line starts visible and empty; loadContactDetail, called from onEvent, hides it
        // through refreshContactOnUi.
        mBinding.tvIp.setVisibility(View.VISIBLE);
        mBinding.tvIp.setText("");

        // 初始化在线状态
        boolean isOnline = OnlineStatusHelper.getInstance().isOnline(chatId);
        mBinding.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        // Observed with this activity as lifecycle owner, so the subscription is tied to the
        // screen's lifecycle.
        LiveDataBus.getInstance().with("updateChatUpFile").observe(this, this::updateScheduleIcon);
    }

    @Override
    public void onEvent() {
        super.onEvent();
        click(mBinding.ivBaseChatMsgTop, this::onTopClick);
        chatAdapter.setOnSendFriendApplyCallback(new BaseMessageHolder.OnSendFriendApplyCallback() {
            @Override
            public void onApply() {
                openApplyPopup(SingleChatActivity.this);
            }
        });
        // Runs before the online callback is added, so disabled is already set from the cache when
        // the first status event arrives.
        loadContactDetail();
        // 注册在线状态监听
        OnlineStatusHelper.getInstance().addCallback(onlineStatusCallback);
        // The pin listener gets a uid, and reloadTopIfMatch decides whether it concerns this chat;
        // the listener is set back to null in onDestroy.
        OIM.getInstance().getMessageManager().setOnMsgTopChangedListener(uid -> {
            reloadTopIfMatch(uid);
        });
        loadTopMessages();
    }

    @Override
    public void onStart(Call call) {
    }

    private void onTopClick(View view) {
        if (TextUtils.isEmpty(chatId)) return; // 防护
        ChatMsgTopActivity.start(this, chatId, isGroup, 2);
    }

    /**
     * Fetches the pinned messages for this chat and rebuilds the pinned bar from them. Each server
     * row becomes a local MsgBean and then a MessageModel. A row is dropped if either step returns
     * null. A failure is ignored, so the previous list stays on screen.
     */
    private void loadTopMessages() {

        SingleMsgTopListSuspensionApi api = new SingleMsgTopListSuspensionApi().setUserUid(userUid).setChatId(chatId).setType(0);
        HttpEngine.request(api, new SimpleHttpCallback<HttpData<List<FindMessageBean.RowsBean>>>(new HttpListener<>()) {

            @Override
            public void onSucceed(HttpData<List<FindMessageBean.RowsBean>> result) {
                List<GroupMsgTopListApi.MsgTopBean> msgTops = new ArrayList<>();
                // A null result or null data is treated as an empty list, which empties the pinned
                // bar.
                List<FindMessageBean.RowsBean> rows = result != null ? result.getData() : null;
                if (rows != null) {
                    rows.forEach(serverBean -> addMsgTopItem(msgTops, serverBean));
                }
                topAdapter.setList(msgTops);
                mBinding.rvChatMsgTop.scrollToPosition(0);
                // The indicator adapter is created again with the new count, e.g. 3 pinned rows
                // give 3 indicators, so it never keeps a stale size.
                topIndicatorAdapter = new MsgTopIndicatorAdapter(topAdapter.getData().size());
                mBinding.rvChatMsgTopIndicator.setAdapter(topIndicatorAdapter);
                updateChatTopVisibility();
            }

            @Override
            public void onFail(Exception e) {}

            // Keeps the row's top type with the converted model in the same bean type that the
            // group pinned list uses.
            private void addMsgTopItem(List<GroupMsgTopListApi.MsgTopBean> msgTops, FindMessageBean.RowsBean serverBean) {
                MsgBean local = OIM.getInstance().getMessageManager().toMsgBean(chatId, serverBean);
                if (local != null) {
                    MessageModel model = OIMMsgBeanConverterUtils.toMessageModel(local);
                    if (model != null) {
                        // 使用 Api 里的 MsgTopBean.
                        msgTops.add(new GroupMsgTopListApi.MsgTopBean(serverBean.getTopType(), model));
                    }
                }
            }
        });
    }

    /**
     * Sends a pin or unpin change for one message while a loading dialog is shown. The dialog is
     * hidden on both success and failure. Success reloads the pinned bar, and failure is passed to
     * HttpExceptionHandler.
     */
    @Override
    public void setMessageTopType(String msgId, int topType) {
        showLoadingDialog("");

        SingleMsgTopApi api = new SingleMsgTopApi().setUserUid(userUid).setChatId(chatId).setSMsgId(msgId).setTopType(topType);
        HttpEngine.request(api, new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Object> result) {
                        hideDialog();
                        loadTopMessages();
                    }

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        HttpExceptionHandler.handle(e);
                    }
                }
        );
    }

    /**
     * Uses contains rather than equals, so any uid that has chatId inside it matches, e.g. uid
     * "a_123" with chatId "123" triggers a reload; uid must not be null.
     */
    public final void reloadTopIfMatch(String uid) {
        if (uid.contains(chatId)) {
            loadTopMessages();
        }
    }

    @SuppressLint("SetTextI18n")
    public final synchronized void refreshContactOnUi(ContactEntity newContact) {
        runOnUiThread(() -> {
            hideIpView();
        });
    }

    @Override
    public boolean isSpecialMessage(MessageModel model) {
        return false;
    }

    @Override
    public void onCustomMessageClick(MessageModel model) {
    }

    @Override
    public void onAvatarClick(MessageModel model) {
        // Tapping your own avatar opens your own profile; otherwise the sender's profile opens.
        String uid = model.isMeSend() ? UserInfoUtil.getUserId() : model.getSenderId();
        Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", uid);
        // The result is handled by the callback registered in the constructor, which only updates
        // the header when the returned userId equals chatId.
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onCardMessageClick(MessageModel model) {
        // The second element of the returned pair is used as the user id to open.
        Pair<String, String> pair = MessageExtUtils.getSenderInfo(model, true);
        String userId = pair.second;
        Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", userId);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onSelectModeToggled(boolean active) {
        updateChatTopVisibility();
    }

    @Override
    public void startCall(boolean video) {
        // A disabled peer cannot be called; the toast shows the member-disabled text and no call
        // starts.
        if (disabled) {
            ToastUtil.show(StringUtils.getString(R.string.member_user_disabled));
            return;
        }
        CallAbilityManager.getInstance().callSingle(chatId, chatName, chatAvatar, video);
    }

    @Override
    public void onBottomBarCustomClick() {
        showAtPicker();
    }

    /**
     * Builds the mention list from only two people: the logged-in user, then the peer. The peer's
     * role names and head-wear URL come from the cached contact, or are empty strings when none is
     * cached.
     */
    public final void showAtPicker() {
        List<MessageAtPickerPopup.AtPickerVO> candidates = new CopyOnWriteArrayList<>();
        // 只能@自己和对方
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        candidates.add(new MessageAtPickerPopup.AtPickerVO(JIMSdk.getInstance().getLoginInfo().getUserId(), JIMSdk.getInstance().getLoginInfo().getAvatar(), JIMSdk.getInstance().getLoginInfo().getNickname(), loginModel.getRoleName(),
                loginModel.getRoleNameEn(), loginModel.getHeadWearUrl()));
        ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(chatId);
        String roleName = contactEntity == null ? "" : contactEntity.getRoleName();
        String roleNameEn = contactEntity == null ? "" : contactEntity.getRoleNameEn();
        String headUrl = contactEntity == null ? "" : contactEntity.getHeadWearUrl();
        candidates.add(new MessageAtPickerPopup.AtPickerVO(chatId, chatAvatar, chatName, roleName, roleNameEn, headUrl));
        // Hidden before the popup opens, so the popup is not laid out over the soft keyboard.
        KeyboardUtils.hideSoftInput(getWindow()); // 隐藏一下键盘

        // The popup gets an empty initial filter and the navigation bar height, and hands the
        // chosen entry to onAtPicked.
        new XPopup.Builder(this).autoFocusEditText(false).hasNavigationBar(true).asCustom(new MessageAtPickerPopup(this, candidates, "", getNavigationBarHeightApi15(), this::onAtPicked)).show();
    }

    public final void hideIpView() {
        mBinding.tvIp.setVisibility(View.GONE);
    }

    /**
     * Works in two steps: it applies the cached contact at once, then requests the server detail
     * and applies, saves and refreshes that. Without a cached contact, disabled becomes false and
     * userSessionStatus becomes 0 until the server answers.
     */
    public final void loadContactDetail() {
        ContactEntity cachedContact = DbManager.getInstance().getContactDao().getContact(chatId);
        if (cachedContact != null) {
            // The cached name uses getNickNameOrUserName, while the server reply below uses
            // getNickNameOrRemark, so the title may change when the reply arrives.
            chatName = cachedContact.getNickNameOrUserName();
            chatAdapter.setNickname(chatName);
            mBinding.tvNickname.setText(chatName);
        }
        disabled = cachedContact != null && cachedContact.isStatusDisabled();
        userSessionStatus = cachedContact != null ? cachedContact.getUserSessionStatus() : 0;
        refreshContactOnUi(cachedContact);

        // The adapter is told the peer state straight away, before the network reply.
        chatAdapter.setPeerDisabled(disabled);

        // 查询联系人详情
        HttpEngine.request(this, new FriendDetailApi().setFriendUserUid(chatId).setUserUid(userUid), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<HttpData<ContactEntity>>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                // A null contact in the reply leaves everything as the cache set it.
                ContactEntity contactEntity = result.getData();
                if (contactEntity != null) {
                    chatAvatar = contactEntity.getAvatar();
                    chatAdapter.setAvatar(chatAvatar);
                    chatName = contactEntity.getNickNameOrRemark();
                    chatAdapter.setNickname(chatName);
                    mBinding.tvNickname.setText(chatName);

                    disabled = contactEntity.isStatusDisabled();
                    userSessionStatus = contactEntity.getUserSessionStatus();

                    chatAdapter.setPeerDisabled(disabled);
                    // Refreshes all rows, because the avatar, nickname and disabled state can
                    // change on every peer message.
                    chatAdapter.notifyDataSetChanged();

                    // Runs only when the server cutoff is non-zero and differs from the stored
                    // one. For example, stored 0 and server 1000 deletes that range and stores
                    // 1000, and a later reply with 1000 skips the deletion. Deleting before
                    // storing means a crash between the two repeats the deletion.
                    long newCanMsgTime = result.getData().getCanMsgTime();
                    if (newCanMsgTime != 0L && SpManager.getInstance().getCanMsgTime(chatId) != newCanMsgTime) {
                        //刷新缓存
                        deleteMessagesInRange(newCanMsgTime, 0L);
                        SpManager.getInstance().setCanMsgTime(chatId, newCanMsgTime);
                    }

                    // Before saving, the user type is set to 0 and a file-helper contact gets the
                    // localized file-helper name, so later cache reads see these values.
                    contactEntity.setUserType(0);
                    if (contactEntity.isUserFileHelper()) {
                        contactEntity.setNickname(StringUtils.getString(R.string.contact_file_helper));
                    }
                    DbManager.getInstance().getContactDao().save(contactEntity);
                    // Hides the IP line again after the save; the contact passed in is not read.
                    refreshContact(SingleChatActivity.this, cachedContact);
                }
            }

            @Override
            public void onFail(Exception e) {
                // Defers to the base callback's failure handling; the cached values stay in place.
                super.onFail(e);
            }
        });
    }

    @Override
    public void loadHistoryMessages(boolean isRefresh) {
        // Only the refreshing load on a screen opened with a target message does anything here: it
        // scrolls to jumpMessage.
        if (comeInWithPosition && isRefresh) {
            scrollToMessage(jumpMessage);
        }
    }

    public static void refreshContact(SingleChatActivity activity, ContactEntity contact) {
        activity.refreshContactOnUi(contact);
    }

    public static void openApplyPopup(SingleChatActivity activity) {
        activity.showApplyPopup();
    }

    public final void showApplyPopup() {
        // Only confirming the popup sends the request; dismissing it sends nothing.
        new XPopup.Builder(this).hasNavigationBar(false).asCustom(new FriendApplyConfirmPopup(this).setOnConfirmListener(() -> {
            sendFriendApply();
        })).show();
    }

    public final void sendFriendApply() {
        // The current user applies to the peer, chatId.
        HttpEngine.request(this, new SendApplyApi().setUserUid(UserInfoUtil.getUserId()).setFriendUserUid(chatId),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<HttpData<Boolean>>()){
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        // Only a non-null true counts as sent; null or false shows the generic
                        // failure toast.
                        if (result.getData() != null && result.getData()) {
                            ToastUtil.show(R.string.contact_apply_sent);
                        } else {
                            ToastUtil.show(SingleChatActivity.this.getString(R.string.common_operate_fail));
                        }
                    }
                });
    }

    /**
     * The event payload is ignored; the stored setting is read again each time.
     */
    private void updateScheduleIcon(Object args) {
        if (!SpManager.getInstance().isScheduleDeleteAllowed()) {
            mBinding.ivChatSchedule.setVisibility(View.GONE);
        } else {
            mBinding.ivChatSchedule.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openChatSettings() {
        // The peer's disabled flag goes to the settings screen with its name and avatar.
        manageLauncher.launch(SingleChatManageActivity.createIntent(
                this, chatId, chatName, chatAvatar, disabled));
    }

    private void onSettingsResult(ActivityResult result) {
        // Only an OK result that contains isClearHistory true clears the list and then reloads it
        // from scratch; every other result changes nothing.
        if (result.getResultCode() == RESULT_OK) {

            Intent data = result.getData();
            if (data != null) {
                if (data.getBooleanExtra("isClearHistory", false)) {
                    chatAdapter.getData().clear();
                    loadMessages(true, null);
                }
            }

        }
    }

    @Override
    public void onAvatarLongClick(View v, MessageModel model) {

    }

    /**
     * Registers the contact-detail launcher during construction, before the activity is created.
     */
    public SingleChatActivity() {
        contactDetailLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                String userId = data.getStringExtra("userId");
                                // Results for any user other than the peer, e.g. from opening a
                                // card for a third person, leave the header unchanged.
                                if (!TextUtils.isEmpty(userId) && chatId.equals(userId)) {
                                    String avatar = data.getStringExtra("avatar");
                                    chatAvatar = avatar;
                                    chatAdapter.setAvatar(avatar);
                                    // Missing extras give a null avatar, a null name and disabled
                                    // false.
                                    chatName = data.getStringExtra("nickOrRemark");
                                    chatAdapter.setNickname(chatName);
                                    mBinding.tvNickname.setText(chatName);
                                    boolean isDisabled = data.getBooleanExtra("isDisabled", false);
                                    disabled = isDisabled;
                                    chatAdapter.setPeerDisabled(isDisabled);
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        // The status callback is removed and the pin listener cleared, so no later status or pin
        // events reach this destroyed screen.
        super.onDestroy();
        OnlineStatusHelper.getInstance().removeCallback(onlineStatusCallback);
        OIM.getInstance().getMessageManager().setOnMsgTopChangedListener(null);
    }
}
