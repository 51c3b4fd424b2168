/*
 * Shows the messages marked as top in one chat, group or one-to-one, and lets the user cancel them
 * or jump to them. start passes chatId, isGroup and groupRole as extras, and initView reads them
 * along with the stored user id. onEvent builds the adapter over the shared msgTopList and calls
 * loadMsgTopList, whose callback classes refill that list. A long press leads through a confirm
 * popup to setMsgTopType, which reloads the list quietly on success. Locating an item looks it up
 * by client sequence and opens its chat at that message.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.HttpExceptionHandler;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.base.view.web.ChatLinkActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatMsgTopAdapter;
import com.obsarex.im.chat.api.GroupMsgTopApi;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.api.SingleMsgTopApi;
import com.obsarex.im.chat.api.SingleMsgTopListSuspensionApi;
import com.obsarex.im.chat.databinding.ActivityChatMsgTopBinding;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgTopActivity extends BaseActivity<ActivityChatMsgTopBinding> {
    /**
     * Filled in place by the list callbacks (clear, then addAll) rather than replaced, so the
     * object handed to the adapter in onEvent stays the one being updated.
     */
    public final List<GroupMsgTopListApi.MsgTopBean> msgTopList = new ArrayList<>();
    public ChatMsgTopAdapter adapter;
    public String userUid;
    public String chatId;
    public boolean isGroup;
    /**
     * Read from the intent with default 0; in group chats only values 1 and 2 make
     * showCancelTopPopup offer the cancel-for-all popup.
     */
    public int groupRole;

    /**
     * Sends topType for one message to the group or single endpoint, chosen by isGroup; the cancel
     * helpers pass 4 or 3. On success the list is reloaded without a loading dialog, but only when
     * msgTopList is not empty. On failure the dialog is hidden and the error goes to
     * HttpExceptionHandler.
     */
    public void setMsgTopType(String smsgId, int topType) {
        showLoadingDialog("");
        if (isGroup) {
            HttpEngine.request(new GroupMsgTopApi().setUserUid(userUid).setChatId(chatId).setSMsgId(smsgId).setTopType(topType), new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<Object> data) {
                    hideDialog();
                    if (msgTopList.isEmpty()) return;
                    refreshMsgTopList(ChatMsgTopActivity.this, false);
                }

                @Override
                public void onFail(Exception e) {
                    hideDialog();
                    HttpExceptionHandler.handle(e);
                }
            });
        } else {
            HttpEngine.request(new SingleMsgTopApi().setUserUid(userUid).setChatId(chatId).setSMsgId(smsgId).setTopType(topType), new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<Object> data) {
                    hideDialog();
                    if (msgTopList.isEmpty()) return;
                    refreshMsgTopList(ChatMsgTopActivity.this, false);
                }

                @Override
                public void onFail(Exception e) {
                    hideDialog();
                    HttpExceptionHandler.handle(e);
                }
            });
        }
    }

    /**
     * In a group, type 2, or type 3 with role 0, gives a plain cancel (sends 4). Type 1, or type 3
     * with role 1 or 2, gives cancel-for-all (sends 3). Any other pair, e.g. type 1 with role 0,
     * shows nothing. In a single chat, 1 or 3 gives cancel-for-all and 2 a plain cancel. topType
     * is unboxed in each comparison, so it must not be null.
     */
    private void showCancelTopPopup(Integer topType, String sMsgId) {
        if (isGroup) {
            if (2 == topType || (3 == topType && groupRole == 0)) {
                CustomRightPrimaryPopup customPopup = new CustomRightPrimaryPopup(this,
                        getString(R.string.cancel), getString(R.string.chat_link_bt_confirm),
                        getString(R.string.chat_message_menu_cancel_top), getString(R.string.group_msg_top_cancel_content));
                new XPopup.Builder(this).asCustom(customPopup).show();
                customPopup.setOnConfirmClickListener(() -> cancelGroupTop(sMsgId));
            } else if (1 == topType || 3 == topType) {
                if (groupRole == 1 || groupRole == 2) {
                    CustomRightPrimaryPopup customPopup = new CustomRightPrimaryPopup(this,
                            getString(R.string.cancel), getString(R.string.chat_link_bt_confirm),
                            getString(R.string.group_msg_top_all_cancel), getString(R.string.group_msg_top_all_cancel_content));
                    new XPopup.Builder(this).asCustom(customPopup).show();
                    customPopup.setOnConfirmClickListener(() -> cancelGroupAllTop(sMsgId));
                }
            }
        } else {
            if (3 == topType || 1 == topType) {
                CustomRightPrimaryPopup customPopup = new CustomRightPrimaryPopup(this,
                        getString(R.string.cancel), getString(R.string.chat_link_bt_confirm),
                        getString(R.string.group_msg_top_all_cancel), getString(R.string.group_msg_top_all_cancel_content));
                new XPopup.Builder(this).asCustom(customPopup).show();
                customPopup.setOnConfirmClickListener(() -> cancelSingleAllTop(sMsgId));
            } else if (2 == topType) {
                CustomRightPrimaryPopup customPopup = new CustomRightPrimaryPopup(this,
                        getString(R.string.cancel), getString(R.string.chat_link_bt_confirm),
                        getString(R.string.chat_message_menu_cancel_top), getString(R.string.group_msg_top_cancel_content));
                new XPopup.Builder(this).asCustom(customPopup).show();
                customPopup.setOnConfirmClickListener(() -> cancelSingleTop(sMsgId));
            }
        }
    }

    /**
     * Plain cancels send type 4 and cancel-for-all sends type 3. The group and single pairs behave
     * alike because setMsgTopType picks the endpoint from isGroup.
     */
    public final void cancelGroupTop(String sMsgId) {
        setMsgTopType(sMsgId, 4);
    }

    public final void cancelGroupAllTop(String sMsgId) {
        setMsgTopType(sMsgId, 3);
    }

    public final void cancelSingleAllTop(String sMsgId) {
        setMsgTopType(sMsgId, 3);
    }

    public final void cancelSingleTop(String sMsgId) {
        setMsgTopType(sMsgId, 4);
    }

    /**
     * Only message type 6 opens the link screen, passing the link and the item's client sequence,
     * and only when the item at position and its message exist.
     */
    public final void openChatLink(int position, int viewId, int msgType, boolean isSelf, String link) {
        GroupMsgTopListApi.MsgTopBean bean = adapter.getTopMessage(position);
        if (bean != null && bean.getMessage() != null && msgType == 6) {
            ChatLinkActivity.start(this, 1, link, bean.getMessage().getClientSeq());
        }
    }

    /**
     * Does nothing when chatId is empty or the item has no message. The loading dialog shown here
     * is hidden in jumpToMessage, which receives the lookup result.
     */
    public final void locateMessage(int position) {
        GroupMsgTopListApi.MsgTopBean bean = adapter.getTopMessage(position);
        if (!TextUtils.isEmpty(chatId) && bean != null && bean.getMessage() != null) {
            showLoadingDialog("");
            OIM.getInstance().getMessageManager().findMessageByClientSeq(chatId, bean.getMessage().getClientSeq(), this::jumpToMessage);
        }
    }

    /**
     * A found message opens the group or single chat screen at that message, chosen by isGroup; a
     * null result shows a not-found toast instead.
     */
    public final void jumpToMessage(MsgBean msgBean) {
        hideDialog();
        if (msgBean != null) {
            if (isGroup) {
                GroupChatActivity.startWithMessage(this, chatId, "", "", OIMMsgBeanConverterUtils.toMessageModel(msgBean));
            } else {
                SingleChatActivity.startWithJump(this, chatId, "", "", OIMMsgBeanConverterUtils.toMessageModel(msgBean));
            }
        } else {
            ToastUtil.show(R.string.group_msg_top_nosearch);
        }
    }

    /**
     * These static accessors let the list callback classes in this package read and refresh the
     * activity's state.
     */
    public static List<GroupMsgTopListApi.MsgTopBean> getMsgTopList(ChatMsgTopActivity activity) {
        return activity.msgTopList;
    }

    public static ChatMsgTopAdapter getAdapter(ChatMsgTopActivity activity) {
        return activity.adapter;
    }

    public static String getChatId(ChatMsgTopActivity activity) {
        return activity.chatId;
    }

    public static void refreshMsgTopList(ChatMsgTopActivity activity, boolean showDialog) {
        activity.loadMsgTopList(showDialog);
    }

    /**
     * Returns without launching for an empty or null chatId; the extra keys must match the ones
     * initView reads back.
     */
    public static void start(Context context, String chatId, boolean isGroup, int groupRole) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent starter = new Intent(context, ChatMsgTopActivity.class);
        starter.putExtra("chatId", chatId);
        starter.putExtra("isGroup", isGroup);
        starter.putExtra("groupRole", groupRole);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.rv);
        setTitle(getString(R.string.chat_base_msg_top));

        chatId = getIntent().getStringExtra("chatId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        groupRole = getIntent().getIntExtra("groupRole", 0);

        // Falls back to an empty user id when no user info is stored, so requests get a non-null
        // value.
        UserInfoApi.UserInfo info = SpManager.getInstance().getUserInfo();
        userUid = info == null ? "" : info.getUserUid();
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);

        // The adapter receives chatId, so chatId must already be read from the intent when this
        // runs.
        adapter = new ChatMsgTopAdapter(msgTopList, chatId);
        adapter.setOnPositioningClickCallback(this::locateMessage);
        adapter.setOnLongClickCallback(this::showItemMenu);
        adapter.setOnMsgActionCallback(this::openChatLink);
        mBinding.rv.setAdapter(adapter);
        loadMsgTopList(true);
    }

    /**
     * Returns early when top messages are disabled for this chat kind. Because && binds tighter
     * than ||, the test is (group and group flag off) or (single and single flag off).
     */
    public final void showItemMenu(int viewId, View view, int position) {
        if ((this.isGroup && !SpManager.groupMsgTopEnabled ||
                 !this.isGroup && !SpManager.singleMsgTopEnabled))
            return;
        GroupMsgTopListApi.MsgTopBean bean = adapter.getTopMessage(position);
        if (bean != null && bean.getMessage() != null) {
            showCancelTopPopup(bean.getTopType(), bean.getMessage().getsMsgId());
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Group chats use the group list endpoint, single chats the suspension list endpoint with type
     * 1. showLoading is passed to the callback so it hides the dialog only if one was shown here.
     */
    public final void loadMsgTopList(boolean showLoading) {
        if (showLoading) showLoadingDialog("");
        if (isGroup) {
            HttpEngine.request(new GroupMsgTopListApi().setUserUid(userUid).setChatId(chatId), new GroupMsgTopListCallback(this, new HttpListener<>(), showLoading));
        } else {
            HttpEngine.request(new SingleMsgTopListSuspensionApi().setUserUid(userUid).setChatId(chatId).setType(1), new SingleMsgTopListCallback(this, new HttpListener<>(), showLoading));
        }
    }
}
