/*
 * Runs a chat screen around messageList, which is the backing list of ChatListExtAdapter and the
 * one place rows are added, replaced or removed, with the UI-side changes posted to the main
 * thread. initView reads the intent, builds the adapter and layout, and registers the send,
 * receive, history, read-status and connection listeners with the OIM message manager. onEvent
 * then wires the bottom bar, row clicks, the long-press menu and the header buttons; it uses
 * chatAdapter, which initView creates, so initView must run first. Outgoing messages get
 * fillMessageDefaults and go to the manager, and the send listener turns each resulting MsgBean
 * back into a model that onMessageReceivedUi upserts. Rows shown to the user queue read ids in
 * unreadIds, which refreshHandler reports every two seconds and onDestroy reports once more.
 * Subclasses supply role, history loading, pinning, calls and their own message kinds through the
 * abstract methods.
 */
package com.app.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.activity.NetworkDetectionActivity;
import com.obsarex.base.audio.VoicePlayListener;
import com.obsarex.base.audio.VoicePlayer;
import com.obsarex.base.helper.TextFilter;
import com.obsarex.base.http.HttpExceptionHandler;
import com.obsarex.base.http.api.CollectAddApi;
import com.obsarex.base.http.api.GetUserAuthorityApi;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.message.AttachUploadManager;
import com.obsarex.base.message.MessageTranslateManage;
import com.obsarex.base.message.listener.MessageTranslateStatusListener;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.base.utils.DimenUtils;
import com.obsarex.base.utils.GsonUtils;
import com.obsarex.base.utils.IntentUtil;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.MessageMediaUtil;
import com.obsarex.base.utils.NotificationManager;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.TipsPopup;
import com.obsarex.base.view.custom.CustomRightPrimaryPopup;
import com.obsarex.base.view.custom.xdivider.builder.XLinearBuilder;
import com.obsarex.base.view.web.ChatLinkActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ChatLinkRvAdapter;
import com.obsarex.im.chat.adapter.ChatListExtAdapter;
import com.obsarex.im.chat.adapter.ChatSuspensionMsgTopAdapter;
import com.obsarex.im.chat.adapter.MsgTopIndicatorAdapter;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter;
import com.obsarex.im.chat.api.ChatLinkDeleteApi;
import com.obsarex.im.chat.api.ChatLinkGetListApi;
import com.obsarex.im.chat.api.GroupMsgTopCheckApi;
import com.obsarex.im.chat.api.GroupMsgTopListApi;
import com.obsarex.im.chat.api.ScheduleGetInfoApi;
import com.obsarex.im.chat.api.ScheduleSetInfoApi;
import com.obsarex.im.chat.api.SingleMsgTopCheckApi;
import com.obsarex.im.chat.api.StickersCollectAddApi;
import com.obsarex.im.chat.bean.DefaultTranslateConfigBean;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.databinding.ActivityBaseChatBinding;
import com.obsarex.im.chat.pop.ChatLinkModifyPopup;
import com.obsarex.im.chat.pop.ChatLinksSettingPopup;
import com.obsarex.im.chat.pop.FileReUploadPop;
import com.obsarex.im.chat.pop.ForwardHasNotSupportTipsPopup;
import com.obsarex.im.chat.pop.MessageAtPickerPopup;
import com.obsarex.im.chat.pop.MessageDeleteConfirmPopup;
import com.obsarex.im.chat.pop.MessageMenuPopUp;
import com.obsarex.im.chat.pop.MessageResendConfirmPopup;
import com.obsarex.im.chat.pop.MessageStickersSearchPopup;
import com.obsarex.im.chat.pop.MessageTopPopup;
import com.obsarex.im.chat.pop.MessageWithdrawConfirmPopup;
import com.obsarex.im.chat.utils.ChatListDiffCallBack;
import com.obsarex.im.chat.utils.EmojiManage;
import com.obsarex.im.chat.utils.GameEmojiUtil;
import com.obsarex.im.chat.utils.KeyBoardUtils;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageMenu;
import com.obsarex.im.chat.view.ChatBottomBar;
import com.obsarex.im.chat.view.CustomLinearLayoutManager;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.db.DbManager;
import com.obsarex.jimsdk.db.entity.MessageTempEntity;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.builder.MessageModelBuilder;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgRecallContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.obsarex.jimsdk.model.BootInfo;
import com.obsarex.jimsdk.utils.BusinessCodeManager;
import com.obsarex.mediapick.PicturePreviewUtil;
import com.obsarex.mediapick.PictureSelectorUtil;
import com.obsarex.mediapick.PreviewModel;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.ReadStatusChangedListener;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.listener.SimpleConnectListener;
import com.owen.im.internal.model.message.GameStickersMsgContent;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.tool.TimeUtils;
import com.owen.im.utils.MMKVUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单聊  群聊基类
 */
public abstract class BaseChatActivity extends BaseActivity<ActivityBaseChatBinding> {
    /**
     * Pinned-message rows shown in rvChatMsgTop, created in initTopMessageBar. jumpToTopMessage
     * reads its items by position, and onTopUpClick and updateChatTopVisibility use its item
     * count.
     */
    public ChatSuspensionMsgTopAdapter topAdapter;
    /**
     * Tracks the current page of the pinned bar: the snap scroll listener writes it with
     * setCurrent when a swipe settles, and onTopUpClick reads getCurrent to step back one page.
     */
    public MsgTopIndicatorAdapter topIndicatorAdapter;
    /**
     * Message the next text send will quote. showQuotePreview sets it, sendTextMessage copies its
     * sMsgId into the new message, and the bottom bar's onQuoteCleared callback resets it to null.
     */
    public MessageModel quotedMessage;
    /**
     * Blocking tip popup. showTipsPopup reuses it when it exists and only changes its text;
     * dismissTips dismisses it and sets it to null so the next call builds a new one.
     */
    public TipsPopup tipsPopup;
    /**
     * Non-null only while the link settings popup is open: showLinkSettingPopup creates it and its
     * onDismiss callback nulls it, so refreshLinkPopup and removeLinkFromPopup can update an open
     * popup in place.
     */
    public ChatLinksSettingPopup linksSettingPopup;

    /**
     * 当前聊天对象id
     */
    public String chatId;

    /**
     * 聊天对象名称
     */
    public String chatName;

    /**
     * 头像
     */
    public String chatAvatar;

    /**
     * 当前用户信息
     */
    public UserInfoApi.UserInfo userInfo;

    /**
     * Uid of the signed-in user, copied from userInfo in initView; an empty string when no user
     * info is stored. It is sent with every translation, schedule, link, sticker and collect
     * request.
     */
    public String userUid;
    /**
     * True while the screen was opened to jump to jumpMessage. While set, each history page
     * schedules onJumpReady, and onScrollBottomClick clears and reloads the list instead of
     * scrolling.
     */
    public boolean comeInWithPosition;
    /**
     * Target of a jump, read from the "jumpMessageModel" extra only when "isComeInWithPosition" is
     * true, both in initView and onNewIntent.
     */
    public MessageModel jumpMessage;
    /**
     * Layout manager of rvMsgData; updateMessageList, the scroll listener and onMultipleClick read
     * visible positions from it, so it must be set before any of them run.
     */
    public CustomLinearLayoutManager layoutManager;
    /**
     * Adapter built on messageList in initView. Index-based removals on messageList are followed
     * by notify calls at the same index, so the adapter's positions must match the list's order.
     */
    public ChatListExtAdapter chatAdapter;
    /**
     * Adapter of the link bar, built on chatLinks in initLinkRecycler; every change to chatLinks
     * is followed by notifyDataSetChanged on it.
     */
    public ChatLinkRvAdapter chatLinkAdapter;
    /**
     * Builder for the long-press menu, set up once in initView with no shadow, rounded corners and
     * a small vertical offset; each long press reuses it with a new anchor view.
     */
    public XPopup.Builder popupBuilder;
    /**
     * Send-side translation config for this chat. isTranslateEnabled reads it, translateBeforeSend
     * receives it, and it is reloaded on resume, on an "updateChatSendTranslateConfig" event for
     * this chat, and when closeSendTranslate turns sending off.
     */
    public TranslateEntity translateEntity;
    /**
     * Receive-side translation config for this chat, loaded once in initView.
     */
    public TranslateEntity defaultTranslateEntity;
    /**
     * True when timed deletion is on (a day count other than 0), as set by loadScheduleInfo or a
     * successful setScheduleDeleteDays. While true, the schedule menu adds a fourth entry that
     * turns it off.
     */
    public boolean scheduleDeleteOn;

    /**
     * 是否群聊
     */
    public boolean isGroup = false;

    /**
     * True while the last row is visible; the scroll listener keeps it current. New and translated
     * messages scroll the list to the bottom only while it holds, so reading older messages is not
     * interrupted.
     */
    public boolean autoScrollEnabled = true;
    /**
     * Backing list of chatAdapter. It is a copy-on-write list because the listener callbacks read
     * it while the UI thread changes it; updateMessageList also locks on it while it copies or
     * swaps the contents.
     */
    public final List<MessageModel> messageList = new CopyOnWriteArrayList<>();
    /**
     * Count reported by history callback c; only positive values replace it. loadMessages passes
     * it back to the manager with the current list size on every page request.
     */
    public int historyCount = 0;
    /**
     * Gates the link bar: its view and adapter in initView, the link fetch in onEvent and
     * refreshChatConfig, and the pin check and menu entries on long press.
     */
    public boolean linkFeatureEnabled = true;
    /**
     * Items of the link bar: addLinkVO at index 0, linkSettingVO at index 1 while shown, then
     * fetched links. The two fixed items have no link, which is how loadChatLinks removes only the
     * fetched ones.
     */
    public final List<ChatLinkRvAdapter.ChatLinkVO> chatLinks = new CopyOnWriteArrayList<>();
    /**
     * Fixed bar entries of type 1 (add) and type 2 (settings), carrying no link; onChatLinkClick
     * ignores both types.
     */
    public ChatLinkRvAdapter.ChatLinkVO addLinkVO = new ChatLinkRvAdapter.ChatLinkVO(1);
    public ChatLinkRvAdapter.ChatLinkVO linkSettingVO = new ChatLinkRvAdapter.ChatLinkVO(2);
    /**
     * Visible window height from the first layout pass, used as the height without keyboard.
     * Example: 2200 at start and 1400 with the keyboard up gives keyboardHeight 800.
     */
    public int lastWindowHeight = 0;
    /**
     * Last measured keyboard height, passed to MessageMenuPopUp so the long-press menu can place
     * itself above the keyboard.
     */
    public int keyboardHeight = 0;
    /**
     * Visible window height from the previous layout pass; a rise back to the base height compared
     * with it signals that the keyboard closed.
     */
    public int lastVisibleHeight = 0;
    /**
     * Whether saveUnreadIds empties unreadIds after reporting. The connect listener sets it false
     * while connecting or after an error, so the same ids are reported again on the next tick, and
     * true once connected.
     */
    public boolean clearUnreadOnSave = true;
    /**
     * Read ids queued since the last report: getHaveReadSMsgId of shown received messages and the
     * sMsgId of played voice messages. saveUnreadIds copies and clears it while holding its lock.
     */
    public final List<String> unreadIds = new ArrayList<>();
    /**
     * Copy of unreadIds taken under the lock and serialized to JSON for the report, so unreadIds
     * can be cleared and refilled while the report is built.
     */
    public final List<String> unreadSnapshot = new ArrayList<>();

