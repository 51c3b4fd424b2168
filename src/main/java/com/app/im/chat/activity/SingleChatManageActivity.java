/*
 * Drives the settings screen of a one-to-one chat: name and avatar, pin-to-top and do-not-disturb
 * switches, and entries for contact info, inviting into a new group, chat history, clearing
 * history and complaints. initView reads the intent extras built by the two factory methods. For
 * an ordinary contact, loadFriendDetail fetches the friend detail and saves it locally, then
 * updateContactView fills the switches and role name from the stored row, with conversation state
 * taking precedence. The switch listeners are attached 500 ms after the switches are set, through
 * bindListeners or restoreListenersAndHide, and finish detaches them again. A successful clear
 * sets clearHistory, which finish returns to the caller.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.activity.complain.ComplainActivity;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.base.view.custom.button.SwitchButton;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.databinding.ActivitySingleChatManageBinding;
import com.obsarex.imsdk.contact.ContactInitializer;
import com.obsarex.imsdk.contact.activity.ContactDetailActivity;
import com.obsarex.imsdk.contact.api.FriendDetailApi;
import com.obsarex.imsdk.contact.util.GroupSendTransfer;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.ContactEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.obsarex.jimsdk.language.MultiLanguageUtil;
import com.obsarex.jimsdk.utils.BusinessCodeManager;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupOperateListener;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.http.task.ClearMessageTask;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SingleChatManageActivity extends BaseActivity<ActivitySingleChatManageBinding> {

    /**
     * Peer id from the "chatId" extra; it is the friend uid in the detail request, the key for the
     * local contact and conversation lookups, and the target of every toggle, clear and navigation
     * action.
     */
    public String chatId;
    public String nickName;
    public String avatar;
    /**
     * When true, the avatar is replaced by the disabled-contact icon and the create-group entry is
     * hidden.
     */
    public boolean disabled;
    /**
     * Only createFileHelperIntent sets this; true hides the info, do-not-disturb, divider and
     * complaint rows and skips the network fetch.
     */
    public boolean fileHelper;

    /**
     * Holds the outcome of the most recent clear; finish reports it only when true.
     */
    public boolean clearHistory = false;

    public String userUid;

    /**
     * Puts no "isFileHelper" extra, so initView reads fileHelper as false.
     */
    public static Intent createIntent(Context context, String chatId, String nickName, String avatar, boolean disabled) {
        Intent intent = new Intent(context, SingleChatManageActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("isDisabled", disabled);
        return intent;
    }

    public static Intent createFileHelperIntent(Context context, String chatId, String nickName, String avatar, boolean disabled
            , boolean fileHelper) {
        Intent intent = new Intent(context, SingleChatManageActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("isDisabled", disabled);
        intent.putExtra("isFileHelper", fileHelper);
        return intent;
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.getRoot());
        setTitle(getString(R.string.chat_manage_setting_title));
        chatId = getIntent().getStringExtra("chatId");
        nickName = getIntent().getStringExtra("nickName");
        avatar = getIntent().getStringExtra("avatar");
        disabled = getIntent().getBooleanExtra("isDisabled", false);
        fileHelper = getIntent().getBooleanExtra("isFileHelper", false);

        userUid = SpManager.getInstance().getLoginModel().getUserUID();
        mBinding.chatManageNameTv.setText(nickName);
        if (disabled) {
            mBinding.singleManageAvatar.setImageResource(R.drawable.ic_contact_disabled);
        } else {
            ImageLoader.getInstance().load(avatar)
                    .error(R.drawable.default_avatar)
                    .centerCrop(true)
                    .into(mBinding.singleManageAvatar);
        }
        mBinding.llChatManagerCreateGroup.setVisibility(disabled ? View.GONE : View.VISIBLE);
        if (fileHelper) {
            mBinding.singleManageInfoLayout.setVisibility(View.GONE);
            mBinding.singleChatManagerNoPromtLayout.setVisibility(View.GONE);
            mBinding.divider.setVisibility(View.GONE);
            mBinding.singleChatManagerUpTop.setBackgroundResource(R.drawable.bg_item_bottom);
            mBinding.chatComplaintTv.setVisibility(View.GONE);
        }

        // The delete-history entry appears only if the stored setting allows it, and
        // onUpdateChatUpFile re-evaluates this whenever an "updateChatUpFile" event arrives.
        mBinding.chatDeleteHistoryTv.setVisibility(SpManager.getInstance().isDeleteHistoryAllowed() ? View.VISIBLE : View.GONE);
        LiveDataBus.getInstance().with("updateChatUpFile").observe(this, this::onUpdateChatUpFile);
        if (!fileHelper) {
            loadFriendDetail();
        } else {
            // 文件传输助手：从本地会话读取置顶和免打扰状态
            ConversationEntity conversation = OIM.getInstance().b().l(chatId);
            if (conversation != null) {
                mBinding.singleTopSwitch.setChecked(conversation.getPinnedTime() > 0);
                mBinding.singleNoPromt.setChecked(conversation.isDnd());
            }
            // Listeners are attached only after the switches are set, so these initial setChecked
            // calls do not reach setChatTop or setDnd.
            ThreadUtils.runOnUiThreadDelayed(this::bindListeners, 500);
        }
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        // 成员信息
        click(mBinding.llInfo, this::onInfoClick);
        // 邀请创建群聊
        click(mBinding.llChatManagerCreateGroup, this::onInviteClick);
        // 聊天记录
        click(mBinding.chatHistoryTv, this::onChatHistoryClick);
        // 删除聊天记录
        click(mBinding.chatDeleteHistoryTv, this::onDeleteHistoryClick);
        //投诉对方
        click(mBinding.chatComplaintTv, this::onComplainClick);
    }

    @Override
    public void finish() {
        // The result is set only after a successful clear, so a caller never receives
        // isClearHistory as false.
        if (clearHistory) {
            Intent intent = new Intent();
            intent.putExtra("isClearHistory", clearHistory);
            setResult(RESULT_OK, intent);
        }

        // Once both listeners are detached, no switch change can start another toggle request
        // while the screen closes.
        unbindTopListener();
        unbindNoPromptListener();
        super.finish();
    }

    public final void loadFriendDetail() {
        // restoreListenersAndHide hides this dialog, and updateContactView schedules it on
        // success, on failure and for a missing row alike.
        showLoadingDialog("");

        HttpEngine.request(this, new FriendDetailApi().setFriendUserUid(chatId).setUserUid(userUid), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> data) {
                if (data.getData() != null) {
                    ContactEntity contactEntity = data.getData();
                    // loadFriendDetail runs only when fileHelper is false, so this always writes
                    // user type 0.
                    contactEntity.setUserType(fileHelper ? 1 : 0);
                    if (contactEntity.isUserFileHelper()) {
                        contactEntity.setNickname(StringUtils.getString(R.string.contact_file_helper));
                    }

                    String uid = SpManager.getInstance().getLoginModel().getUserUID();

                    DbManager.getInstance().getContactDao().save(contactEntity);
                    // Reloads the contact groups for the logged-in user when the contact is not a
                    // system user and its group id is missing from the local group table.
                    if (!contactEntity.isUserTypeSystem() && !DbManager.getInstance().getContactGroupDao().contains(contactEntity.getUgUuid())) {
                        ContactInitializer.loadContactGroups(uid);
                    }
                }
                // The view is filled from the local row rather than from the response, so a null
                // response body still shows whatever was saved earlier.
                final ContactEntity localEntity = DbManager.getInstance().getContactDao().getContact(chatId);
                updateContactView(localEntity);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // On a network failure the screen falls back to the stored contact, which may be
                // null.
                final ContactEntity localEntity = DbManager.getInstance().getContactDao().getContact(chatId);
                updateContactView(localEntity);
            }
        });
    }

    /**
     * With no contact row, both switches are reset to off and only the listeners and the loading
     * dialog are restored.
     */
    public final void updateContactView(ContactEntity contactEntity) {
        if (contactEntity == null) {
            mBinding.singleTopSwitch.setChecked(false);
            mBinding.singleNoPromt.setChecked(false);
            ThreadUtils.runOnUiThreadDelayed(this::restoreListenersAndHide, 500);
            return;
        }

        // Conversation state overrides the contact row: a positive pinned time counts as pinned,
        // and both flags are copied into the entity before the switches read them.
        final ConversationEntity conversation = OIM.getInstance().b().l(chatId);
        if (conversation != null) {
            contactEntity.setMsgTop(conversation.getPinnedTime() > 0 ? 1 : 0);
            contactEntity.setMsgNoPromt(conversation.isDnd() ? 1 : 0);
        }

        mBinding.singleTopSwitch.setChecked(contactEntity.getMsgTop() == 1);
        mBinding.singleNoPromt.setChecked(contactEntity.getMsgNoPromt() == 1);

        // Language type 1 or 2 uses getRoleName, and 0 follows the device locale. For example,
        // type 0 with an "en" locale uses getRoleNameEn, while "zh" would use getRoleName. Any
        // other type uses getRoleNameEn.
        int language = MultiLanguageUtil.getInstance().getLanguageType();
        String roleName = null;
        if (language == 1 || language == 2) {
            roleName = contactEntity.getRoleName();
        } else if (language == 0) {
            // 跟随系统语言
            boolean isCN = Locale.getDefault().getLanguage().equals("zh");
            if (isCN) {
                roleName = contactEntity.getRoleName();
            } else {
                roleName = contactEntity.getRoleNameEn();
            }
        } else {
            roleName = contactEntity.getRoleNameEn();
        }

        // A null or empty role name hides the label entirely.
        if (!TextUtils.isEmpty(roleName)) {
            mBinding.tvRoleName.setVisibility(View.VISIBLE);
            mBinding.tvRoleName.setText(roleName);
        } else {
            mBinding.tvRoleName.setVisibility(View.GONE);
        }

        // The delay matches the file-helper path, so listeners attach after the setChecked calls
        // above and those calls send no requests.
        ThreadUtils.runOnUiThreadDelayed(this::restoreListenersAndHide, 500);
    }

    /**
     * Binds the do-not-disturb listener, then the pin listener, and closes the loading dialog
     * opened by loadFriendDetail.
     */
    public final void restoreListenersAndHide() {
        bindNoPromptListener();
        bindTopListener();
        hideDialog();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onInfoClick(View view) {
        // 成员信息
        ContactDetailActivity.start(this, chatId);
    }

    private void onInviteClick(View view) {
        // The invite screen is opened by class name, and the current peer reaches it as a
        // one-element set placed in the GroupSendTransfer singleton before the start.
        Intent intent = IntentUtil.getIntent("com.obsarex.imsdk.contact.activity.ContactInviteNewActivity");
        Set<String> set = new HashSet<>();
        set.add(chatId);
        GroupSendTransfer.getInstance().put(set);
        startActivity(intent);
    }

    private void onChatHistoryClick(View view) {
        // 聊天记录
        if (fileHelper) {
            // The file helper uses the shorter overload; other chats also pass the disabled flag.
            ChatHistoryActivity.start(this, chatId, false, avatar, true);
        } else {
            ChatHistoryActivity.start(this, chatId, false, avatar, false, disabled, true);
        }
    }

    private void onDeleteHistoryClick(View view) {
        CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this,
                "", getResources().getString(R.string.chat_manage_delete_history));

        new XPopup.Builder(this)
                .hasNavigationBar(false)
                .asCustom(popup)
                .show();
        // The confirm listener is attached after show; deleteHistory runs only when the user
        // confirms.
        popup.setOnConfirmClickListener(this::deleteHistory);
    }

    public final void deleteHistory() {
        // 清空聊天记录
        OIM.getInstance().getMessageManager().J(chatId, 0, new ClearMessageTask.DeleteMessageCallback() {
            @Override
            public void a(boolean ret) {
                showClearResult(ret);
            }
        });
    }

    /**
     * Because clearHistory is overwritten on every attempt, a failed clear after an earlier
     * success resets it to false, and finish then returns no result.
     */
    private void showClearResult(boolean ret) {
        String msgString = getString(R.string.chat_manage_clear_success);
        if (!ret) {
            msgString = getString(R.string.chat_manage_clear_failure);
        }
        // 记录清空结果，关闭页面时回传
        clearHistory = ret;
        ToastUtil.show(msgString);
    }

    public final void onComplainClick(View view) {
        ComplainActivity.start(this, chatId, "0");
    }

    private void onUpdateChatUpFile(Object o) {
        // 根据配置显示或隐藏删除聊天记录入口
        mBinding.chatDeleteHistoryTv.setVisibility(SpManager.getInstance().isDeleteHistoryAllowed() ? View.VISIBLE : View.GONE);
    }

    /**
     * While bound, every change of the pin switch sends a request through setChatTop.
     */
    private void bindTopListener() {
        mBinding.singleTopSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isNowOpen) {
                setChatTop(isNowOpen);
            }
        });
    }

    private void bindNoPromptListener() {
        mBinding.singleNoPromt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isNowOpen) {
                setDnd(isNowOpen);
            }
        });
    }

    /**
     * Called from finish and from the failure path of setChatTop, so that a rollback or closing
     * screen cannot re-trigger a request.
     */
    public final void unbindTopListener() {
        mBinding.singleTopSwitch.setOnCheckedChangeListener(null);
    }

    private void unbindNoPromptListener() {
        mBinding.singleNoPromt.setOnCheckedChangeListener(null);
    }

    public final void bindListeners() {
        bindNoPromptListener();
        bindTopListener();
    }

    /**
     * Shows the loading dialog and sends the do-not-disturb change for chatId with type 0. On
     * failure it shows the server message and flips the switch back.
     */
    public final void setDnd(boolean isNowOpen) {
        showLoadingDialog("");
        OIM.getInstance().b().v(chatId, 0, isNowOpen, new GroupOperateListener() {
            @Override
            public void onSuccess() {
                hideDialog();
            }

            @Override
            public void onFail(int code, String desc) {
                hideDialog();
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, desc));
                // The listener is detached around the rollback, so the reverting setChecked does
                // not send a second, opposite request.
                unbindNoPromptListener();
                mBinding.singleNoPromt.setChecked(!isNowOpen);
                bindNoPromptListener();
            }
        });
    }

    /**
     * Mirrors setDnd for pinning: loading dialog, request for chatId with type 0, and on failure
     * an error toast plus rollback of the pin switch.
     */
    public final void setChatTop(boolean isNowOpen) {
        showLoadingDialog("");
        OIM.getInstance().b().x(chatId, 0, isNowOpen, new GroupOperateListener() {
            @Override
            public void onSuccess() {
                hideDialog();
            }

            @Override
            public void onFail(int code, String desc) {
                hideDialog();
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, desc));
                // The same detach, revert and rebind order as in setDnd keeps the rollback from
                // calling setChatTop again.
                unbindTopListener();
                mBinding.singleTopSwitch.setChecked(!isNowOpen);
                bindTopListener();
            }
        });
    }
}
