/*
 * Shows the messages packed inside a merged-forward message as a list and opens each entry
 * according to its type. initView reads the chat id, the root forward id, the current id and the
 * nesting depth from the intent, builds the adapter, then loads the merged message on a background
 * thread. Success, failure and cancel all end in bindMessages, which either fills the adapter or
 * closes the screen. Row clicks arrive through the callback set in onEvent and lead to image
 * preview, voice playback, file detail, a link page, or another instance of this activity one
 * layer deeper. Voice playback uses the shared VoicePlayer, whose callbacks update the row's model
 * and redraw that row.
 */
package com.app.im.chat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.audio.VoicePlayListener;
import com.obsarex.base.audio.VoicePlayer;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.base.view.custom.RecycleViewDivider;
import com.obsarex.base.view.web.ChatLinkActivity;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.ForwardDetailAdapter;
import com.obsarex.im.chat.databinding.ActivityForwardDetailBinding;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.viewholder.BaseMessageHolder;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.obsarex.mediapick.PicturePreviewUtil;
import com.obsarex.mediapick.PreviewModel;
import com.owen.im.OIM;
import com.owen.im.internal.model.message.MergeForwardMessage;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ForwardDetailActivity extends BaseActivity<ActivityForwardDetailBinding> {
    public static final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * curMsgFp names the message being expanded, while msgFp stays the root forward at every
     * depth; a first-layer open has no curMsgFp and falls back to msgFp.
     */
    public String chatId, msgFp, curMsgFp;
    public boolean isGroup;
    /**
     * Nesting depth: 1 when opened from the chat, and one more for each nested forward opened from
     * here.
     */
    public int layers;
    public final int maxLayers = JIMSdk.getInstance().getConfig().getMaxForwardLayers(); // 转发允许的最大层数
    public ForwardDetailAdapter adapter;
    /**
     * Stays null until the background load succeeds; refreshItem redraws nothing while it is null.
     */
    public MergeForwardMessage mergeMessage = null;


    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.rv);
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        curMsgFp = getIntent().getStringExtra("curMsgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        layers = getIntent().getIntExtra("layers", 1);
        // Example: launch() sends no curMsgFp, so at layer 1 curMsgFp becomes msgFp and the root
        // forward itself is loaded.
        if (TextUtils.isEmpty(curMsgFp)) {
            curMsgFp = msgFp;
        }
        // Finishing here skips initAdapter, so adapter stays null; onEvent and onDestroy both have
        // to cope with that.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
        } else {
            // The adapter must exist before loadMergeMessage, because bindMessages writes the
            // loaded messages into it.
            disableItemAnimator();
            initAdapter();
            styleTitle();
            loadMergeMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player so a voice message does not keep playing after this screen
        // leaves the foreground.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        // adapter is null when initView finished early; the exception is swallowed so
        // super.onDestroy and the player teardown still run.
        try {
            mBinding.rv.setAdapter(null);
            adapter.release();
        } catch (Exception ignored) {

        }
        super.onDestroy();
        VoicePlayer.getInstance().onDestroy();

    }

    @Override
    public void onEvent() {
        if (adapter == null) return; // closed in initView: no ids
        adapter.setActionCallback(new BaseMessageHolder.OnMsgActionCallback() {
            @Override
            public void onResendMessage(MessageModel msg) {

            }

            @Override
            public void onAction(int viewId, int type, int action, boolean isShowToolPop, String content) {
                // viewId is used as a row index into the adapter's data.
                MessageModel model = adapter.getData().get(viewId);
                if (model == null) return;
                // Action 0 is a tap handled by message type: 1 and 2 preview an image, 4 toggles
                // voice, 5 opens file detail, 18 opens a nested forward. Action 6 opens the link
                // text in content.
                if (action == 0) {
                    // 按消息类型处理点击
                    switch (type) {
                        case 1:
                        case 2:
                            if (model.getMessageTypeBaseModel().getUrl() != null) {
                                previewImage(model);
                            }
                            break;
                        case 4:
                            toggleVoicePlayback(model, true);
                            break;
                        case 5:
                            if (model.getMessageTypeBaseModel().getUrl() != null) {
                                openFileDetail(model);
                            }
                            break;
                        case 18:
                            // Once depth passes the limit, nested forwards stop opening. If
                            // maxLayers were 3, the screen at layer 3 could still open layer 4,
                            // but layer 4 ignores the tap.
                            if (layers > maxLayers) return;
                            openNestedForward(model);
                            break;
                    }
                } else if (action == 6) {
                    // 打开链接
                    ChatLinkActivity.start(ForwardDetailActivity.this, 1, content, model.getClientSeq() + "");
                }
            }
        });
    }

    /**
     * 预览图片
     */
    public final void previewImage(MessageModel model) {
        // Type 2 is previewed as a GIF; both the thumbnail and the full URL pass through
        // formatText first.
        boolean isGif = model.getMessageType() == 2;
        PicturePreviewUtil.preview(this, new PreviewModel(formatText(model.getMessageTypeBaseModel().getThumbUrl()), formatText(model.getMessageTypeBaseModel().getUrl()), isGif));
    }

    public final String formatText(String text) {
        return MessageExtUtils.getDownloadUrl(text);
    }

    /**
     * 打开文件详情
     */
    public final void openFileDetail(MessageModel model) {
        Intent intent = new Intent(this, FileDetailActivity.class);
        intent.putExtra("chatId", chatId);
        // The tapped entry's client sequence is sent as msgFp, so the file screen looks up that
        // inner message within chatId.
        intent.putExtra("msgFp", model.getClientSeq());
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }
    public final void bindMessages() {
        // Closes the loading dialog from loadMergeMessage; every load outcome reaches this line.
        hideDialog();
        // A failed or cancelled load leaves mergeMessage null, so those paths show the
        // no-such-message toast and close the screen.
        if (mergeMessage == null || mergeMessage.getMsgBeans() == null) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        setTitle(mergeMessage.getTitle());
        // Raw message beans are converted to MessageModel, the type the adapter and the click
        // handling work with.
        adapter.replaceMessages(OIMMsgBeanConverterUtils.toMessageModels(mergeMessage.getMsgBeans()));
    }


    private void initAdapter() {
        // The second argument is true once depth exceeds maxLayers, the same test that blocks
        // nested opens in onEvent.
        adapter = new ForwardDetailAdapter(isGroup, layers > maxLayers);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mBinding.rv.setLayoutManager(manager);
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setHasFixedSize(true);
    }

    private void disableItemAnimator() {
        RecyclerView.ItemAnimator itemAnimator = mBinding.rv.getItemAnimator();
        if (itemAnimator != null) {
            mBinding.rv.setItemAnimator(null);
        }
    }

    private void styleTitle() {
        if (mTvCenterTitle != null) {
            // The size is given in pixels, so 16dp is converted first.
            mTvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(getApplicationContext(), 16));
            mTvCenterTitle.setTypeface(Typeface.DEFAULT);
        }
    }

    private void refreshItem(MessageModel model) {
        if (adapter != null && mergeMessage != null) {
            // The row is found by the model's position in the adapter data. No redraw is made
            // before the merged message has loaded.
            adapter.notifyItemChanged(adapter.getData().indexOf(model));
        }
    }

    private void loadMergeMessage() {
        showLoadingDialog("");
        // The fetch runs on a cached thread pool. Each of the three outcome callbacks calls
        // bindMessages, so the dialog shown above is always closed.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<MergeForwardMessage>() {
            @Override
            public MergeForwardMessage doInBackground() throws Throwable {
                // Sends the root id, the current id and the depth together, so nested layers are
                // resolved inside the same root forward.
                return OIM.getInstance().getMessageManager().getMergeForwardMessage(chatId, msgFp, curMsgFp, layers);
            }

            @Override
            public void onSuccess(MergeForwardMessage result) {
                mergeMessage = result;
                bindMessages();
            }

            @Override
            public void onFail(Throwable t) {
                bindMessages();
            }

            @Override
            public void onCancel() {
                bindMessages();
            }
        });
    }

    /**
     * 打开合并转发的详情页
     */
    public final void openNestedForward(MessageModel model) {
        // Example: a tap at layer 2 starts a new screen at layer 3 with the same chatId and root
        // msgFp, and the tapped entry's client sequence as curMsgFp.
        launchWithCurMsgFp(this, chatId, msgFp, model.getClientSeq(), isGroup, layers + 1);
    }

    /**
     * 播放或停止播放语音消息
     *
     * @param model    语音数据
     */
    public final void toggleVoicePlayback(MessageModel model, boolean isEffect) {
        // The cast relies on this method being reached only from the type 4 case in onEvent.
        MsgVoiceContent voiceContent = (MsgVoiceContent) model.getMessageTypeBaseModel();
        // A tap on a row that is playing stops it; a tap on any other row starts playback.
        if (voiceContent.isPlaying()) {
            VoicePlayer.getInstance().stop();
            voiceContent.setPlaying(false);
        } else {
            // Only the second element of the pair, the file path, is used for playback.
            Pair<Boolean, String> voiceFile = MessageExtUtils.getVoiceFile(model);
            // Marked as playing before play() so the refresh at the end shows the new state at
            // once; onStart sets it again and resets progress to 0.
            voiceContent.setPlaying(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {

                @Override
                public void onStop(String tag) {
                    voiceContent.setPlaying(false);
                    refreshItem(model);
                }

                @Override
                public void onProgress(String tag, int duration) {
                    model.setProgress(duration);
                    refreshItem(model);
                }

                @Override
                public void onStart(String tag) {
                    model.setProgress(0);
                    voiceContent.setPlaying(true);
                    refreshItem(model);
                }
            }, model.getClientSeq() + "", voiceFile.second, this, isEffect);
        }
        // Runs on both paths, so the row is redrawn right after stopping and right after starting.
        refreshItem(model);
    }

    public static void launch(Context context, String chatId, String msgFp, boolean isGroup) {
        // Opens the top layer: depth 1 and no curMsgFp, so initView falls back to msgFp.
        launchWithLayers(context, chatId, msgFp, isGroup, 1);
    }

    public static void launchWithLayers(Context context, String chatId, String msgFp, boolean isGroup, int layers) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        context.startActivity(intent);
    }

    /**
     * Used for nested opens, where curMsgFp differs from the root msgFp.
     */
    public static void launchWithCurMsgFp(Context context, String chatId, String msgFp, String curMsgFp, boolean isGroup, int layers) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("curMsgFp", curMsgFp);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layers);
        context.startActivity(intent);
    }

}