    // 定时上报已读消息
    public final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            saveUnreadIds();
            // Each run schedules the next one, so once initView sends the first message the report
            // repeats every 2000 ms until onDestroy removes all pending messages.
            BaseChatActivity.this.refreshHandler.sendEmptyMessageDelayed(0, 2000L);
        }
    };

    /**
     * 消息转发
     */
    public final ActivityResultLauncher<Intent> forwardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onForwardResult
    );

    /**
     * 打开文件筛选
     */
    public final ActivityResultLauncher<Intent> fileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onFileSelectResult
    );

    /**
     * Added to the decor view's tree observer in initView; every global layout pass measures the
     * visible frame in onKeyboardLayoutChanged.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> onKeyboardLayoutChanged();

    /**
     * Registered with the message manager for chatId in initView. Each callback converts the
     * MsgBean to a MessageModel, adds activity score fields when the subclass supports them, and
     * upserts the row through onMessageReceivedUi.
     */
    public SendMessageListener sendListener = new SendMessageListener() {
        @Override
        public void b(MsgBean bean, PreprocessingCallback callback) {
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(bean);
            fillActivityScore(messageModel);
            // The row is upserted before the upload and translation steps receive the
            // PreprocessingCallback, and both steps get the same model and callback, upload first.
            onMessageReceivedUi(messageModel);
            AttachUploadManager.getInstance().uploadBeforeSend(messageModel, callback);
            MessageTranslateManage.getInstance().translateBeforeSend(userUid, messageModel, translateEntity, callback);
        }

        @Override
        public void c(MsgBean bean) {
            // A null bean, or a bean that converts to null, is dropped before the temp row is
            // written, so nothing reaches the table or the list.
            if (bean == null) {
                return;
            }
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(bean);
            if (messageModel == null) {
                return;
            }
            // Before the message is shown, a temp row keyed by chatId and clientSeq is added
            // through insert.
            DbManager.getInstance().getMessageTempDao().insert(new MessageTempEntity(messageModel.getChatId(), messageModel.getClientSeq()));
            fillActivityScore(messageModel);
            onMessageReceivedUi(messageModel);
        }

        @Override
        public void a(MsgBean bean, Throwable e) {
            // The throwable is not read; the converted model is upserted with whatever status the
            // bean carries.
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(bean);
            fillActivityScore(messageModel);
            onMessageReceivedUi(messageModel);
        }
    };

    /**
     * Registered with the manager for chatId in initView. Beans whose targetId differs from chatId
     * are ignored; matching ones are converted and passed to onChatMessageReceived on the UI
     * thread.
     */
    public MessageReceiveListener receiveListener = new MessageReceiveListener() {
        @Override
        public void a(MsgBean bean, String targetId) {
            if (targetId.equals(chatId)) {
                runOnUiThread(() -> dispatchReceived(bean));
            }
        }

        public final void dispatchReceived(MsgBean bean) {
            MessageModel messageModel = OIMMsgBeanConverterUtils.toMessageModel(bean);
            onChatMessageReceived(messageModel);
        }
    };

    /**
     * Added in initView and handed back to the manager in onDestroy. Status 0 shows the connecting
     * text, 1 the encrypted-chat text, 2 the error text; an error report through a() also shows
     * the error text.
     */
    public final SimpleConnectListener connectListener = new SimpleConnectListener() {
        @Override
        public void b(int status) {
            // The tip becomes visible for every status; a status other than 0, 1 or 2 keeps the
            // previous text.
            mBinding.tvTips.setVisibility(View.VISIBLE);
            if (status == 0) {
                // While not connected, clearUnreadOnSave stays false so read ids gathered by
                // saveUnreadIds remain queued for a later report.
                clearUnreadOnSave = false;
                mBinding.tvTips.setText(StringUtils.getString(R.string.connect_connecting));
            } else if (status == 1) {
                clearUnreadOnSave = true;
                mBinding.tvTips.setText(StringUtils.getString(R.string.chat_encrypted));
                // On status 1 subclasses get the onChatLinkChanged hook, and the manager's T is
                // called with chatId and isGroup.
                onChatLinkChanged();
                MessageManager manager = OIM.getInstance().getMessageManager();
                manager.T(chatId, isGroup);
            } else if (status == 2) {
                clearUnreadOnSave = false;
                mBinding.tvTips.setText(StringUtils.getString(R.string.connect_error));
            }
        }

        @Override
        public void a(int code, String message) {
            // Any connection error stops clearing unread ids after a report and shows the error
            // text; the tip's visibility is not changed here.
            clearUnreadOnSave = false;
            mBinding.tvTips.setText(StringUtils.getString(R.string.connect_error));
        }
    };

    /**
     * Set with L0 in initView and replaced with null in onDestroy. Events with an empty targetId,
     * or arriving before chatId is set, are dropped; others update receipts on the UI thread.
     */
    public ReadStatusChangedListener readStatusListener = new ReadStatusChangedListener() {
        @Override
        public void a(String targetId, String fromId, int type, long startTime, long endTime) {
            if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(chatId)) {
                runOnUiThread(() -> applyReadStatus(targetId, startTime, endTime));
            }
        }

        public final void applyReadStatus(String targetId, long startTime, long endTime) {
            // Receipts are updated for targetId over the startTime to endTime window; fromId and
            // type are not used.
            chatAdapter.updateSendReceipt(targetId, startTime, endTime);
        }
    };

    /**
     * Registered with OIMCenter for chatId in initView. Callback a merges a page of history at the
     * head of messageList, b shows the loading view only while nothing is shown, and c replaces
     * the whole list through a diff.
     */
    public HistoryMessageCallback historyListener = new HistoryMessageCallback() {
        // Runs 800 ms after a page arrives while comeInWithPosition is set: asks the subclass to
        // load history in jump mode, then clears the flag so later pages do not repeat the jump.
        public final void onJumpReady() {
            loadHistoryMessages(true);
            comeInWithPosition = false;
        }

        @Override
        public void a(List<MsgBean> list, boolean isRefresh) {
            // The refresh spinner and loading view close first, so even an empty result leaves the
            // list visible.
            mBinding.srlMsg.finishRefresh();
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.srlMsg.setVisibility(View.VISIBLE);
            List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(list);
            // An empty refresh result clears the adapter and returns, so neither a scroll nor a
            // jump follows.
            if (isRefresh && list.isEmpty()) {
                chatAdapter.clear();
                return;
            }
            // Models already in messageList are removed from the page (contains uses
            // MessageModel.equals); for example 20 fetched with 5 already shown leaves 15 to
            // insert.
            Iterator<MessageModel> iterator = messageModels.iterator();
            while (iterator.hasNext()) {
                MessageModel messageModel = iterator.next();
                if (messageList.contains(messageModel)) {
                    iterator.remove();
                }
            }
            // New rows go to index 0, ahead of the rows already shown, and the adapter is told
            // about exactly that range.
            messageList.addAll(0, messageModels);
            chatAdapter.notifyItemRangeInserted(0, messageModels.size());
            if (isRefresh) {
                scrollToBottom();
            } else {
                // On a load-more the rows pushed down are rebound: 15 inserted into 45 rows gives
                // count 30 starting at position 15. A refresh scrolls to the bottom instead.
                int count = chatAdapter.getItemCount() - messageModels.size();
                if (count > 0) {
                    chatAdapter.notifyItemRangeChanged(messageModels.size(), count);
                }
            }
            if (comeInWithPosition) {
                mBinding.rvMsgData.postDelayed(() -> onJumpReady(), 800L);
            }
        }

        @Override
        public void b() {
            // The loading view replaces the list only when the adapter is empty; with rows shown
            // they stay on screen while loading.
            if (chatAdapter.getItemCount() == 0) {
                mBinding.loadingView.setVisibility(View.VISIBLE);
                mBinding.srlMsg.setVisibility(View.GONE);
            }
        }

        @Override
        public void c(List<MsgBean> list, int count) {
            // A count of 0 or less keeps the previous historyCount, which loadMessages sends with
            // the next page request.
            if (count > 0) {
                historyCount = count;
            }
            mBinding.loadingView.setVisibility(View.GONE);
            mBinding.srlMsg.setVisibility(View.VISIBLE);
            List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(list);
            // updateMessageList swaps messageList for this list, so rows missing from it disappear
            // from the screen.
            updateMessageList(messageModels);
        }
    };

    /**
     * Main-thread handler created on the first game sticker update; onDestroy removes its
     * callbacks and nulls it, so a pending 3100 ms update does not run after destroy.
     */
    public Handler delayHandler = null;

    /**
     * Given to the adapter in onEvent; each call schedules the game sticker's final state for 3100
     * ms later.
     */
    public final ChatListExtAdapter.OnGameMsgListener gameMsgListener =
            (messageId, messageModel) -> scheduleGameStickerUpdate(messageId, messageModel);

    /**
     * Main-thread handler for the delayed earpiece playback of menu action 308, created on first
     * use and emptied and nulled in onDestroy.
     */
    public Handler earHandler = null;

    /**
     * Added in initView and removed in onDestroy. Send-side changes replace the row. Failure codes
     * map CODE_NOT_BOUND to the bind hint, CODE_INSUFFICIENT to closing both directions, and other
     * codes to the business message text.
     */
    public final MessageTranslateStatusListener translateListener = new MessageTranslateStatusListener() {
        @Override
        public void onStatusChanged(MessageModel messageModel) {
            updateMessageInList(messageModel);
        }

        @Override
        public void onSendTranslateFailed(MessageModel messageModel, int code, String message) {
            updateMessageInList(messageModel);
            if (code == MessageTranslateManage.CODE_NOT_BOUND) {
                ToastUtil.show(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (code == MessageTranslateManage.CODE_INSUFFICIENT) {
                onTranslateInsufficient(true);
            } else {
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code));
            }
        }

        @Override
        public void onReceiveTranslateFailed(MessageModel messageModel, int status, int code, String message) {
            // A receive failure passes progress value 4 with the given status to
            // updateTranslateProgress instead of replacing the model.
            updateTranslateProgress(messageModel, status, 4);
            if (code == MessageTranslateManage.CODE_NOT_BOUND) {
                ToastUtil.show(getResources().getString(R.string.chat_translate_no_bind_tips));
            } else if (code == MessageTranslateManage.CODE_INSUFFICIENT) {
                onTranslateInsufficient(false);
            } else {
                // The receive path passes the server message to getMessage along with the code;
                // the send path passes the code alone.
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, message));
            }
        }

        @Override
        public void onTranslateProgress(MessageModel messageModel, int status, int progress) {
            updateTranslateProgress(messageModel, status, progress);
        }
    };

    public CustomRightPrimaryPopup confirmPopup = null;

    // 多选时勾选的消息，以 clientSeq 为键
    public final ArrayMap<String, MessageModel> checkedMessages = new ArrayMap<>();

    /**
     * Opens ContactsSelectActivity with action 274 and the message's clientSeq as "msgFp". It uses
     * startActivity, so unlike forwarding no result returns to this screen.
     */
    public final void shareMessageToContact(MessageModel messageModel) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 274);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", messageModel.getClientSeq());
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    /**
     * 是否支持活动积分，及活动积分、每日积分
     */
    public Pair<Boolean, Pair<Long, Long>> getActivityScoreInfo() {
        // The base returns (false, null). Callers read second only when first is true, so an
        // override that returns true must also supply both scores.
        return new Pair<>(Boolean.FALSE, null);
    }

    /**
     * Handles a message from the receive listener. A set sender uid that differs from chatId drops
     * it. Recall, delete and two system display types edit the list instead of adding a row;
     * subclass-claimed types are skipped; everything else is upserted and may be auto-translated.
     */
    public void onChatMessageReceived(MessageModel messageModel) {
        if (messageModel != null && !TextUtils.isEmpty(messageModel.getFromUid()) && !messageModel.getFromUid().equals(chatId)) {
            return;
        }
        if (messageModel == null) {
            return;
        }
        int messageType = messageModel.getMessageType();
        // Type 8 with recall content removes the recalled message. The recall notice itself is
        // appended only when isShowNotice() is true.
        if (messageType == MessageModel.TYPE_RECALL) {
            MsgBaseContent msgBaseContent = messageModel.getMessageTypeBaseModel();
            if (msgBaseContent instanceof MsgRecallContent) {
                MsgRecallContent recallMsgContent = (MsgRecallContent) msgBaseContent;
                removeRecalledMessage(recallMsgContent.getRecallSMsgId());
                if (!recallMsgContent.isShowNotice()) {
                    return;
                }
                appendMessage(messageModel);
            }
            return;
        }
        // A delete message removes the row whose sMsgId equals the delete message's own sMsgId and
        // adds no row itself.
        if (messageType == MessageModel.TYPE_DELETE) {
            removeRecalledMessage(messageModel.getsMsgId());
            return;
        }
        // System display type 4 reloads the first page instead of adding a row.
        if (messageModel.getMessageType() == MessageModel.TYPE_SYSTEM && messageModel.getDisplayType() == 4) {
            loadMessages(true, null);
            return;
        }
        // Display type 2321 carries a day count: "0" does nothing; for "7" the range is 604800000
        // ms and rows older than msgTime minus that are removed. Parsing errors are caught and
        // printed, and the message is never shown.
        if (messageModel.getMessageType() == MessageModel.TYPE_SYSTEM && messageModel.getDisplayType() == 2321) {
            try {
                MsgBaseContent msgBaseContent = messageModel.getMessageTypeBaseModel();
                if (msgBaseContent instanceof MsgSystemContent) {
                    MsgSystemContent msgSystemContent = (MsgSystemContent) msgBaseContent;
                    if (!msgSystemContent.getContent().equals("0")) {
                        long msgTime = messageModel.getMsgTime();
                        // 天数换算为毫秒
                        long range = Long.parseLong(msgSystemContent.getContent()) * 86400000L;
                        deleteMessagesInRange(msgTime - range, range);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Types the subclass claims through isSpecialMessage are neither shown nor translated
        // here.
        if (isSpecialMessage(messageModel)) {
            return;
        }
        onMessageReceivedUi(messageModel);
        // With the chat's receive translation on, a received text is translated as if Translate
        // had been tapped; auto keeps a failure quiet.
        TranslateEntity receiveEntity = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
        if (!messageModel.isMeSend() && receiveEntity != null && receiveEntity.isOpenTranslate() && SpManager.translateEnabled) {
            MessageTranslateManage.getInstance().translateReceived(userUid, chatId, messageModel, true, false);
        }
    }

    /**
     * Sets up the pinned-message bar: snap paging on the bar and on its indicator, taps jump to
     * the pinned message, and a settled swipe moves the indicator to the snapped page.
     */
    public final void initTopMessageBar() {
        new PagerSnapHelper().attachToRecyclerView(mBinding.rvChatMsgTopIndicator);
        topAdapter = new ChatSuspensionMsgTopAdapter(R.layout.item_chat_suspension_msg_top);
        //滚动
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mBinding.rvChatMsgTop);
        // This local layoutManager shadows the field; findSnapView and getPosition in the listener
        // must use this one, since it belongs to rvChatMsgTop.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        topAdapter.setOnItemClickListener((adapter, view, position) -> onTopItemClick(adapter, view, position));
        mBinding.rvChatMsgTop.setLayoutManager(layoutManager);
        mBinding.rvChatMsgTop.setAdapter(topAdapter);
        mBinding.rvChatMsgTop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled, so the indicator moves once per settled swipe
                // rather than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && topAdapter != null) {
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        int position = layoutManager.getPosition(snapView);
                        if (position != -1) {
                            mBinding.rvChatMsgTopIndicator.smoothScrollToPosition(position);
                            topIndicatorAdapter.setCurrent(position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Retries a failed file through the same type dispatch that the resend popup uses.
     */
    public final void onReUploadConfirm(MessageModel messageModel) {
        dispatchSendMessage(messageModel);
    }

    /**
     * Casts the content to a sticker without checking, so it is reached only from the sticker menu
     * action 307.
     */
    public final void openStickersPackage(MessageModel messageModel) {
        MsgStickersContent msgStickersContent = (MsgStickersContent) messageModel.getMessageTypeBaseModel();
        StickersPackageActivity.startWithStickersId(this, chatId, msgStickersContent.getStickerId());
    }

    /**
     * A null pick is ignored; otherwise the picked uid and display name go to the bottom bar to
     * become a mention after the typed "@".
     */
    public void onAtPicked(MessageAtPickerPopup.AtPickerVO atInfo) {
        if (atInfo == null) {
            return;
        }
        mBinding.chatBottomBar.insertMentionAfterAt(atInfo.getUid(), atInfo.getShowName(), false);
    }

    /**
     * Called with the adapter's selection count; each of the three button labels is a template
     * formatted with that count, so 3 selected shows 3 on all of them.
     */
    public final void updateMultiSelectButtons(int count) {
        mBinding.mergeForwardTv
                .setText(StringUtils.getString(R.string.chat_message_multi_operation_merge_forward_template, count));
        mBinding.singleForwardTv
                .setText(StringUtils.getString(R.string.chat_message_multi_operation_single_forward_template, count));
        mBinding.deleteTv
                .setText(StringUtils.getString(R.string.chat_message_multi_operation_delete_template, count));
    }

    /**
     * Drops null models, models with neither sMsgId nor clientSeq, and models of another chat; an
     * empty chatId on either side lets the model through. The upsert itself is posted to the UI
     * thread.
     */
    public synchronized void updateMessageOnUi(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        if (messageModel.getsMsgId() == null && TextUtils.isEmpty(messageModel.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId()) && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> applyMessageUpdate(messageModel));
    }

    /**
     * Asks the server whether the user may use typeCode, such as "UPFILE" or "UPIMAGEVIDEOFILE",
     * and runs action with null only on a true answer. Without user info the uid sent is empty.
     * Request errors use the callback's default failure handling.
     */
    public final void checkUserAuthority(Utils.Func1 action, String typeCode) {
        GetUserAuthorityApi getUserAuthorityApi = new GetUserAuthorityApi();
        HttpEngine.request(this, getUserAuthorityApi.setUserUid(userInfo == null ? "" : userInfo.getUserUid()).setTypeCode(typeCode),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                // action runs only when the server answers true. A null or false answer shows the
                // failure toast.
                if (result.getData() != null && result.getData().booleanValue()) {
                    // A null or false answer shows the failure toast, and action never runs.
                    action.call(null);
                } else {
                    ToastUtil.show(R.string.get_user_authority_fail);
                }
            }
        });
    }

    /**
     * Fills chat defaults, converts to a MsgBean and passes it to the manager's z0. Media, files,
     * voice and text with send translation on go this way; sendMessageToServer passes to A0
     * instead.
     */
    public final void sendMessage(MessageModel messageModel) {
        fillMessageDefaults(messageModel);
        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        OIM.getInstance().getMessageManager().z0(msgBean);
    }

    /**
     * 多选删除
     */
    public final void onMultiDeleteClick(View view) {
        // Multi-select delete passes the adapter's selection with a null message; the forAll
        // branches of showDeleteConfirm and onDeleteConfirmed never read that message.
        showDeleteConfirm(true, null, chatAdapter.getSelectedMessages());
    }

    public final void deleteChatLink(ChatLinkRvAdapter.ChatLinkVO item) {
        deleteChatLinkRemote(item);
    }

    /**
     * Forwards only messages that pass isSelectable. If any selected message fails the test, a tip
     * popup appears and confirming forwards the rest; for example 5 selected with one failed send
     * forwards 4 after confirmation.
     */
    public final void forwardSelected(boolean mergeForward) {
        ArrayList<String> selectedMessages = new ArrayList<>();
        for (MessageModel messageModel : chatAdapter.getSelectedMessages()) {
            if (isSelectable(messageModel)) {
                selectedMessages.add(messageModel.getClientSeq());
            }
        }
        if (selectedMessages.size() != chatAdapter.getSelectedMessages().size()) {
            ForwardHasNotSupportTipsPopup popup = new ForwardHasNotSupportTipsPopup(this);
            new XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show();
            popup.setOnConfirmClickListener(() -> forwardSelectedMessages(selectedMessages, mergeForward));
            return;
        }
        openContactSelectorForForward(selectedMessages, mergeForward);
    }

    /**
     * 重新翻译
     */
    public void retranslateMessage(MessageModel messageModel) {
        // Starts no request itself: translate status 0 counts as not translated in isTranslated,
        // and the row is redrawn in that state.
        messageModel.setTranslateStatus(0);
        refreshMessageItem(messageModel);
    }

    /**
     * Picks the pin dialog from the server's topType and the chat kind, then maps the confirm to a
     * setMessageTopType value. Group: type 2, or type 3 for a non-manager, offers cancel for self
     * (4); types 1 or 3 for a manager offer cancel for all (3); any other case offers pinning (1
     * all, 2 self). Single chat: types 1 and 3 cancel for all, 2 cancels for self, others pin.
     * topType must be non-null.
     */
    public final void showTopMenu(Integer topType, String msgId) {
        if (isGroup) {
            if (2 != topType.intValue() && (3 != topType.intValue() || isManager())) {
                if (1 != topType.intValue() && 3 != topType.intValue() || !isManager()) {
                    MessageTopPopup popup = new MessageTopPopup(this, true, getGroupMemberRole());
                    new XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show();
                    popup.setOnConfirmClickListener(forAll -> setTopByScope(msgId, forAll));
                } else {
                    CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                            getString(R.string.chat_link_bt_confirm), getString(R.string.group_msg_top_all_cancel),
                            getString(R.string.group_msg_top_all_cancel_content));
                    new XPopup.Builder(this).asCustom(popup).show();
                    popup.setOnConfirmClickListener(() -> cancelGroupTopAll(msgId));
                }
            } else {
                CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                        getString(R.string.chat_link_bt_confirm), getString(R.string.chat_message_menu_cancel_top),
                        getString(R.string.group_msg_top_cancel_content));
                new XPopup.Builder(this).asCustom(popup).show();
                popup.setOnConfirmClickListener(() -> cancelTopForSelf(msgId));
            }
        } else if (3 != topType.intValue() && 1 != topType.intValue()) {
            if (2 == topType.intValue()) {
                CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                        getString(R.string.chat_link_bt_confirm), getString(R.string.chat_message_menu_cancel_top),
                        getString(R.string.group_msg_top_cancel_content));
                new XPopup.Builder(this).asCustom(popup).show();
                popup.setOnConfirmClickListener(() -> removeTopForSelf(msgId));
            } else {
                MessageTopPopup popup = new MessageTopPopup(this, false, 2);
                new XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show();
                popup.setOnConfirmClickListener(forAll -> setTopByChoice(msgId, forAll));
            }
        } else {
            CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this, getString(R.string.cancel),
                    getString(R.string.chat_link_bt_confirm), getString(R.string.group_msg_top_all_cancel),
                    getString(R.string.group_msg_top_all_cancel_content));
            new XPopup.Builder(this).asCustom(popup).show();
            popup.setOnConfirmClickListener(() -> cancelTopForAll(msgId));
        }
    }

    /**
     * 翻译
     */
    public void translateMessage(MessageModel messageModel) {
        // A text that already holds a translation but is not marked translated is set to translate
        // status 2 and redrawn, with no request. Otherwise a receive config is needed before a
        // manual receive translation starts.
        if (isTranslatableText(messageModel) && !isTranslated(messageModel)) {
            messageModel.setTranslateStatus(2);
        } else {
            TranslateEntity translateConfig = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
            if (translateConfig == null) {
                // With no receive config for this chat, the stored default under
                // "TranslateDefaultConfig_" plus the uid is used; when none is stored, a hint
                // shows and the settings screen opens instead.
                String defaultTranslateConfig = MMKVUtil.a().getString("TranslateDefaultConfig_" + userUid, "");
                if (TextUtils.isEmpty(defaultTranslateConfig)) {
                    ToastUtil.show(getString(R.string.chat_translate_setting_tips2));
                    TranslateSettingActivity.start(this, chatId);
                    return;
                }
                // The default's receive channel and target language become name and code pairs,
                // saved as this chat's receive config; translateConfig stays null, so the
                // language-name check below is skipped.
                DefaultTranslateConfigBean bean = new Gson().fromJson(defaultTranslateConfig, DefaultTranslateConfigBean.class);
                TranslateModifyRvAdapter.ModifyVO channel = new TranslateModifyRvAdapter.ModifyVO();
                channel.setName(bean.getReceiveChannelName());
                channel.setCode(bean.getReceiveChannel());
                TranslateModifyRvAdapter.ModifyVO language = new TranslateModifyRvAdapter.ModifyVO();
                language.setName(bean.getReceiveTargetLangName());
                language.setCode(bean.getReceiveTargetLang());
                saveDefaultTranslateConfig(channel, language);
            }
            // A config whose language name is empty is incomplete, so the settings screen opens
            // and no translation starts.
            if (translateConfig != null && TextUtils.isEmpty(translateConfig.getTranslateLanguageName())) {
                ToastUtil.show(getString(R.string.chat_translate_setting_tips1_1));
                TranslateSettingActivity.start(this, chatId);
                return;
            }
            MessageTranslateManage.getInstance().translateReceived(userUid, chatId, messageModel, false, false);
        }
        refreshMessageItem(messageModel);
    }

    /**
     * 发送图片视频文件
     */
    public final void sendPreparedMessage(MessageModel messageModel) {
        // Removes the old row by clientSeq, stamps the current time and status 1, then picks the
        // path. Upload status other than 1 and translate status other than 2 go through
        // sendMessage; anything else goes through sendDirect. For example upload status 0 and
        // translate status 0 take sendMessage.
        removeMessageById(messageModel.getClientSeq());
        messageModel.setMsgTime(TimeUtils.currentTime());
        messageModel.setMsgStatus(1);
        if (messageModel.getUploadFileStatus() != 1 && messageModel.getTranslateStatus() != 2) {
            sendMessage(messageModel);
        } else {
            sendDirect(messageModel);
        }
    }

    /**
     * Same filters as updateMessageOnUi; used by onUploadUpdate, so upload progress updates upsert
     * the row on the UI thread.
     */
    public synchronized void insertMessageOnUi(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        if (messageModel.getsMsgId() == null && TextUtils.isEmpty(messageModel.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId()) && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> applyMessageInsert(messageModel));
    }

    public final void applyMessageInsert(MessageModel messageModel) {
        chatAdapter.upsertMessage(messageModel);
    }

    public final void collectMessage(MessageModel messageModel) {
        // The collect type is "GROUP_CHAT" or "SINGLE_CHAT" by isGroup; a true answer shows
        // success, a null or false answer the generic failure toast.
        HttpEngine.request(this, new CollectAddApi().setUserUid(userUid).setSMsgId(messageModel.getsMsgId()).setCollectType(isGroup ? "GROUP_CHAT" : "SINGLE_CHAT"),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                if (result.getData() != null && result.getData().booleanValue()) {
                    ToastUtil.show(R.string.chat_toast_collect_success);
                } else {
                    ToastUtil.show(R.string.common_operate_fail);
                }
            }
        });
    }

    /**
     * Pull-to-refresh on srlMsg asks for an older page: the first shown message is the anchor, or
     * none when the adapter is empty, and isRefresh is false.
     */
    public final void onLoadMore(RefreshLayout refreshLayout) {
        if (!chatAdapter.getData().isEmpty()) {
            loadMessages(false, chatAdapter.getFirstMessage());
        } else {
            loadMessages(false, null);
        }
    }

    /**
     * Withdraw is offered only for the user's own messages, only when managerLevel is true (the
     * long press passes whether the message was delivered), and only inside the recall window.
     */
    public boolean canWithdrawMessage(MessageModel messageModel, boolean managerLevel) {
        return managerLevel && messageModel.isMeSend() && isWithinRecallTime(messageModel, null);
    }

    public boolean isTranslateEnabled() {
        // Send translation also needs the global switch SpManager.translateEnabled to be on.
        return translateEntity != null && translateEntity.isOpenTranslate() && SpManager.translateEnabled;
    }

    /**
     * Builds one preview entry per converted message from its thumbnail URL and its local file
     * from getVoiceFile, and opens at the clicked model's index. A clicked model missing from the
     * list gives the list size as the start. Any exception ends the preview silently.
     */
    public final void previewImages(MessageModel clickModel, List current) {
        if (!isFinishing() && !isDestroyed()) {
            try {
                List<MessageModel> messageModels = OIMMsgBeanConverterUtils.toMessageModels(current);
                List<PreviewModel> previewModels = new ArrayList<>();
                for (MessageModel messageModel : messageModels) {
                    Pair<Boolean, String> filePair = MessageExtUtils.getVoiceFile(messageModel);
                    boolean isVideo = messageModel.getMessageType() == MessageModel.TYPE_VIDEO;
                    previewModels.add(new PreviewModel(MessageExtUtils.getDownloadUrl(messageModel.getMessageTypeBaseModel().getThumbUrl()),
                            filePair.second, isVideo));
                }
                PicturePreviewUtil.preview(this, previewModels,
                        !messageModels.contains(clickModel) ? previewModels.size() : messageModels.indexOf(clickModel));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The fixed add and settings items have no link and are ignored; real links need confirmation
     * before deleteChatLinkRemote runs.
     */
    public final void confirmDeleteChatLink(ChatLinkRvAdapter.ChatLinkVO item) {
        if (item.getLink() == null) {
            return;
        }
        CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this,
                StringUtils.getString(R.string.chat_message_menu_delete),
                StringUtils.getString(R.string.chat_link_tv_delete),
                StringUtils.getString(R.string.chat_link_tv_delete_tips));
        popup.setOnConfirmClickListener(() -> deleteChatLink(item));
        new XPopup.Builder(this).hasNavigationBar(false).isDestroyOnDismiss(true).asCustom(popup).show();
    }

    public final void openQuotedMessage(int messageType, MessageModel messageModel) {
        // For type 500 the quoted message is looked up by quote ID with N and used instead; if it
        // is not found nothing happens.
        if (messageType == 500) {
            MsgBean msgBean = OIM.getInstance().getMessageManager().N(chatId, messageModel.getQuoteID());
            if (msgBean == null) {
                return;
            }
            messageModel = OIMMsgBeanConverterUtils.toMessageModel(msgBean);
        }
        MessageModel finalMessageModel = messageModel;
        // The manager's V callback supplies the beans to preview; the chosen model sets where the
        // preview opens.
        OIM.getInstance().getMessageManager().V(chatId, 0, 0, new HashSet<>(), msgBeanList -> previewImages(finalMessageModel, msgBeanList));
    }

    /**
     * List positions 0 to 2 map to 1, 7 and 30 days in onScheduleOptionSelected; the fourth entry,
     * shown only while scheduleDeleteOn, maps to 0 and turns deletion off.
     */
    public final void showScheduleDeleteMenu() {
        String[] items;
        if (scheduleDeleteOn) {
            items = new String[]{
                    getString(R.string.chat_manage_schedule_delete_day, "1"),
                    getString(R.string.chat_manage_schedule_delete_day, "7"),
                    getString(R.string.chat_manage_schedule_delete_day, "30"),
                    getString(R.string.chat_manage_schedule_delete_close)
            };
        } else {
            items = new String[]{
                    getString(R.string.chat_manage_schedule_delete_day, "1"),
                    getString(R.string.chat_manage_schedule_delete_day, "7"),
                    getString(R.string.chat_manage_schedule_delete_day, "30")
            };
        }
        XPopup.Builder popup = new XPopup.Builder(this).isDarkTheme(true);
        popup.hasShadowBg(Boolean.TRUE).moveUpToKeyboard(Boolean.FALSE).hasStatusBar(Boolean.TRUE)
                .asBottomList("", items, null, -1, (position, text) -> onScheduleOptionSelected(position, text),
                        R.layout.pop_bottom_list, R.layout.pop_bottom_list_item).show();
    }

    public final void setQuoteContent(String content) {
        MessageExtUtils.ellipsizeFileName(mBinding.chatBottomBar.getQuoteContent(), content, "", 6);
    }

    /**
     * Empty hook; setMultiSelectState calls it on every change, both when entering and when
     * leaving select mode.
     */
    public void onSelectModeEntered() {
    }

    /**
     * Resolves the collect list screen by class name through IntentUtil and passes chatId and
     * isGroup.
     */
    public void openCollectList() {
        Intent intent = IntentUtil.getIntent("com.obsarex.im.mine.activity.CollectListActivity");
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    /**
     * 多选逐条转发
     */
    public final void onSingleForwardClick(View view) {
        forwardSelected(false);
    }

    public final void addStickerToCollection(StickersBean bean) {
        // The sticker's url, package, size, format and extra are sent; on success it is also added
        // to EmojiManage's liked list.
        HttpEngine.request(this, new StickersCollectAddApi().setUserUid(userUid).setUrl(bean.getUrl()).setPackageId(bean.getPackageId()).setWidth(bean.getWidth()).setHeight(bean.getHeight()).setFormat(bean.getFormat()).setExtra(bean.getExtra()),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                EmojiManage.getInstance().addLiked(bean);
                ToastUtil.show(R.string.chat_link_toast_add_success);
            }
        });
    }

    /**
     * Announces a send-config change for this chat through TranslateManager; closeSendTranslate
     * and closeReceiveTranslate call it after changing state.
     */
    public final void refreshTranslateConfig() {
        TranslateManager.getInstance().notifySendConfigChanged(userUid, chatId);
    }

    /**
     * forAll true is the multi-select path: the popup gets only chat kind and role, and
     * messageModel may be null. For one message the popup also gets whether it is neither failed
     * nor sending, and whether the user sent it. The popup's boolean reaches deleteMessagesRemote
     * as alsoRemote.
     */
    public void showDeleteConfirm(boolean forAll, MessageModel messageModel, List<MessageModel> selectedMessages) {
        MessageDeleteConfirmPopup popup;
        if (forAll) {
            popup = new MessageDeleteConfirmPopup(this, true, isGroup, getGroupMemberRole());
        } else {
            popup = new MessageDeleteConfirmPopup(this, messageModel.getMsgStatus() != MessageModel.STATUS_FAILED && messageModel.getMsgStatus() != MessageModel.STATUS_SENDING,
                    messageModel.isMeSend(), isGroup, getGroupMemberRole());
        }
        new XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(option -> onDeleteConfirmed(forAll, selectedMessages, messageModel, option));
    }

    /**
     * Keeps linkSettingVO at index 1, right after addLinkVO, while the server says to show it, and
     * removes it otherwise; the contains check prevents a second copy. Index 1 needs addLinkVO at
     * index 0, which initLinkRecycler puts there.
     */
    public void updateLinkSettingItem(boolean addLinkSetting) {
        if (!addLinkSetting) {
            chatLinks.remove(linkSettingVO);
            chatLinkAdapter.notifyDataSetChanged();
            refreshLinkPopup();
        } else if (!chatLinks.contains(linkSettingVO)) {
            chatLinks.add(1, linkSettingVO);
            chatLinkAdapter.notifyDataSetChanged();
            refreshLinkPopup();
        }
    }

    /**
     * Removes the default item animator, so the many notify calls in this class change rows
     * without animations.
     */
    public final void disableItemAnimator() {
        if (mBinding.rvMsgData.getItemAnimator() == null) {
            return;
        }
        mBinding.rvMsgData.setItemAnimator(null);
    }

    /**
     * isReceive is not read: CODE_INSUFFICIENT from either side closes both send and receive
     * translation for this chat.
     */
    public void onTranslateInsufficient(boolean isReceive) {
        closeSendTranslate();
        closeReceiveTranslate();
        ToastUtil.show(getResources().getString(R.string.chat_translate_insufficient_tips));
    }

    /**
     * scheduleDeleteOn changes only after the server accepts, so on failure the menu keeps its old
     * entries; 0 days turns deletion off.
     */
    public final void setScheduleDeleteDays(int delayDays) {
        HttpEngine.request(new ScheduleSetInfoApi().setUserUid(userUid).setChatId(chatId).setDelayDays(delayDays).setIsGroup(isGroup ? 1 : 0),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                ToastUtil.show(R.string.set_success);
                scheduleDeleteOn = delayDays != 0;
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.handle(e);
            }
        });
    }

    public final void loadChatLinks() {
        // Chat type is 2 for groups and 1 for single chats. A null data body changes nothing; a
        // null link list keeps the old links but still updates the settings item from
        // isShowNotice.
        HttpEngine.request(new ChatLinkGetListApi().setUserUid(userUid).setChatId(chatId).setChatType(isGroup ? 2 : 1),
                new SimpleHttpCallback<HttpData<ChatLinkGetListApi.Response>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ChatLinkGetListApi.Response> result) {
                if (result.getData() != null) {
                    List<ChatLinkGetListApi.ChatLinkDTO> linkDTOs = result.getData().getLinks();
                    if (linkDTOs != null) {
                        // Fetched links replace the links shown; the add and settings items stay.
                        chatLinks.removeIf(vo -> vo.getLink() != null);
                        for (ChatLinkGetListApi.ChatLinkDTO dto : linkDTOs) {
                            chatLinks.add(new ChatLinkRvAdapter.ChatLinkVO(dto));
                        }
                        refreshLinkPopup();
                    }
                    updateLinkSettingItem(result.getData().isShowNotice());
                    chatLinkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void onSettingClick(View view) {
        openChatSettings();
    }

    public final void forwardSelectedMessages(ArrayList<String> selectedMessages, boolean mergeForward) {
        openContactSelectorForForward(selectedMessages, mergeForward);
    }

    /**
     * setSendOpen returns the updated entity, which replaces translateEntity so isTranslateEnabled
     * turns false at once.
     */
    public void closeSendTranslate() {
        translateEntity = TranslateManager.getInstance().setSendOpen(userUid, chatId, false);
        refreshTranslateConfig();
    }

    // 按消息类型设置复用池大小
    public final void initRecycledViewPool() {
        // The keys are adapter view types. A new pool replaces the list's default one, and view
        // types not listed keep the RecyclerView default limit of 5.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(0, 20);
        pool.setMaxRecycledViews(10, 20);
        pool.setMaxRecycledViews(1, 10);
        pool.setMaxRecycledViews(2, 5);
        pool.setMaxRecycledViews(3, 10);
        pool.setMaxRecycledViews(4, 15);
        pool.setMaxRecycledViews(5, 10);
        pool.setMaxRecycledViews(6, 8);
        pool.setMaxRecycledViews(8, 8);
        pool.setMaxRecycledViews(9, 8);
        pool.setMaxRecycledViews(15, 8);
        pool.setMaxRecycledViews(12, 8);
        pool.setMaxRecycledViews(16, 8);
        pool.setMaxRecycledViews(18, 8);
        pool.setMaxRecycledViews(19, 20);
        pool.setMaxRecycledViews(20, 8);
        pool.setMaxRecycledViews(21, 8);
        pool.setMaxRecycledViews(500, 8);
        mBinding.rvMsgData.setRecycledViewPool(pool);
    }

    /**
     * Listener added for chatId in onEvent; each upload update passes insertMessageOnUi's filters
     * before the row is upserted.
     */
    public final void onUploadUpdate(MessageModel messageModel) {
        insertMessageOnUi(messageModel);
    }

    public final void openForwardDetail(MessageModel messageModel) {
        ForwardDetailActivity.launch(this, chatId, messageModel.getClientSeq(), isGroup);
    }

    public final void updateMessageListOnUi(List<MessageModel> list) {
        updateMessageList(list);
    }

    /**
     * 多选时按可见区域勾选消息
     */
    public final void onMultipleClick(View view) {
        // 1. 获取当前屏幕第一个可见的Item
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            View firstVisibleItemView = layoutManager.findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleItemView != null) {
                // 2. 找到 Item 中的勾选框
                View checkBoxInFirstItem = firstVisibleItemView.findViewById(R.id.checkBox);
                // The first visible row may have no checkbox, so later rows are searched.
                // findViewByPosition returns null for rows not laid out, and those are skipped.
                if (checkBoxInFirstItem == null) {
                    // 3. 循环遍历后续的Item，找到第一个有勾选框的Item
                    for (int i = firstVisibleItemPosition + 1; i < chatAdapter.getItemCount(); i++) {
                        View itemView = layoutManager.findViewByPosition(i);
                        if (itemView != null) {
                            checkBoxInFirstItem = itemView.findViewById(R.id.checkBox);
                            if (checkBoxInFirstItem != null) {
                                firstVisibleItemPosition = i;
                                break;
                            }
                        }
                    }
                }
                if (checkBoxInFirstItem != null) {
                    int[] location = new int[2];
                    checkBoxInFirstItem.getLocationInWindow(location);
                    int[] lineLocation = new int[2];
                    mBinding.vLine2.getLocationInWindow(lineLocation);
                    int[] listLocation = new int[2];
                    mBinding.rvMsgData.getLocationInWindow(listLocation);
                    int y = location[1];
                    // A checkbox y of 0 or a list top of 0 is taken as not laid out yet, and
                    // nothing is selected.
                    if (y != 0) {
                        int listTop = listLocation[1];
                        if (listTop != 0) {
                            // A checkbox above the list top means the first row is cut off, so
                            // selection starts at the next row.
                            if (y < listTop) {
                                //勾选下一项
                                int nextItemIndex = firstVisibleItemPosition + 1;
                                if (nextItemIndex < chatAdapter.getItemCount()) {
                                    chatAdapter.selectMessagesFrom(nextItemIndex);
                                }
                            } else {
                                int height = checkBoxInFirstItem.getHeight();
                                if (height > 0) {
                                    // The row selects itself when its checkbox is no higher than
                                    // vLine2 minus the checkbox height plus 2: with vLine2 at 300
                                    // and height 40, y 262 or more selects this row and y 250 the
                                    // next.
                                    if (lineLocation[1] - height + 2 <= location[1]) {
                                        //勾选自己
                                        chatAdapter.selectMessagesFrom(firstVisibleItemPosition);
                                    } else {
                                        // 勾选下一项
                                        int nextItemIndex = firstVisibleItemPosition + 1;
                                        if (nextItemIndex < chatAdapter.getItemCount()) {
                                            chatAdapter.selectMessagesFrom(nextItemIndex);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the send config on each resume, so a change made while another screen was on top,
     * such as TranslateSettingActivity, updates the icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTranslateSwitch();
    }

    /**
     * Forwardable when sent, when received and already read, or when status is 7.
     */
    public final boolean isSelectable(MessageModel messageModel) {
        return messageModel.getMsgStatus() == MessageModel.STATUS_SENT
                || messageModel.getMsgStatus() == MessageModel.STATUS_RECEIVED && messageModel.isRead()
                || messageModel.getMsgStatus() == 7;
    }

    /**
     * Always adds with addMessage rather than upserting, and runs on the caller's thread, which
     * from the receive listener is the UI thread. It scrolls only outside select mode, while
     * autoScrollEnabled, with rows present.
     */
    public final void appendMessage(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        chatAdapter.addMessage(messageModel);
        if (!chatAdapter.isSelectMode() && autoScrollEnabled && !messageList.isEmpty()) {
            scrollToBottom();
        }
    }

    /**
     * True only when a text-type message already carries a translation on its side: sendTranslate
     * for the user's own messages, receiveTranslate for others. Non-text content gives false.
     */
    public boolean isTranslatableText(MessageModel messageModel) {
        MsgBaseContent msgBaseContent = messageModel.getMessageTypeBaseModel();
        if (msgBaseContent instanceof MsgTextContent) {
            MsgTextContent msgTextContent = (MsgTextContent) msgBaseContent;
            if (messageModel.isMeSend()) {
                return isTranslatableType(messageModel) && msgTextContent != null && !TextUtils.isEmpty(msgTextContent.getSendTranslate());
            }
            if (isTranslatableType(messageModel) && msgTextContent != null && !TextUtils.isEmpty(msgTextContent.getReceiveTranslate())) {
                return true;
            }
        }
        return false;
    }

    public final void sendStickerMessage(StickersBean sticker) {
        if (!canSendMessage()) {
            return;
        }
        MessageModel messageModel;
        // Two sticker ids are built as game stickers; all others become ordinary stickers that
        // also record their sticker id for openStickersPackage. Both kinds go through
        // sendMessageToServer.
        if (!"-10001".equals(sticker.getStickersId()) && !"-10002".equals(sticker.getStickersId())) {
            messageModel = MessageModelBuilder.getInstance().buildSticker(sticker.getUrl(), sticker.getName(), sticker.getWidth(), sticker.getPackageId(), sticker.getHeight(), sticker.getFormat(), sticker.getExtra(), sticker.getCover());
            ((MsgStickersContent) messageModel.getMessageTypeBaseModel()).setStickerId(sticker.getStickersId());
        } else {
            messageModel = MessageModelBuilder.getInstance().buildGameSticker(sticker.getGameType(), sticker.getThumbUrl(), "");
        }
        sendMessageToServer(messageModel);
    }

    /**
     * The quote title is the sender's nickname in groups; in single chats it is the user's own
     * nickname for own messages, or chatName. Text content uses the plain-text form, other types
     * their summary.
     */
    public final void showQuotePreview(MessageModel quoteModel) {
        quotedMessage = quoteModel;
        String title;
        if (isGroup) {
            title = quoteModel.getSenderNickName();
        } else if (quoteModel.isMeSend()) {
            title = userInfo == null ? "" : userInfo.getNickname();
        } else {
            title = chatName;
        }
        String content = quoteModel.getMessageTypeBaseModel().getSummary();
        if (quoteModel.getMessageTypeBaseModel() instanceof MsgTextContent) {
            content = MessageExtUtils.getPlainText(quotedMessage, true);
        }
        mBinding.chatBottomBar.showQuote(title, content);
        if (mBinding.chatBottomBar.getQuoteContent() != null) {
            String finalContent = content;
            // The content is fitted into the quote view in a posted step that runs after
            // showQuote.
            mBinding.chatBottomBar.getQuoteContent().post(() -> setQuoteContent(finalContent));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses rather than stops a playing voice message when the screen leaves the foreground.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    public final void toggleCheckedMessage(MessageModel messageModel, boolean checked) {
        // Keyed by clientSeq, so checking the same message twice keeps one entry, and unchecking a
        // message that is not there does nothing.
        if (checked && !checkedMessages.containsKey(messageModel.getClientSeq())) {
            checkedMessages.put(messageModel.getClientSeq(), messageModel);
        } else if (!checked) {
            checkedMessages.remove(messageModel.getClientSeq());
        }
    }

    /**
     * Uses the visible frame height on each layout pass. The first pass stores the base; a height
     * different from the base sets keyboardHeight; a height equal to the base but above the
     * previous pass means the keyboard closed. Example: base 2200, 1400 gives 800; back to 2200
     * after 1400 collapses the bar.
     */
    public final void onKeyboardLayoutChanged() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int currentWindowHeight = rect.height();
        if (lastWindowHeight == 0) {
            lastWindowHeight = currentWindowHeight;
        } else if (lastWindowHeight != currentWindowHeight) {
            // 获取窗口高度发生变化
            keyboardHeight = lastWindowHeight - currentWindowHeight;
            System.out.println("SoftKeyboard height = " + keyboardHeight);
        } else if (currentWindowHeight > lastVisibleHeight) {
            // 窗口高度不变并大于上一次的值，说明软键盘收起了
            System.out.println("软键盘消失");
            if (mBinding != null && mBinding.chatBottomBar != null) {
                mBinding.chatBottomBar.collapseIfIdle();
            }
        }
        lastVisibleHeight = currentWindowHeight;
    }

    @Override
    public boolean onHandleOnBackPressed() {
        // In select mode back only leaves select mode and is consumed; otherwise a report of read
        // ids is sent now, and false lets the default back handling run.
        if (chatAdapter != null && chatAdapter.isSelectMode()) {
            exitMultiSelect();
            return true;
        }
        refreshHandler.sendEmptyMessage(0);
        return false;
    }

    /**
     * Each picked item becomes an image, video or file message. A file that cannot be resolved, or
     * a video cover that cannot be made, returns and skips all remaining items, while items
     * already sent stay sent. Other mime types are ignored.
     */
    public final void sendLocalMedia(ArrayList<LocalMedia> result) {
        if (!canSendMessage()) {
            return;
        }
        for (int i = 0; i < result.size(); i++) {
            LocalMedia localMedia = result.get(i);
            if (localMedia.getMimeType().contains("image")) {
                File file = PictureSelectorUtil.getFile(getApplicationContext(), localMedia);
                if (file == null) {
                    return;
                }
                // Images that pass MessageMediaUtil.isImageSentAsFile are sent with the same builder call used for
                // picked files.
                if (MessageMediaUtil.isImageSentAsFile(localMedia, file.length())) {
                    sendMessage(MessageModelBuilder.getInstance().buildFile(file.getName(), file.getPath()));
                } else {
                    sendMessage(MessageModelBuilder.getInstance().buildImage(file, null));
                }
            } else if (localMedia.getMimeType().contains("video")) {
                File srcVideoFile = PictureSelectorUtil.getFile(getApplicationContext(), localMedia);
                if (srcVideoFile == null) {
                    return;
                }
                // A video over the size rule goes as a plain file without cover; otherwise a
                // thumbnail is made for the video message.
                if (MessageMediaUtil.isVideoSentAsFile(srcVideoFile.length())) {
                    sendMessage(MessageModelBuilder.getInstance().buildFile(srcVideoFile.getName(), srcVideoFile.getPath()));
                } else {
                    File coverFile = PictureSelectorUtil.createThumbnail(getApplicationContext(), srcVideoFile);
                    if (coverFile == null) {
                        return;
                    }
                    sendMessage(MessageModelBuilder.getInstance().buildVideo(srcVideoFile, coverFile));
                }
            }
        }
    }

    /**
     * Posts the row replacement to the UI thread; translateListener uses it for send-side status
     * changes.
     */
    public final void updateMessageInList(MessageModel messageModel) {
        runOnUiThread(() -> updateMessageOnUiThread(messageModel));
    }

    /**
     * Shows a loading dialog that onWithdrawResult hides; the id the callback returns is then
     * matched against the rows' clientSeq.
     */
    public final void withdrawMessage(MessageModel messageItem) {
        showLoadingDialog("");
        OIM.getInstance().getMessageManager().D0(OIMMsgBeanConverterUtils.toMsgBean(messageItem), (msgId, success) -> onWithdrawResult(msgId, success));
    }

    /**
     * Resend path: text and @ text go to sendTextMessage's rebuild branch, image, video, voice and
     * file to sendPreparedMessage, and cards, stickers, merge forwards and game stickers to
     * sendDirect. Other types are not resent.
     */
    public final void dispatchSendMessage(MessageModel messageModel) {
        switch (messageModel.getMessageType()) {
            case MessageModel.TYPE_TEXT:
            case MessageModel.TYPE_TEXT_AT:
                sendTextMessage(null, null, messageModel);
                break;
            case MessageModel.TYPE_IMAGE:
            case MessageModel.TYPE_VIDEO:
            case MessageModel.TYPE_VOICE:
            case MessageModel.TYPE_FILE:
                sendPreparedMessage(messageModel);
                break;
            case MessageModel.TYPE_CARD:
                sendDirect(messageModel);
                break;
            case MessageModel.TYPE_STICKER:
            case MessageModel.TYPE_MERGE_FORWARD:
            case MessageModel.TYPE_GAME_STICKER:
                sendDirect(messageModel);
                break;
            default:
                break;
        }
    }

    /**
     * Removes only the first row whose clientSeq matches, stopping its voice first, and rebinds
     * the rows after it: removing index 3 of 10 rebinds 6 rows from position 3.
     */
    public final void removeMessageById(String clientSeq) {
        if (TextUtils.isEmpty(clientSeq)) {
            return;
        }
        List<MessageModel> currentList = chatAdapter.getData();
        if (currentList.isEmpty()) {
            return;
        }
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getClientSeq().equals(clientSeq)) {
                VoicePlayer.getInstance().stopIfPlaying(clientSeq);
                messageList.remove(i);
                chatAdapter.notifyItemRemoved(i);
                int count = chatAdapter.getItemCount() - i;
                if (count > 0) {
                    chatAdapter.notifyItemRangeChanged(i, count);
                }
                return;
            }
        }
    }

    /**
     * Puts addLinkVO at index 0, which updateLinkSettingItem's insert at index 1 and the fetched
     * links rely on.
     */
    public final void initLinkRecycler() {
        chatLinkAdapter = new ChatLinkRvAdapter(chatLinks);
        chatLinkAdapter.setOnItemClickListener((adapter, view, position) -> onLinkItemClick(adapter, view, position));
        mBinding.rvLink.setAdapter(chatLinkAdapter);
        mBinding.rvLink.addItemDecoration(new XLinearBuilder(this)
                .setSpacing(10f)
                .setShowLastLine(true)
                .setColor(0)
                .build());
        chatLinks.add(addLinkVO);
        chatLinkAdapter.notifyDataSetChanged();
    }

    public final void onCancelClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * 文本消息发送
     */
    public final void sendTextMessage(String content, ArrayList<HashMap<String, Object>> atList, MessageModel rebuildMsgInfo) {
        if (rebuildMsgInfo != null) {
            // A resend is not rebuilt: with translation on and translate status other than 2 it is
            // sent again as pending translation through sendPreparedMessage, otherwise through
            // sendDirect.
            if (isTranslateEnabled() && rebuildMsgInfo.getTranslateStatus() != 2) {
                rebuildMsgInfo.setMsgStatus(1);
                rebuildMsgInfo.setTranslateStatus(1);
                sendPreparedMessage(rebuildMsgInfo);
            } else {
                sendDirect(rebuildMsgInfo);
            }
            return;
        }
        // New text is filtered, built with the @ list, given chat defaults and the quoted
        // message's sMsgId, then sent pending translation through sendMessage when translation is
        // on, or through sendMessageToServer.
        String filteredContent = TextFilter.clean(content);
        MessageModel messageModel = MessageModelBuilder.getInstance().buildText(filteredContent, atList);
        fillMessageDefaults(messageModel);
        if (quotedMessage != null) {
            messageModel.setQuoteID(quotedMessage.getsMsgId());
            mBinding.chatBottomBar.clearQuote();
        }
        if (isTranslateEnabled()) {
            messageModel.setMsgStatus(1);
            messageModel.setTranslateStatus(1);
            messageModel.setClientSeq(OIMMsgBeanConverterUtils.toMsgBean(messageModel).getClientSeq());
            sendMessage(messageModel);
        } else {
            sendMessageToServer(messageModel);
        }
    }

    /**
     * 删除早于 deleteStartTime 的消息
     */
    public void deleteMessagesInRange(long deleteStartTime, long range) {
        // -1 for either argument means no deletion. The manager's r0 runs first and its result is
        // only logged. The list is treated as oldest first: times 10, 20, 30, 40 with cutoff 25
        // give startIndex 1 and keep 30 and 40.
        if (deleteStartTime == -1L || range == -1L) {
            return;
        }
        LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, deleteStartTime= " + deleteStartTime);
        LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, delete database success= " + OIM.getInstance().getMessageManager().r0(chatId, deleteStartTime));
        int startIndex = -1;
        for (int index = 0; index < messageList.size(); index++) {
            if (messageList.get(index).getMsgTime() > deleteStartTime) {
                startIndex = index - 1;
                break;
            }
            startIndex = index;
        }
        // If every row is older, startIndex is the last index and the kept list is empty; if the
        // first row is already newer, startIndex is -1 and the list is left as is.
        if (startIndex >= 0) {
            List<MessageModel> deleteMsgList = new CopyOnWriteArrayList<>(messageList.subList(startIndex + 1, messageList.size()));
            LogUtils.dTag("BaseChatActivity", "doRealScheduleDelete, deleteMsgList, newListSize= " + deleteMsgList.size());
            updateMessageList(deleteMsgList);
        }
    }

    /**
     * Top type 4 is used by both cancel-for-self paths, removeTopForSelf in single chats and
     * cancelTopForSelf in groups.
     */
    public final void removeTopForSelf(String msgId) {
        setMessageTopType(msgId, 4);
    }

    /**
     * An anchor passes its sMsgId, time and a mapped status: message status 1 gives 1, 2 gives 2,
     * 3 gives -1, anything else 0. Without one infoBean is null. The current list size and
     * historyCount go with every request.
     */
    public void loadMessages(boolean isRefresh, MessageModel lastMessage) {
        GetChatHistoryMessageTask.MsgInfoBean infoBean;
        if (lastMessage != null) {
            infoBean = new GetChatHistoryMessageTask.MsgInfoBean();
            infoBean.d(lastMessage.getsMsgId());
            infoBean.b(lastMessage.getMsgTime());
            int msgStatus = lastMessage.getMsgStatus();
            int status;
            if (msgStatus == 1) {
                status = 1;
            } else if (msgStatus == 2) {
                status = 2;
            } else if (msgStatus == 3) {
                status = -1;
            } else {
                status = 0;
            }
            infoBean.c(status);
        } else {
            infoBean = null;
        }
        OIM.getInstance().getMessageManager().S(chatId, isRefresh, isGroup, infoBean, messageList.size(), historyCount);
    }

    /**
     * Steps the pinned bar back one page and wraps, so from page 0 of 3 it goes to page 2, then
     * jumps to that message. With one or no pinned messages it does nothing.
     */
    public final void onTopUpClick(View view) {
        if (topAdapter.getItemCount() > 1) {
            int position = topIndicatorAdapter.getCurrent() - 1;
            if (position < 0) {
                position = topAdapter.getItemCount() - 1;
            }
            mBinding.rvChatMsgTop.smoothScrollToPosition(position);
            jumpToTopMessage(position);
        }
    }

    /**
     * 退出多选
     */
    public final void exitMultiSelect() {
        // Does nothing outside select mode, so the forward and delete results can call it in every
        // case.
        if (chatAdapter.isSelectMode()) {
            chatAdapter.exitSelectMode();
            setMultiSelectState(false);
        }
    }

    /**
     * Every outgoing message gets chatId, chat type 1 for groups or 0 otherwise, status 1, and
     * fromUid set to chatId. A clientSeq is generated only when missing, so a resend keeps its
     * original one.
     */
    public final void fillMessageDefaults(MessageModel messageModel) {
        messageModel.setChatId(chatId);
        messageModel.setFromUid(chatId);
        messageModel.setChatType(isGroup ? 1 : 0);
        messageModel.setMsgStatus(1);
        if (TextUtils.isEmpty(messageModel.getClientSeq())) {
            messageModel.setClientSeq(MsgBean.getFpMsgId());
        }
    }

    @Override
    public void onDestroy() {
        // Adapter and handler cleanup is wrapped so a failure there does not stop the final read
        // report and listener removal below.
        try {
            mBinding.rvMsgData.setAdapter(null);
            chatAdapter.release();
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }
            if (earHandler != null) {
                earHandler.removeCallbacksAndMessages(null);
                earHandler = null;
            }
        } catch (Exception ignored) {
        }
        // Reports ids queued since the last two-second tick before the rest of teardown.
        saveUnreadIds();
        super.onDestroy();
        VoicePlayer.getInstance().onDestroy();
        // After super.onDestroy, chatId or the listeners are handed back to the manager, the
        // read-status listener is set to null, upload and translate listeners are removed, and the
        // refresh chain stops.
        OIMCenter.d().f(chatId);
        OIM.getInstance().getMessageManager().p0(chatId);
        OIM.getInstance().getMessageManager().o0(chatId);
        OIM.getInstance().a().q(connectListener);
        OIM.getInstance().getMessageManager().L0(null);
        AttachUploadManager.getInstance().removeListeners(chatId);
        MessageTranslateManage.getInstance().removeListener(translateListener);
        refreshHandler.removeCallbacksAndMessages(null);
    }

    public final void cancelTopForAll(String msgId) {
        setMessageTopType(msgId, 3);
    }

    /**
     * The loading dialog from jumpToTopMessage is hidden first; a found message opens a new group
     * or single chat screen at it, and a missing one shows a toast.
     */
    public final void openMessageByQuickSearch(MsgBean msgBean) {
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
     * Launches ContactsSelectActivity with action 275 and the list of clientSeqs for a result;
     * onForwardResult ends select mode on RESULT_OK.
     */
    public void openContactSelectorForForward(ArrayList<String> fpList, boolean mergeForward) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", mergeForward);
        forwardLauncher.launch(intent);
    }

    public final void confirmWithdraw(MessageModel messageModel) {
        withdrawMessage(messageModel);
    }

    /**
     * Opens at most one popup, since a non-null linksSettingPopup means one is showing and
     * onDismiss resets it. Edit opens the link editor for that link; delete asks for confirmation
     * first.
     */
    public final void showLinkSettingPopup() {
        if (linksSettingPopup == null) {
            linksSettingPopup = new ChatLinksSettingPopup(this, chatLinks);
            linksSettingPopup.setOnOperateListener(new ChatLinksSettingPopup.OnOperateListener() {
                @Override
                public void onEdit(ChatLinkRvAdapter.ChatLinkVO linkVO) {
                    showChatLinkEditor(linkVO.getLink(), null);
                }

                @Override
                public void onDelete(ChatLinkRvAdapter.ChatLinkVO linkVO) {
                    confirmDeleteChatLink(linkVO);
                }
            });
            new XPopup.Builder(this).hasNavigationBar(false)
                    .hasShadowBg(Boolean.FALSE)
                    .isDestroyOnDismiss(true)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            super.onDismiss(popupView);
                            linksSettingPopup = null;
                        }
                    })
                    .atView(mBinding.areaLink)
                    .asCustom(linksSettingPopup)
                    .show();
        }
    }

    /**
     * Replaces the whole list on the main thread, reposting itself from any other thread. The
     * scroll decision is taken before the swap: it scrolls when the list was empty, nothing was
     * visible, or the last row was visible.
     */
    public void updateMessageList(List<MessageModel> list) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> updateMessageListOnUi(list));
            return;
        }
        // 列表为空或已在底部时，刷新后滚动到底部
        boolean scrollToEnd = messageList.isEmpty() || -1 == layoutManager.findLastVisibleItemPosition()
                || layoutManager.findLastVisibleItemPosition() == chatAdapter.getItemCount() - 1;
        ArrayList<MessageModel> oldList;
        synchronized (messageList) {
            // The diff runs on a snapshot, so the copy-on-write list is swapped only after it, and
            // the adapter receives just the changed ranges.
            oldList = new ArrayList<>(messageList);
        }
        // detectMoves true lets DiffUtil report moved rows as moves instead of a removal and an
        // insertion.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChatListDiffCallBack(oldList, list), true);
        synchronized (messageList) {
            messageList.clear();
            messageList.addAll(list);
        }
        result.dispatchUpdatesTo(chatAdapter);
        if (scrollToEnd && !chatAdapter.getData().isEmpty()) {
            scrollToBottom();
        }
    }

    /**
     * A loaded target is scrolled to and rebound with its pending position set. Otherwise the list
     * is replaced with the messages around it from L and the lookup repeats; an empty result
     * leaves the list unchanged.
     */
    public void scrollToMessage(MessageModel messageItem) {
        if (messageItem == null) {
            return;
        }
        synchronized (chatAdapter.getData()) {
            int targetIndex = chatAdapter.indexOfMessage(messageItem);
            if (targetIndex != -1 && targetIndex < chatAdapter.getItemCount()) {
                mBinding.rvMsgData.scrollToPosition(targetIndex);
                chatAdapter.setPendingScrollPosition(targetIndex);
                chatAdapter.notifyItemChanged(targetIndex);
            } else {
                mBinding.rvMsgData.stopScroll();
                List<MsgBean> aroundLists = OIM.getInstance().getMessageManager().L(isGroup, chatId, messageItem.getClientSeq(), messageItem.getMsgTime());
                if (aroundLists.isEmpty()) {
                    return;
                }
                List<MessageModel> messages = OIMMsgBeanConverterUtils.toMessageModels(aroundLists);
                if (messages.isEmpty()) {
                    return;
                }
                chatAdapter.replaceMessages(messages);
                int newIndex = chatAdapter.indexOfMessage(messageItem);
                if (newIndex != -1 && newIndex < chatAdapter.getItemCount()) {
                    mBinding.rvMsgData.scrollToPosition(newIndex);
                    chatAdapter.setPendingScrollPosition(newIndex);
                    chatAdapter.notifyItemChanged(newIndex);
                }
            }
        }
    }

    /**
     * Removes each deleted bean's row by clientSeq, or shows a failure toast; either way the
     * loading dialog closes and select mode ends.
     */
    public final void onDeleteResult(List msgBeanList, boolean isSuccess) {
        if (isSuccess) {
            for (MsgBean msgBean : (List<MsgBean>) msgBeanList) {
                removeMessageById(msgBean.getClientSeq());
            }
        } else {
            ToastUtil.show(R.string.chat_message_toast_delete_fail);
        }
        hideDialog();
        exitMultiSelect();
    }

    public final void cancelGroupTopAll(String msgId) {
        setMessageTopType(msgId, 3);
    }

    public final void scrollToBottom() {
        mBinding.rvMsgData.scrollToPosition(chatAdapter.getData().size() - 1);
    }

    /**
     * 多选合并转发
     */
    public final void onMultiForwardClick(View view) {
        forwardSelected(true);
    }

    /**
     * forAll maps to top type 1 and the other choice to 2, the same mapping as setTopByChoice.
     */
    public final void setTopByScope(String msgId, boolean forAll) {
        if (forAll) {
            setMessageTopType(msgId, 1);
        } else {
            setMessageTopType(msgId, 2);
        }
    }

    public final void applyMessageUpdate(MessageModel messageModel) {
        chatAdapter.upsertMessage(messageModel);
    }

    public void onChatLinkClick(int position, ChatLinkRvAdapter.ChatLinkVO item) {
        // Type 1 is the add item (addLinkVO) and type 2 the settings item (linkSettingVO); neither
        // holds a link, so neither does anything here.
        if (item.getType() == 1 || item.getType() == 2) {
            return;
        }
        ChatLinkActivity.startSavedLink(this, 1, item.getLink().getUrl(), item.getLink().getName(), item.getLink().getChatId(), item.getLink().getLinkId());
    }

    public final void showWithdrawConfirm(MessageModel messageModel) {
        MessageWithdrawConfirmPopup popup = new MessageWithdrawConfirmPopup(this);
        new XPopup.Builder(this).hasNavigationBar(false).asCustom(popup).show();
        popup.setOnConfirmClickListener(() -> confirmWithdraw(messageModel));
    }

    /**
     * A position with no item is ignored.
     */
    public final void onLinkItemClick(BaseQuickAdapter adapter, View view, int position) {
        ChatLinkRvAdapter.ChatLinkVO item = chatLinkAdapter.getItemOrNull(position);
        if (item != null) {
            onChatLinkClick(position, item);
        }
    }

    public final void setTopByChoice(String msgId, boolean forAll) {
        if (forAll) {
            setMessageTopType(msgId, 1);
        } else {
            setMessageTopType(msgId, 2);
        }
    }

    public final void updateMessageProgress(MessageModel messageModel, int status, int progress) {
        if (chatAdapter != null) {
            chatAdapter.updateMessageStatus(messageModel, status, progress);
        }
    }

    /**
     * The dialog closes on every outcome. A null data body goes to onFail; false shows the
     * server's business message; true removes the item from the bar and from the settings popup if
     * it is open.
     */
    public final void deleteChatLinkRemote(ChatLinkRvAdapter.ChatLinkVO item) {
        showLoadingDialog("");
        HttpEngine.request(new ChatLinkDeleteApi().setUserUid(userUid).setChatId(chatId).setLinkId(item.getLink().getLinkId()).setChatType(isGroup ? 2 : 1),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                BaseChatActivity.this.hideDialog();
            }

            @Override
            public void onSucceed(HttpData<Boolean> result) {
                BaseChatActivity.this.hideDialog();
                if (result.getData() == null) {
                    onFail(new IllegalArgumentException("result.getData() == null"));
                    return;
                }
                if (result.getData().booleanValue()) {
                    chatLinks.remove(item);
                    chatLinkAdapter.notifyDataSetChanged();
                    removeLinkFromPopup(item);
                    ToastUtil.show(R.string.chat_link_toast_delete_success);
                } else {
                    ToastUtil.show(BusinessCodeManager.getInstance().getMessage(result.getCode(), result.getMessage()));
                }
            }
        });
    }

    /**
     * Sends only on RESULT_OK with a "pathList" extra; each path becomes one file message, in list
     * order.
     */
    public final void onFileSelectResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                List<String> pathList = data.getStringArrayListExtra("pathList");
                if (pathList != null) {
                    if (!canSendMessage()) {
                        return;
                    }
                    for (String path : pathList) {
                        File file = FileUtil.getFileByPath(path);
                        sendMessage(MessageModelBuilder.getInstance().buildFile(file.getName(), file.getPath()));
                    }
                }
            }
        }
    }

    /**
     * Wires UI callbacks on the adapter that initView built. It also fetches links, registers the
     * upload listener for chatId, and observes the translate switch and send-config events for
     * this activity's lifecycle.
     */
    @Override
    public void onEvent() {
        mBinding.srlMsg.setOnRefreshListener(refreshLayout -> onLoadMore(refreshLayout));
        mBinding.chatBottomBar.setCallback(new ChatBottomBar.ChatBottomBarCallback() {
            @Override
            public void onQuoteCleared() {
                quotedMessage = null;
            }

            // Sends only when the recorded file exists; errors while building the voice message
            // are printed, not shown.
            @Override
            public void onAudioRecorded(String path) {
                if (!canSendMessage()) {
                    return;
                }
                try {
                    if (new File(path).exists()) {
                        MessageModel messageModel = MessageModelBuilder.getInstance().buildVoice(path);
                        sendMessage(messageModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSendText(String text, ArrayList<HashMap<String, Object>> atList) {
                // Input that is empty after trimming shows the empty-message toast and is not
                // sent.
                if (TextUtils.isEmpty(text.trim())) {
                    ToastUtil.show(R.string.chat_message_toast_empty);
                    return;
                }
                if (!canSendMessage()) {
                    return;
                }
                sendTextMessage(text, atList, null);
            }

            @Override
            public void onMentionInput() {
                onBottomBarCustomClick();
            }

            @Override
            public void onStickerClick(StickersBean bean) {
                if (bean == null) {
                    return;
                }
                sendStickerMessage(bean);
            }

            @Override
            public void onSearchEmoji() {
                showStickersSearchPopup();
            }
        });
        mBinding.chatBottomBar.setOnChatBottomMenuClickListener(menu -> onBottomMenuClick(menu));
        chatAdapter.setOnMultiSelectCountChangeListener(count -> onMultiSelectCountChanged(count));
        chatAdapter.setOnMsgActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            @Override
            public void onResendMessage(MessageModel messageModel) {
                MessageResendConfirmPopup popup = new MessageResendConfirmPopup(BaseChatActivity.this);
                new XPopup.Builder(BaseChatActivity.this).hasNavigationBar(false).asCustom(popup).show();
                popup.setOnConfirmClickListener(() -> resend(messageModel));
            }

            public final void resend(MessageModel messageModel) {
                dispatchSendMessage(messageModel);
            }

            // Dispatches a row click by clickType: 0 opens content by message type, 3 toggles the
            // check, 4 the avatar, 6 a link, 8 either the failed-send path or translation, 9 the
            // activity score page when supported. A missing row ignores the click.
            @Override
            public void onAction(int position, int messageType, int clickType, boolean checked, String link) {
                LogUtils.dTag("BaseChatActivity",
                        "onMsgClick:-------> " + position + "------------------>" + messageType + "------------------>" + clickType);
                MessageModel messageModel = chatAdapter.getMessageAt(position);
                if (messageModel == null) {
                    return;
                }
                switch (clickType) {
                    case 0:
                        if (messageType == MessageModel.TYPE_IMAGE || messageType == MessageModel.TYPE_VIDEO || messageType == 500) {
                            openQuotedMessage(messageType, messageModel);
                        } else if (messageType == MessageModel.TYPE_VOICE) {
                            playVoiceMessage(messageModel, true);
                        } else if (messageType == MessageModel.TYPE_FILE) {
                            if (messageModel.getMessageTypeBaseModel() != null) {
                                openFileDetail(messageModel);
                            }
                        } else if (messageType == MessageModel.TYPE_CARD) {
                            if (!chatAdapter.isSelectMode()) {
                                onCardMessageClick(messageModel);
                            }
                        } else if (messageType == MessageModel.TYPE_GROUP_NOTICE) {
                            onCustomMessageClick(messageModel);
                        } else if (messageType == MessageModel.TYPE_MERGE_FORWARD) {
                            openForwardDetail(messageModel);
                        }
                        break;
                    case 3:
                        toggleCheckedMessage(messageModel, checked);
                        break;
                    case 4:
                        onAvatarClick(messageModel);
                        break;
                    case 5:
                        getGroupMemberRole();
                        break;
                    case 6:
                        ChatLinkActivity.start(BaseChatActivity.this, 1, link, "" + messageModel.getClientSeq());
                        break;
                    case 8:
                        if (messageModel.isMeSend() && messageModel.getMsgStatus() == MessageModel.STATUS_FAILED) {
                            onAction(position, -1, 1, false, null);
                        } else {
                            translateMessage(messageModel);
                        }
                        break;
                    case 9:
                        Pair<Boolean, Pair<Long, Long>> scoreInfo = getActivityScoreInfo();
                        if (scoreInfo.first.booleanValue()) {
                            // Only reached when scores are supported, so second is non-null here.
                            GroupActiveConfigActivity.start(BaseChatActivity.this, scoreInfo.second.first.longValue());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        chatAdapter.setOnGameMsgListener(gameMsgListener);
        chatAdapter.setOnLongClickCallback(new BaseMessageHolder.OnLongClickCallback() {
            @Override
            public void onItemLongClick(int type, View view, int position, BaseMessageHolder holder) {
                MessageModel messageModel = chatAdapter.getMessageAt(position);
                if (messageModel == null) {
                    return;
                }
                // sent excludes failed, sending and status 4; it gates both withdraw and the pin
                // check.
                boolean sent = messageModel.getMsgStatus() != MessageModel.STATUS_FAILED && messageModel.getMsgStatus() != MessageModel.STATUS_SENDING
                        && messageModel.getMsgStatus() != 4;
                MessageMenu.getInstance().start(type, messageModel, linkFeatureEnabled).addWithdraw(type, canWithdrawMessage(messageModel, sent))
                        .addCopyTranslation(isTranslated(messageModel)).addTranslate(isTranslatableText(messageModel), isTranslated(messageModel));
                // If hasItems() reports false, no menu is shown.
                if (!MessageMenu.getInstance().hasItems()) {
                    return;
                }
                boolean keyboardShown = KeyBoardUtils.isSoftInputVisible(BaseChatActivity.this);
                MessageMenuPopUp menuPopUp = new MessageMenuPopUp(BaseChatActivity.this, type, messageModel.isMeSend, isGroup,
                        getGroupMemberRole(), keyboardShown, keyboardHeight, holder);
                menuPopUp.setBubbleBgColor(ColorUtils.getColor(com.obsarex.base.R.color.color_2E3033_C2C5CC))
                        .setArrowHeight(XPopupUtils.dp2px(BaseChatActivity.this, 9.0F))
                        .setArrowWidth(XPopupUtils.dp2px(BaseChatActivity.this, 18.0F));
                MessageMenu.getInstance().setPopup(menuPopUp);
                menuPopUp.setOnMenuClickListener((menuHolder, action) -> onMenuClick(position, menuHolder, action));
                mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(false);
                popupBuilder.atView(view).isLightStatusBar(true).isDestroyOnDismiss(true).asCustom(menuPopUp).show();
                mBinding.chatBottomBar.postDelayed(() -> enableRecyclerTouch(), 1000L);
                if (sent && (type == 0 || type == 10)) {
                    boolean enabled = linkFeatureEnabled;
                    if (enabled && isGroup && SpManager.groupMsgTopEnabled) {
                        HttpEngine.request(new GroupMsgTopCheckApi().setUserUid(userUid).setChatId(chatId).setSMsgId(messageModel.getsMsgId()),
                                new SimpleHttpCallback<HttpData<GroupMsgTopCheckApi.Response>>(new HttpListener<>()) {
                            public final void onTopMenuClick(Integer topType, MessageModel model) {
                                showTopMenu(topType, model.getsMsgId());
                            }

                            @Override
                            public void onSucceed(HttpData<GroupMsgTopCheckApi.Response> result) {
                                Integer topType;
                                if (result != null && result.isSuccess() && result.getData() != null) {
                                    topType = result.getData().getType();
                                } else {
                                    topType = null;
                                }
                                // The pin item is added only if the menu is still showing when the
                                // answer arrives; a failed check leaves the menu without it.
                                if (topType != null && menuPopUp.isShow()) {
                                    Integer finalTopType = topType;
                                    menuPopUp.addPinItem(true, isGroup, topType, () -> onTopMenuClick(finalTopType, messageModel));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                            }
                        });
                    } else if (enabled && !isGroup && SpManager.singleMsgTopEnabled) {
                        HttpEngine.request(new SingleMsgTopCheckApi().setUserUid(userUid).setChatId(chatId).setSMsgId(messageModel.getsMsgId()),
                                new SimpleHttpCallback<HttpData<SingleMsgTopCheckApi.Response>>(new HttpListener<>()) {
                            private void onTopMenuClick(Integer topType, MessageModel model) {
                                showTopMenu(topType, model.getsMsgId());
                            }

                            @Override
                            public void onSucceed(HttpData<SingleMsgTopCheckApi.Response> result) {
                                Integer topType;
                                if (result != null && result.isSuccess() && result.getData() != null) {
                                    topType = result.getData().getType();
                                } else {
                                    topType = null;
                                }
                                if (topType != null && menuPopUp.isShow()) {
                                    menuPopUp.addPinItem(true, isGroup, topType, () -> onTopMenuClick(topType, messageModel));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                            }
                        });
                    }
                }
            }

            // 听筒播放语音
            public final void playWithEarpiece(MessageModel messageModel) {
                if (!isFinishing() && !isDestroyed()) {
                    playVoiceMessage(messageModel, false);
                }
            }

            // Action 295 enters select mode at the row and hides the keyboard; other actions act
            // on the row's message, which must still be at that position.
            public final void onMenuClick(int position, BaseMessageHolder holder, int action) {
                if (action == 295) {
                    chatAdapter.startSelectMode(position);
                    KeyboardUtils.hideSoftInputByToggle(BaseChatActivity.this);
                    setMultiSelectState(true);
                    return;
                }
                LogUtils.dTag("BaseChatActivity", "onMenuClick:-------> " + position + "   action:  " + action);
                MessageModel messageModel = chatAdapter.getMessageAt(position);
                if (messageModel == null) {
                    return;
                }
                switch (action) {
                    case 289:
                        copyText(holder.getTextContent());
                        break;
                    case 290:
                        shareMessageToContact(messageModel);
                        break;
                    case 291:
                        showDeleteConfirm(false, messageModel, null);
                        break;
                    case 292:
                        showWithdrawConfirm(messageModel);
                        break;
                    case 293:
                        showQuotePreview(messageModel);
                        break;
                    case 294:
                        collectMessage(messageModel);
                        break;
                    case 296:
                        showTextOptions(messageModel);
                        break;
                    case 297:
                        translateMessage(messageModel);
                        break;
                    case 304:
                        retranslateMessage(messageModel);
                        break;
                    case 305:
                        copyText(holder.getTranslateText());
                        break;
                    case 306:
                        saveStickerFromMessage(messageModel);
                        break;
                    case 307:
                        openStickersPackage(messageModel);
                        break;
                    case 308:
                        ToastUtil.showLong(getString(R.string.chat_message_menu_ear_tips));
                        // Action 308 shows the earpiece tip, then plays through the earpiece 2000
                        // ms later; playWithEarpiece checks again that the screen is not
                        // finishing.
                        if (earHandler == null) {
                            earHandler = new Handler(BaseChatActivity.this.getMainLooper());
                        }
                        earHandler.postDelayed(() -> playWithEarpiece(messageModel), 2000L);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAvatarLongClick(View view, int position) {
                LogUtils.dTag("BaseChatActivity", "onAvatarLongClick:-------> " + position);
                MessageModel messageModel = chatAdapter.getMessageAt(position);
                if (messageModel != null) {
                    BaseChatActivity.this.onAvatarLongClick(view, messageModel);
                }
            }

            public final void enableRecyclerTouch() {
                mBinding.chatBottomBar.setmEnabledRecyclerViewTouch(true);
            }
        });
        // Each row the adapter reports as shown goes to onMessageShown to queue its read report.
        chatAdapter.setOnMsgUnReadCounter(messageModel -> onMessageShown(messageModel));
        mBinding.srlMsg.setNestedScrollingEnabled(false);
        mBinding.rvMsgData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                autoScrollEnabled = mBinding.rvMsgData.canScrollVertically(1);
                // autoScrollEnabled and the jump-to-bottom button follow whether the last row is
                // visible.
                if (layoutManager.findLastVisibleItemPosition() != chatAdapter.getItemCount() - 1) {
                    autoScrollEnabled = false;
                    mBinding.scrollBottomIv.setVisibility(View.VISIBLE);
                } else {
                    autoScrollEnabled = true;
                    mBinding.scrollBottomIv.setVisibility(View.GONE);
                }
            }
        });
        click(mBinding.scrollBottomIv, view -> onScrollBottomClick(view));
        click(mBinding.ivChatSchedule, view -> onScheduleClick(view));
        if (linkFeatureEnabled) {
            loadChatLinks();
        }
        click(mBinding.btLinkAdd, view -> onLinkAddClick(view));
        click(mBinding.btNetworkDetection, view -> onNetworkDetectionClick(view));
        click(mBinding.btLinkSetting, view -> onLinkSettingClick(view));
        click(mBinding.headerLeftBackIv, view -> onBackClick(view));
        click(mBinding.ivChatSetting, view -> onSettingClick(view));
        click(mBinding.mergeForwardTv, view -> onMultiForwardClick(view));
        click(mBinding.singleForwardTv, view -> onSingleForwardClick(view));
        click(mBinding.deleteTv, view -> onMultiDeleteClick(view));
        click(mBinding.tvCancel, view -> onCancelClick(view));
        click(mBinding.tvMultiple, view -> onMultipleClick(view));
        click(mBinding.tvChatMsgTopUp, view -> onTopUpClick(view));
        AttachUploadManager.getInstance().addListener(chatId, messageModel -> onUploadUpdate(messageModel));
        // The translate menu entry 1006 follows the global switch now and again on each
        // "updateTranslateSwitch" event.
        mBinding.chatBottomBar.setMenuVisible(1006, SpManager.translateEnabled);
        LiveDataBus.getInstance().with("updateTranslateSwitch").observe(this, o -> onTranslateSwitchChanged(o));
        LiveDataBus.getInstance().with("updateChatSendTranslateConfig", String.class).observe(this, s -> onSendTranslateConfigChanged(s));
    }

    /**
     * forAll deletes the selection, otherwise only the one message; alsoRemote comes from the
     * popup's choice.
     */
    public final void onDeleteConfirmed(boolean forAll, List selectedMessages, MessageModel messageModel, boolean alsoRemote) {
        if (forAll) {
            deleteMessagesRemote(selectedMessages, alsoRemote);
        } else {
            List<MessageModel> messages = new ArrayList<>();
            messages.add(messageModel);
            deleteMessagesRemote(messages, alsoRemote);
        }
    }

    public final void onScrollBottomClick(View view) {
        // While comeInWithPosition is set, the data is cleared and the first page reloaded instead
        // of scrolling.
        if (comeInWithPosition) {
            chatAdapter.getData().clear();
            loadMessages(true, null);
        } else {
            mBinding.rvMsgData.scrollToPosition(messageList.size() - 1);
            mBinding.scrollBottomIv.setVisibility(View.GONE);
            autoScrollEnabled = true;
        }
    }

    /**
     * Own messages use translateStatus, received ones getRealShowTranslateStatus; -1 and 0 count
     * as not translated, any other value as translated. Non-text types never count.
     */
    public boolean isTranslated(MessageModel messageModel) {
        boolean isTranslated = false;
        if (messageModel != null && isTranslatableType(messageModel)) {
            int translateStatus;
            if (messageModel.isMeSend()) {
                translateStatus = messageModel.getTranslateStatus();
            } else {
                translateStatus = messageModel.getRealShowTranslateStatus();
            }
            if (translateStatus != -1 && translateStatus != 0) {
                isTranslated = true;
            }
        }
        return isTranslated;
    }

    /**
     * Toggles the header, bottom bar and multi-select bar together, then calls all three hooks in
     * order for both directions. The delete button is hidden when neither history deletion nor
     * timed deletion is allowed.
     */
    public final void setMultiSelectState(boolean enable) {
        mBinding.tvCancel.setVisibility(enable ? View.VISIBLE : View.GONE);
        mBinding.ivChatSchedule.setVisibility(enable ? View.GONE : View.VISIBLE);
        mBinding.ivChatSetting.setVisibility(enable ? View.GONE : View.VISIBLE);
        mBinding.flMultiple.setVisibility(enable ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.setmEnableKeyboardChange(!enable);
        mBinding.chatBottomBar.setVisibility(enable ? View.GONE : View.VISIBLE);
        if (!SpManager.getInstance().isDeleteHistoryAllowed() && !SpManager.getInstance().isScheduleDeleteAllowed()) {
            mBinding.deleteTv.setVisibility(View.GONE);
        } else {
            mBinding.deleteTv.setVisibility(View.VISIBLE);
        }
        mBinding.bottomMultiLl.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            KeyboardUtils.hideSoftInputByToggle(this);
        }
        onSelectionModeChanged(enable);
        onSelectModeToggled(enable);
        onSelectModeEntered();
    }

    @Override
    public void finish() {
        // Saves the draft, input text and @ list, for chatId through A after super.finish, then
        // clears MessageMenu.
        super.finish();
        String content = mBinding.chatBottomBar.getInput().getText().toString();
        ArrayList<HashMap<String, Object>> atListJson = mBinding.chatBottomBar.getAtInfo();
        OIM.getInstance().b().A(chatId, content, atListJson);
        MessageMenu.getInstance().clear();
    }

    public void onSelectModeToggled(boolean enable) {
    }

    /**
     * 附件
     */
    public void onFileSelect() {
        // Permission code "UPFILE" is checked before the file picker opens.
        checkUserAuthority(o -> openFileSelector(o), "UPFILE");
    }

    public void dismissTips() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    /**
     * Managers get the add and settings buttons, others a placeholder; in this class isManager
     * returns true, so only subclass overrides show the placeholder.
     */
    public void updateLinkHolderVisibility() {
        if (isManager()) {
            mBinding.viewLinkHolder.setVisibility(View.GONE);
            mBinding.btLinkAdd.setVisibility(View.VISIBLE);
            mBinding.btLinkSetting.setVisibility(View.VISIBLE);
        } else {
            mBinding.viewLinkHolder.setVisibility(View.VISIBLE);
            mBinding.btLinkAdd.setVisibility(View.GONE);
            mBinding.btLinkSetting.setVisibility(View.GONE);
        }
    }

    public final Object openFileSelector(Object o) {
        Intent intent = new Intent(this, FileSelectorActivity.class);
        intent.putExtra("chatId", chatId);
        fileLauncher.launch(intent);
        return null;
    }

    /**
     * Reads the jump flag and message from the new intent, reloads history in jump mode, then
     * removes both extras and resets the flag.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        comeInWithPosition = intent.getExtras().getBoolean("isComeInWithPosition", false);
        if (comeInWithPosition) {
            jumpMessage = (MessageModel) intent.getExtras().getSerializable("jumpMessageModel");
        }
        loadHistoryMessages(true);
        intent.removeExtra("isComeInWithPosition");
        intent.removeExtra("jumpMessageModel");
        comeInWithPosition = false;
    }

    public void onSelectionModeChanged(boolean enable) {
    }

    /**
     * Positions 0, 1 and 2 give 1, 7 and 30 days; any other position, the close entry, gives 0.
     */
    public final void onScheduleOptionSelected(int which, String text) {
        int delayDays;
        switch (which) {
            case 0:
                delayDays = 1;
                break;
            case 1:
                delayDays = 7;
                break;
            case 2:
                delayDays = 30;
                break;
            default:
                delayDays = 0;
        }
        setScheduleDeleteDays(delayDays);
    }

    public final void onTranslateSwitchChanged(Object source) {
        mBinding.chatBottomBar.setMenuVisible(1006, SpManager.translateEnabled);
    }

    /**
     * 图片视频选择器
     */
    public void onImagePick() {
        checkUserAuthority(o -> openImagePicker(o), "UPIMAGEVIDEOFILE");
    }

    @Override
    public void initView() {
        // Three intent shapes: a "sessionId" extra (id from "converId", avatar from
        // "senderAvatar"), a jump intent with "isComeInWithPosition", or plain extras.
        boolean hasSessionId = getIntent().hasExtra("sessionId");
        if (hasSessionId) {
            chatId = getIntent().getExtras().getString("converId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("senderAvatar");
        } else if (getIntent().hasExtra("isComeInWithPosition")) {
            chatId = getIntent().getExtras().getString("chatId");
            chatName = getIntent().getExtras().getString("chatName");
            chatAvatar = getIntent().getExtras().getString("chatAvatar");
            comeInWithPosition = getIntent().getExtras().getBoolean("isComeInWithPosition", false);
            if (comeInWithPosition) {
                jumpMessage = (MessageModel) getIntent().getExtras().getSerializable("jumpMessageModel");
            }
        } else {
            chatId = getIntent().getStringExtra("chatId");
            chatName = getIntent().getStringExtra("chatName");
            chatAvatar = getIntent().getStringExtra("chatAvatar");
        }
        OIM.getInstance().a().f(connectListener);
        userInfo = SpManager.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();
        NotificationManager.getInstance().removeChatNotifications(chatId);
        loadScheduleInfo();
        chatAdapter = new ChatListExtAdapter(messageList, chatId, isGroup);
        chatAdapter.setMyAvatar(userInfo == null ? null : userInfo.getAvatar());
        chatAdapter.setMyNickname(userInfo == null ? null : userInfo.getNickname());
        chatAdapter.setAvatar(chatAvatar);
        chatAdapter.setNickname(chatName);
        layoutManager = new CustomLinearLayoutManager(this);
        mBinding.rvMsgData.setLayoutManager(layoutManager);
        mBinding.rvMsgData.setAdapter(chatAdapter);
        mBinding.srlMsg.setEnableRefresh(true);
        mBinding.chatBottomBar.setCustomRecyclerView(mBinding.rvMsgData).setContentView(mBinding.rlChatContentListRoot);
        // The first read report runs 2000 ms after creation; refreshHandler reschedules itself
        // from then on.
        refreshHandler.sendEmptyMessageDelayed(0, 2000L);
        disableItemAnimator();
        MessageTranslateManage.getInstance().addListener(translateListener);
        mBinding.areaLink.setVisibility(linkFeatureEnabled ? View.VISIBLE : View.GONE);
        if (linkFeatureEnabled) {
            initLinkRecycler();
            updateLinkHolderVisibility();
        }
        clearUnreadCount();
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        // Call buttons show unless the boot config holds a value other than 1; a missing config
        // shows them.
        boolean callEnabled = bootInfo == null || bootInfo.getConfigInfo() == null
                || bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1;
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(callEnabled ? View.VISIBLE : View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(callEnabled ? View.VISIBLE : View.GONE);
        popupBuilder = new XPopup.Builder(this).hasShadowBg(Boolean.FALSE).borderRadius(DimenUtils.dp2px(20.0F)).offsetY(XPopupUtils.dp2px(this, 6.0F));
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // A saved draft for chatId is restored into the bottom bar.
        String draftText = OIM.getInstance().b().n(chatId);
        if (!TextUtils.isEmpty(draftText)) {
            TextMsgContent content = TextMsgContent.from(draftText);
            mBinding.chatBottomBar.restoreContent(content);
        }
        initRecycledViewPool();
        translateEntity = TranslateManager.getInstance().getSendConfig(userUid, chatId);
        defaultTranslateEntity = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
        // Message listeners are registered before the first page loads, so messages arriving
        // during the load reach this screen.
        OIM.getInstance().getMessageManager().E(chatId, sendListener);
        OIM.getInstance().getMessageManager().D(chatId, receiveListener);
        OIMCenter.d().a(chatId, historyListener);
        OIM.getInstance().getMessageManager().L0(readStatusListener);
        loadMessages(true, null);
        initTopMessageBar();
    }

    /**
     * Null items save empty codes and names; the receive config for this chat is then reloaded by
     * the translate manager.
     */
    public final void saveDefaultTranslateConfig(TranslateModifyRvAdapter.ModifyVO channelVO, TranslateModifyRvAdapter.ModifyVO languageVO) {
        TranslateEntity newEntity = new TranslateEntity();
        newEntity.setTranslateChannelCode(channelVO != null ? channelVO.getCode() : "");
        newEntity.setTranslateChannelName(channelVO != null ? channelVO.getName() : "");
        newEntity.setTranslateLanguageCode(languageVO != null ? languageVO.getCode() : "");
        newEntity.setTranslateLanguageName(languageVO != null ? languageVO.getName() : "");
        TranslateManager.getInstance().saveReceiveConfig(userUid, chatId, newEntity);
        MessageTranslateManage.getInstance().reloadReceiveConfig(userUid, chatId);
    }

    /**
     * 3100 ms after the adapter reports a game sticker, its final state is written and redrawn;
     * messageId is not read.
     */
    public final void scheduleGameStickerUpdate(String messageId, MessageModel messageModel) {
        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper());
        }
        delayHandler.postDelayed(() -> sendGameStickersMessage(messageModel), 3100L);
    }

    /**
     * Finishes every activity whose simple class name is not "MainActivity". The manager's H call
     * is skipped for one fixed chat id.
     */
    public void onExitChat() {
        dismissTips();
        mBinding.chatBottomBar.clearInput();
        if (!"100002".equals(chatId)) {
            OIM.getInstance().getMessageManager().H(chatId, isGroup);
        }
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * 收藏消息里的表情
     */
    public final void saveStickerFromMessage(MessageModel messageModel) {
        if (messageModel != null && messageModel.getMessageTypeBaseModel() != null) {
            StickersBean bean = new StickersBean();
            MsgStickersContent msgStickersContent = (MsgStickersContent) messageModel.getMessageTypeBaseModel();
            bean.setPackageId(msgStickersContent.getPackageId());
            bean.setUrl(msgStickersContent.getUrl());
            bean.setWidth(msgStickersContent.getWidth());
            bean.setHeight(msgStickersContent.getHeight());
            bean.setStickersId(msgStickersContent.getStickerId());
            bean.setFormat(msgStickersContent.getFormat());
            bean.setExtra(msgStickersContent.getExtra());
            addStickerToCollection(bean);
            return;
        }
        ToastUtil.show(R.string.common_operate_fail);
    }

    public final void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Manager-only: the text's options become a bottom list, and the picked entry opens the link
     * editor prefilled with that text. Texts without options or non-text types show nothing.
     */
    public final void showTextOptions(MessageModel messageModel) {
        MsgTextContent msgTextContent = (MsgTextContent) messageModel.getMessageTypeBaseModel();
        if (msgTextContent.getOptions() == null) {
            return;
        }
        if (!isManager()) {
            return;
        }
        if (messageModel.getMessageType() == MessageModel.TYPE_TEXT || messageModel.getMessageType() == MessageModel.TYPE_TEXT_AT) {
            List options = msgTextContent.getOptions();
            String[] items = (String[]) options.toArray(new String[options.size()]);
            new XPopup.Builder(this).hasStatusBar(Boolean.TRUE)
                    .asBottomList("", items, null, -1, (position, text) -> onTextOptionPicked(position, text),
                            com.obsarex.base.R.layout.pop_bottom_list, com.obsarex.base.R.layout.pop_bottom_list_item).show();
        }
    }

    /**
     * Same defaults as sendMessage but passes the bean to A0; used for new stickers, text with
     * send translation off, and every sendDirect resend.
     */
    public final void sendMessageToServer(MessageModel messageModel) {
        fillMessageDefaults(messageModel);
        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        OIM.getInstance().getMessageManager().A0(msgBean);
    }

    /**
     * A failed file offers re-upload through dispatchSendMessage; a sending file does nothing; any
     * other status opens FileDetailActivity by clientSeq.
     */
    public final void openFileDetail(MessageModel messageModel) {
        if (messageModel.getMsgStatus() == MessageModel.STATUS_FAILED) {
            FileReUploadPop pop = new FileReUploadPop(this).setOnReUploadListener(() -> onReUploadConfirm(messageModel));
            new XPopup.Builder(this).isLightNavigationBar(!UiModeUtil.isDarkMode(this)).hasNavigationBar(false).offsetY(-getNavigationBarHeightApi15())
                    .isDarkTheme(UiModeUtil.isDarkMode(this)).asCustom(pop).show();
        } else if (messageModel.getMsgStatus() != MessageModel.STATUS_SENDING) {
            Intent intent = new Intent(this, FileDetailActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("msgFp", messageModel.getClientSeq());
            intent.putExtra("isGroup", isGroup);
            startActivity(intent);
        }
    }

    public final void onTopItemClick(BaseQuickAdapter adapter, View view, int position) {
        jumpToTopMessage(position);
    }

    /**
     * Reloads the send config that isTranslateEnabled reads and sets the icon to match its open
     * flag.
     */
    public final void refreshTranslateSwitch() {
        translateEntity = TranslateManager.getInstance().getSendConfig(userUid, chatId);
        if (mBinding != null && mBinding.chatBottomBar != null) {
            if (translateEntity != null && translateEntity.isOpenTranslate()) {
                // 翻译设置为绿色
                mBinding.chatBottomBar.setTranslateImg(R.drawable.icon_chat_translator_green);
            } else {
                mBinding.chatBottomBar.setTranslateImg(R.drawable.icon_chat_translator);
            }
        }
    }

    /**
     * Dismisses the long-press menu if it is open on the removed message, then removes the last
     * row with that sMsgId, searching from the end, stops its voice and rebinds the rows after it.
     */
    public final void removeRecalledMessage(String recallMessageId) {
        if (TextUtils.isEmpty(recallMessageId)) {
            return;
        }
        if (messageList.isEmpty()) {
            return;
        }
        MessageModel selectMessage = MessageMenu.getInstance().getMessage();
        if (selectMessage != null && recallMessageId.equals(selectMessage.getsMsgId())) {
            BasePopupView popupView = MessageMenu.getInstance().getPopup();
            if (popupView != null) {
                popupView.dismiss();
            }
        }
        for (int i = messageList.size() - 1; i >= 0; i--) {
            MessageModel msg = messageList.get(i);
            if (recallMessageId.equals(msg.getsMsgId())) {
                messageList.remove(i);
                VoicePlayer.getInstance().stopIfPlaying(msg.getClientSeq());
                chatAdapter.notifyItemRemoved(i);
                int count = chatAdapter.getItemCount() - i;
                if (count > 0) {
                    chatAdapter.notifyItemRangeChanged(i, count);
                }
                return;
            }
        }
    }

    public final void onTextOptionPicked(int position, String text) {
        showChatLinkEditor(null, text);
    }

    public final void onNetworkDetectionClick(View view) {
        NetworkDetectionActivity.start(this, SpManager.getInstance().getCheckServers(), false);
    }

    /**
     * Clears quote and input, then shows a popup that back and outside taps cannot close;
     * confirming finishes the activity. A second call only updates the text.
     */
    public void showTipsPopup(String title) {
        mBinding.chatBottomBar.clearQuote();
        mBinding.chatBottomBar.clearInput();
        if (tipsPopup != null) {
            tipsPopup.setContent(title);
            return;
        }
        tipsPopup = new TipsPopup(this, "", title);
        tipsPopup.setOnConfirmClickListener(this::finish);
        new XPopup.Builder(this).hasNavigationBar(false).dismissOnBackPressed(Boolean.FALSE).dismissOnTouchOutside(Boolean.FALSE).asCustom(tipsPopup).show();
    }

    /**
     * 复制
     */
    public final void copyText(String text) {
        ClipboardUtils.copyText(text);
        ToastUtil.show(R.string.copy_success);
    }

    /**
     * alsoRemote goes to x0 unchanged; its callback hands the beans to onDeleteResult, which
     * removes their rows.
     */
    public void deleteMessagesRemote(List<MessageModel> messages, boolean alsoRemote) {
        showLoadingDialog("");
        List msgBeanList = OIMMsgBeanConverterUtils.toMsgBeans(messages);
        OIM.getInstance().getMessageManager().x0(msgBeanList, alsoRemote, (msgBeans, isSuccess) -> onDeleteResult(msgBeans, isSuccess));
    }

    /**
     * The pinned bar shows only while keyboard changes are allowed (off in select mode), no group
     * notice is visible, and at least one pinned message exists.
     */
    public void updateChatTopVisibility() {
        if (mBinding.chatBottomBar.isKeyboardChangeEnabled()
                && mBinding.areaGroupNotice.getVisibility() == View.GONE
                && topAdapter.getItemCount() > 0) {
            mBinding.llChatMsgTop.setVisibility(View.VISIBLE);
            return;
        }
        mBinding.llChatMsgTop.setVisibility(View.GONE);
    }

    /**
     * Returns true in this class; it gates showTextOptions, the link buttons and the pin dialogs.
     */
    public boolean isManager() {
        return true;
    }

    /** Whether the chat has a group notice, shown or hidden in multi-select. */
    public boolean hasGroupNotice;

    public void setHasGroupNotice(boolean hasGroupNotice) {
        this.hasGroupNotice = hasGroupNotice;
    }

    /** The chat's settings changed on the server: the tip closes, links and schedule reload. */
    public void refreshChatConfig() {
        dismissTips();
        if (linkFeatureEnabled) {
            loadChatLinks();
        }
        loadScheduleInfo();
    }

    /**
     * Nothing is sent when no ids are queued. The snapshot goes to C0 as a JSON array for this
     * chat; with clearUnreadOnSave false the ids stay queued and are sent again on the next tick.
     */
    public final void saveUnreadIds() {
        if (!unreadIds.isEmpty()) {
            synchronized (unreadIds) {
                unreadSnapshot.clear();
                unreadSnapshot.addAll(unreadIds);
                if (clearUnreadOnSave) {
                    unreadIds.clear();
                }
            }
            OIM.getInstance().getMessageManager().C0(MsgBean.obtainUnReadMessages(chatId, isGroup, GsonUtils.getGson().toJson(unreadSnapshot)));
            // The reported rows are read on screen as in the store (C0), so they can be forwarded.
            for (MessageModel m : chatAdapter.getData()) if (unreadSnapshot.contains(m.getHaveReadSMsgId())) m.setRead(true);
        }
    }

    /**
     * Replaces the row; a translate status of 1 scrolls to the bottom 100 ms later while
     * autoScrollEnabled.
     */
    public final void updateMessageOnUiThread(MessageModel messageModel) {
        if (chatAdapter != null) {
            chatAdapter.replaceMessage(messageModel);
            if (autoScrollEnabled && messageModel.getTranslateStatus() == 1) {
                mBinding.rvMsgData.postDelayed(() -> scrollToBottom(), 100L);
            }
        }
    }

    public void closeReceiveTranslate() {
        // Turns receive translation off for this chat and reloads the receive config in the
        // translate manager.
        TranslateManager.getInstance().setReceiveOpen(userUid, chatId, false);
        MessageTranslateManage.getInstance().reloadReceiveConfig(userUid, chatId);
        refreshTranslateConfig();
    }

    public void onChatLinkChanged() {
    }

    /**
     * Opens the editor for a new link (both null), an existing link, or a text option. A saved
     * link replaces an equal item in chatLinks or is appended, then the bar and any open settings
     * popup refresh.
     */
    public final void showChatLinkEditor(ChatLinkGetListApi.ChatLinkDTO link, String text) {
        ChatLinkModifyPopup chatLinkEditPopup = new ChatLinkModifyPopup(this, chatId, isGroup, link, text);
        chatLinkEditPopup.setOnSaveListener(new ChatLinkModifyPopup.OnSaveListener() {
            @Override
            public void onChanged() {
                onChatLinkChanged();
            }

            @Override
            public void onSaved(ChatLinkGetListApi.ChatLinkDTO chatLink) {
                if (chatLink == null) {
                    return;
                }
                ChatLinkRvAdapter.ChatLinkVO linkVO = new ChatLinkRvAdapter.ChatLinkVO(chatLink);
                int index = chatLinks.indexOf(linkVO);
                if (index >= 0) {
                    chatLinks.set(index, linkVO);
                } else {
                    chatLinks.add(linkVO);
                }
                chatLinkAdapter.notifyDataSetChanged();
                refreshLinkPopup();
            }
        });
        new XPopup.Builder(this).autoOpenSoftInput(Boolean.TRUE).hasNavigationBar(false).isDestroyOnDismiss(true).dismissOnTouchOutside(Boolean.FALSE).asCustom(chatLinkEditPopup).show();
    }

    /**
     * Sets the game sticker status to "1" while keeping result and game type, stores the content
     * through P0 by chat and clientSeq, and upserts the row; skipped once the screen is finishing.
     */
    public final void sendGameStickersMessage(MessageModel messageModel) {
        if (!isFinishing() && !isDestroyed()) {
            // The row's model now (its send status may have changed since the roll began).
            int at = chatAdapter == null ? -1 : chatAdapter.indexOfMessage(messageModel);
            if (at >= 0) messageModel = chatAdapter.getMessageAt(at);
            MsgGameStickersContent msgGameStickersContent = (MsgGameStickersContent) messageModel.getMessageTypeBaseModel();
            msgGameStickersContent.setStatus("1");
            msgGameStickersContent.setResult(msgGameStickersContent.getResult());
            msgGameStickersContent.setGameType(msgGameStickersContent.getGameType());
            messageModel.setMessageTypeBaseModel(msgGameStickersContent);
            MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
            msgBean.setmGameStickersMsgContent(GameStickersMsgContent.obtain(msgGameStickersContent.getGameType(),
                    msgGameStickersContent.getResult(), msgGameStickersContent.getStatus()));
            OIM.getInstance().getMessageManager().P0(messageModel.getChatId(), messageModel.getClientSeq(), msgBean.getContent());
            updateMessageOnUi(messageModel);
        }
    }

    public final void onLinkSettingClick(View view) {
        showLinkSettingPopup();
    }

    public final void onLinkAddClick(View view) {
        showChatLinkEditor(null, null);
    }

    /**
     * 直接发送消息
     */
    public final void sendDirect(MessageModel messageModel) {
        removeMessageById(messageModel.getClientSeq());
        if (MessageModel.TYPE_GAME_STICKER == messageModel.getMessageType() && messageModel.getMessageTypeBaseModel() != null
                && messageModel.getMessageTypeBaseModel() instanceof MsgGameStickersContent) {
            try {
                MsgGameStickersContent msgGameStickersContent = (MsgGameStickersContent) messageModel.getMessageTypeBaseModel();
                MsgGameStickersContent newContent;
                // 重新生成游戏表情结果
                if (1 == msgGameStickersContent.getGameType()) {
                    newContent = new MsgGameStickersContent(msgGameStickersContent.getGameType(), "" + GameEmojiUtil.rollDice(), "-1");
                } else if (2 == msgGameStickersContent.getGameType()) {
                    newContent = new MsgGameStickersContent(msgGameStickersContent.getGameType(), "" + GameEmojiUtil.throwRockPaperScissors(), "-1");
                } else {
                    newContent = null;
                }
                if (newContent != null) {
                    messageModel.setMessageTypeBaseModel(newContent);
                    if (chatAdapter != null) {
                        chatAdapter.removeAnimatingStickerId(messageModel.getClientSeq());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        messageModel.setsMsgId("");
        messageModel.setMsgStatus(1);
        messageModel.setMsgTime(TimeUtils.currentTime());
        sendMessageToServer(messageModel);
    }

    public final void refreshMessageItem(MessageModel messageItem) {
        if (chatAdapter != null) {
            chatAdapter.notifyMessageChanged(messageItem);
        }
    }

    /**
     * 转发结果
     */
    private void onForwardResult(ActivityResult result) {
        // Only RESULT_OK ends select mode and scrolls to the last row.
        if (result.getResultCode() == RESULT_OK) {
            exitMultiSelect();
            if (chatAdapter != null) {
                mBinding.rvMsgData.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Drops null models and models of another chat, then applies status and progress on the UI
     * thread.
     */
    public final void updateTranslateProgress(MessageModel messageModel, int status, int progress) {
        if (messageModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId()) && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> updateMessageProgress(messageModel, status, progress));
    }

    public final void cancelTopForSelf(String msgId) {
        setMessageTopType(msgId, 4);
    }

    public final void onScheduleClick(View view) {
        showScheduleDeleteMenu();
    }

    public final void onWithdrawResult(String msgId, boolean success) {
        hideDialog();
        if (success) {
            removeMessageById(msgId);
        } else {
            ToastUtil.show(R.string.chat_message_toast_withdraw_fail);
        }
    }

    public void refreshLinkPopup() {
        if (linksSettingPopup != null && linksSettingPopup.isShow()) {
            linksSettingPopup.showLinks();
        }
    }

    /**
     * Returns true in this class; the text, voice, sticker, media and file entries check it first,
     * so an override returning false blocks them.
     */
    public boolean canSendMessage() {
        return true;
    }

    /**
     * Resets the stored conversation's count to 0 when a conversation exists for chatId.
     */
    public final void clearUnreadCount() {
        ConversationEntity entity = OIM.getInstance().b().l(chatId);
        if (entity != null) {
            OIM.getInstance().b().y(entity, 0, true);
        }
    }

    public final void onMessageAddedOnUi(MessageModel messageModel) {
        // Scrolls only when upsertMessage returns true, outside select mode, while
        // autoScrollEnabled and with rows present.
        if (chatAdapter.upsertMessage(messageModel) && !chatAdapter.isSelectMode() && autoScrollEnabled && !messageList.isEmpty()) {
            scrollToBottom();
        }
    }

    public final void onSendTranslateConfigChanged(String targetChatId) {
        // Events with no chat id, or for another chat, are ignored.
        if (TextUtils.isEmpty(targetChatId)) {
            return;
        }
        if (!targetChatId.equals(chatId)) {
            return;
        }
        refreshTranslateSwitch();
    }

    /**
     * Copies activity score, daily score and member role onto the model only when
     * getActivityScoreInfo reports support; with this class's answer nothing changes.
     */
    public final void fillActivityScore(MessageModel messageModel) {
        Pair<Boolean, Pair<Long, Long>> scoreInfo = getActivityScoreInfo();
        if (scoreInfo.first.booleanValue()) {
            messageModel.setActivityScore(scoreInfo.second.first.longValue());
            messageModel.setDailyScore(scoreInfo.second.second.longValue());
            messageModel.setGroupMemberRole(getGroupMemberRole());
        }
    }

    /**
     * Shared by the send callbacks and incoming messages: drops null models, models without any id
     * and models of another chat, then upserts on the UI thread.
     */
    public void onMessageReceivedUi(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        if (messageModel.getsMsgId() == null && TextUtils.isEmpty(messageModel.getClientSeq())) {
            return;
        }
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(messageModel.getChatId()) && !chatId.equals(messageModel.getChatId())) {
            return;
        }
        runOnUiThread(() -> onMessageAddedOnUi(messageModel));
    }

    public final void loadScheduleInfo() {
        HttpEngine.request(new ScheduleGetInfoApi().setUserUid(userUid).setChatId(chatId).setIsGroup(isGroup ? 1 : 0),
                new SimpleHttpCallback<HttpData<ScheduleGetInfoApi.Response>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ScheduleGetInfoApi.Response> result) {
                // Unsuccessful answers and negative day counts leave scheduleDeleteOn as it was; 0
                // turns it off and any positive count on.
                if (result != null && result.isSuccess() && result.getData() != null && result.getData().getDelayDays() >= 0) {
                    int days = result.getData().getDelayDays();
                    scheduleDeleteOn = days != 0;
                }
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.handle(e);
            }
        });
    }

    public boolean isWithinRecallTime(MessageModel messageModel, BootInfo bootInfo) {
        // Elapsed time is now minus msgTime. A missing or zero limit disables withdraw. Example: a
        // 120000 ms limit allows a message sent 90000 ms ago but not one sent 130000 ms ago.
        long elapsed = TimeUtils.currentTime() - messageModel.getMsgTime();
        if (bootInfo == null) {
            bootInfo = SpManager.getInstance().getBootInfo();
        }
        long messageRecallTimeMilli;
        if (bootInfo != null && bootInfo.getConfigInfo() != null) {
            messageRecallTimeMilli = bootInfo.getConfigInfo().getMessageRecallTimeMilli();
        } else {
            messageRecallTimeMilli = 0L;
        }
        if (messageRecallTimeMilli == 0L) {
            return false;
        }
        return elapsed <= messageRecallTimeMilli;
    }

    /**
     * Looks the pinned message up by clientSeq and opens it; the loading dialog is hidden in
     * openMessageByQuickSearch.
     */
    public final void jumpToTopMessage(int position) {
        GroupMsgTopListApi.MsgTopBean item = topAdapter.getItem(position);
        if (!TextUtils.isEmpty(chatId) && item != null && item.getMessage() != null) {
            showLoadingDialog("");
            OIM.getInstance().getMessageManager().findMessageByClientSeq(chatId, item.getMessage().getClientSeq(), msgBean -> openMessageByQuickSearch(msgBean));
        }
    }

    /**
     * Search results can open the sticker mall, collect a sticker or send it; a null sticker is
     * not sent.
     */
    public final void showStickersSearchPopup() {
        new XPopup.Builder(this).autoFocusEditText(false).enableDrag(false).hasNavigationBar(false).offsetY(-getNavigationBarHeightApi15())
                .asCustom(new MessageStickersSearchPopup(this, userUid, chatId, new MessageStickersSearchPopup.OnActionListener() {
            @Override
            public void onOpenMall() {
                StickersMallActivity.launch(BaseChatActivity.this, chatId);
            }

            @Override
            public void onCollect(StickersBean bean) {
                addStickerToCollection(bean);
            }

            @Override
            public void onSend(StickersBean bean) {
                if (bean == null) {
                    return;
                }
                sendStickerMessage(bean);
            }
        })).show();
    }

    /**
     * Text, @ text and type 500 count as text for translation and for the translated checks.
     */
    public boolean isTranslatableType(MessageModel messageModel) {
        return messageModel != null
                && (messageModel.getMessageType() == MessageModel.TYPE_TEXT || MessageModel.TYPE_TEXT_AT == messageModel.getMessageType() || 500 == messageModel.getMessageType());
    }

    // 收到的消息展示后记录，等待上报已读
    public final void onMessageShown(MessageModel messageModel) {
        // Queued only for received messages whose status is sent or received and that are unread,
        // once per id.
        if (!messageModel.isMeSend && (messageModel.getMsgStatus() == MessageModel.STATUS_SENT || messageModel.getMsgStatus() == MessageModel.STATUS_RECEIVED)
                && !messageModel.isRead() && !unreadIds.contains(messageModel.getHaveReadSMsgId())) {
            unreadIds.add(messageModel.getHaveReadSMsgId());
        }
    }

    public final void removeLinkFromPopup(ChatLinkRvAdapter.ChatLinkVO item) {
        if (linksSettingPopup != null && linksSettingPopup.isShow()) {
            linksSettingPopup.removeLink(item);
        }
    }

    public final Object openImagePicker(Object o) {
        // A file size limit that does not parse as a number falls back to 200.
        String maxSize = SpManager.getInstance().getFileMaxSize();
        long maxFileSize;
        try {
            maxFileSize = Long.parseLong(maxSize);
        } catch (Exception e) {
            e.printStackTrace();
            maxFileSize = 200L;
        }
        PictureSelectorUtil.openGallery(this, maxFileSize, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                sendLocalMedia(result);
            }

            @Override
            public void onCancel() {
            }
        });
        return null;
    }

    /**
     * 语音播放
     */
    public final void playVoiceMessage(MessageModel messageModel, boolean isAutoPlay) {
        // Tap mode (isAutoPlay true) toggles; earpiece mode always stops first and then plays. On
        // stop a received message is marked read and listened and R0 is called with 1 for its
        // clientSeq; starting play also queues its sMsgId for the read report.
        MsgVoiceContent msgVoiceContent = (MsgVoiceContent) messageModel.getMessageTypeBaseModel();
        boolean startPlay = true;
        if (isAutoPlay) {
            // On a tap, a voice message that is already playing (isPlaying() true) is stopped and not
            // restarted, so a second tap acts as stop.
            if (msgVoiceContent.isPlaying()) {
                VoicePlayer.getInstance().stop();
                msgVoiceContent.setPlaying(false);
                startPlay = false;
            }
        } else {
            VoicePlayer.getInstance().stop();
            msgVoiceContent.setPlaying(false);
        }
        if (startPlay) {
            Pair<Boolean, String> filePair = MessageExtUtils.getVoiceFile(messageModel);
            msgVoiceContent.setPlaying(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onStop(String mediaUniqueId) {
                    MsgVoiceContent voiceContent = (MsgVoiceContent) messageModel.getMessageTypeBaseModel();
                    voiceContent.setPlaying(false);
                    if (!messageModel.isMeSend()) {
                        messageModel.setRead(true);
                        voiceContent.setListened(true);
                        OIM.getInstance().getMessageManager().R0(chatId, messageModel.getClientSeq(), 1);
                    }
                    chatAdapter.notifyMessageChanged(messageModel);
                }

                @Override
                public void onStart(String currentUniqueId) {
                    ((MsgVoiceContent) messageModel.getMessageTypeBaseModel()).setPlaying(true);
                    chatAdapter.notifyMessageChanged(messageModel);
                }

                @Override
                public void onProgress(String mediaUniqueId, int duration) {
                }
            }, "" + messageModel.getClientSeq(), filePair.second, this, isAutoPlay);
            String messageId = messageModel.getsMsgId();
            if (!unreadIds.contains(messageId)) {
                unreadIds.add(messageId);
            }
        }
        LogUtils.dTag("BaseChatActivity", "更新语音消息状态: ----->" + messageModel);
        chatAdapter.notifyMessageChanged(messageModel);
    }

    public final void onMultiSelectCountChanged(int count) {
        updateMultiSelectButtons(count);
    }

    /**
     * Menu 1000 picks images, 1001 starts a video call and 1002 a voice call, 1003 picks files,
     * 1004 opens collections and 1006 translate settings; other ids are ignored.
     */
    public final void onBottomMenuClick(int menu) {
        if (menu == 1000) {
            onImagePick();
        } else if (menu == 1001) {
            startCall(true);
        } else if (menu == 1002) {
            startCall(false);
        } else if (menu == 1003) {
            onFileSelect();
        } else if (menu == 1004) {
            openCollectList();
        } else if (menu == 1006) {
            TranslateSettingActivity.start(this, chatId);
        }
    }

    public abstract int getGroupMemberRole();

    /**
     * onJumpReady and onNewIntent call it with true to move to jumpMessage.
     */
    public abstract void loadHistoryMessages(boolean jump);

    /**
     * Receives 1 or 2 for pinning and 3 or 4 for the cancel paths chosen in showTopMenu.
     */
    public abstract void setMessageTopType(String messageId, int topType);

    public abstract void onBottomBarCustomClick();

    public abstract void startCall(boolean isVideo);

    /**
     * True makes onChatMessageReceived drop the message before it is shown or translated.
     */
    public abstract boolean isSpecialMessage(MessageModel messageModel);

    public abstract void onCardMessageClick(MessageModel messageModel);

    public abstract void onCustomMessageClick(MessageModel messageModel);

    public abstract void onAvatarClick(MessageModel messageModel);

    public abstract void onAvatarLongClick(View avatarView, MessageModel messageModel);

    /**
     * 聊天设置
     */
    public abstract void openChatSettings();
}
