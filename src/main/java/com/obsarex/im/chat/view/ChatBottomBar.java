package com.obsarex.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsarex.base.http.api.UserInfoApi;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.EmojiFragmentAdapter;
import com.obsarex.im.chat.adapter.EmojiPackageAdapter;
import com.obsarex.im.chat.adapter.QuickEmojiAdapter;
import com.obsarex.im.chat.bean.BigEmojiPackage;
import com.obsarex.im.chat.bean.EmojiBean;
import com.obsarex.im.chat.bean.EmojiPackage;
import com.obsarex.im.chat.bean.StickersBean;
import com.obsarex.im.chat.utils.EmojiManage;
import com.obsarex.im.chat.utils.KeyBoardUtils;
import com.obsarex.im.chat.view.audio.AudioRecorderButton;
import com.obsarex.im.chat.view.emoji.EmojiInputFilter;
import com.obsarex.im.chat.view.emoji.EmojiLargeInputFilter;
import com.obsarex.im.chat.view.listener.KeyboardChangeListener;
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatBottomBar extends LinearLayout {
    public int maxLength;
    /**
     * 表情数据list
     */
    public List<Integer> emojiIndexes;
    /**
     * 根View
     */
    public View rootView;
    /**
     * 聊天面板layout
     */
    public LinearLayout chatLayout;
    /**
     * 聊天详情页主体内容view
     */
    public View contentView;
    /**
     * 自定义消息列表
     */
    public RecyclerView customRecyclerView;
    /**
     * 键盘弹起高度
     */
    public int softInputHeight;
    /**
     * 键盘弹起高度存储
     */
    public String prefsName = "softInputHeight";
    public SharedPreferences preferences;
    public AppCompatActivity activity;
    public InputMethodManager inputMethodManager;
    /**
     * 引用消息  内容View
     */
    public LinearLayout quoteLayout;
    /**
     * 引用消息 姓名View
     */
    public TextView quoteNameTv;
    /**
     * 引用消息内容View
     */
    public TextView quoteContentTv;
    /**
     * 引用消息删除按钮
     */
    public ImageView quoteDeleteIv;
    /**
     * 私聊提示View
     */
    public TextView privateChatTv;
    public boolean quoteShowing = false;
    /**
     * 输入框
     */
    public ChatInputEditText inputEdt;
    /**
     * 左侧更多功能menu
     */
    public ImageView leftMenuIv;
    /**
     * 表情Menu
     */
    public ImageView emojiIv;
    /**
     * 发送Menu
     */
    public ImageView sendIv;
    /**
     * 发送语音按钮
     */
    public ImageView sendAudioIv;
    /**
     * 照片Menu
     */
    public ImageView imageMenuView;
    /**
     * 文件Menu
     */
    public ImageView fileMenuView;
    /**
     * 视频通话Menu
     */
    public ImageView videoCallMenuView;
    /**
     * 语音通话Menu
     */
    public ImageView voiceCallMenuView;
    /**
     * 收藏Menu
     */
    public ImageView collectMenuView;
    /**
     * 位置Menu
     */
    public ImageView geoMenuView;
    /**
     * 翻译Menu
     */
    public ImageView translateMenuView;
    /**
     * 快捷表情列表
     */
    public RecyclerView quickEmojiRv;
    /**
     * 锚点view
     */
    public View anchorView;
    /**
     * 表情面板
     */
    public LinearLayout emojiPanel;
    public ImageView emojiSearchIv;
    public ViewPager2 emojiPager;
    public RecyclerView emojiNavRecycler;
    public EmojiFragmentAdapter emojiFragmentAdapter;
    public EmojiPackageAdapter emojiPackageAdapter;
    public List<EmojiPackage> emojiPackages;
    /**
     * 语音面板
     */
    public ConstraintLayout audioPanel;
    /**
     * 语音展示和面板切换区域
     */
    public View chatArea;
    public AudioRecorderButton audioRecorderButton;
    public TextView voiceLengthTv;
    public TextView audioTipsTv;
    public ImageView cancelIv;
    public ChatBottomBarCallback callback;
    public String mentionText;
    public boolean useDefaultEmoji = true;
    public EmojiFragmentAdapter.EmojiFragmentAdapterListener emojiListener = new EmojiFragmentAdapter.EmojiFragmentAdapterListener() {
        @Override
        public void onMoreClick() {
            inputEdt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void onStickerClick(StickersBean stickersBean) {
            //点击了大表情
            if (callback != null) {
                callback.onStickerClick(stickersBean);
            }
        }

        @Override
        public void onEmojiClick(View view, EmojiBean emojiBean) {
            if (emojiBean.itemType == 2) {
                return;
            }

            String emoji = EmojiInputFilter.emojiTexts[emojiBean.index];

            if (inputEdt.getText().length() + emoji.length() > 512) {
                return;
            }

            int at = Selection.getSelectionEnd(getInput().getText());
            if (inputEdt.getText() == null) {
                inputEdt.append(emoji);
            } else {
                if (at == -1) {

                    inputEdt.append(emoji);
                } else {

                    inputEdt.getText().insert(at, emoji);
                }
            }
        }


    };
    /**
     * 键盘弹出的监听
     */
    public KeyboardChangeListener keyboardListener;
    public boolean keyboardChangeEnabled = true;
    public boolean recyclerTouchEnabled = true;
    public OnChatBottomMenuClickListener menuClickListener;
    public EmojiManage.OnEmojiModifyListener emojiModifyListener = new EmojiManage.OnEmojiModifyListener() {
        @Override
        public void onEmojiModified() {
            refreshCurrentEmojiPage();
        }

        @Override
        public void onPackageModified() {
            refreshEmojiPackages();
        }
    };


    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        EmojiManage.getInstance().init(context, (userInfo == null ? "" : userInfo.getUserUid()));
    }

    public ChatBottomBar(Context context) {
        super(context);
        init(context, null);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        initActivity(((AppCompatActivity) context));
        softInputHeight = preferences.getInt("soft_input_height", 0);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameTv = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentTv = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIv = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatTv = rootView.findViewById(R.id.tv_private_chat);
        inputEdt = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIv = rootView.findViewById(R.id.bottom_left_menu_iv);
        anchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);

        emojiIv = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIv = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIv = rootView.findViewById(R.id.bottom_send_audio);
        imageMenuView = rootView.findViewById(R.id.bottom_menu_image_iv);
        fileMenuView = rootView.findViewById(R.id.bottom_menu_file_iv);
        videoCallMenuView = rootView.findViewById(R.id.bottom_menu_video_iv);
        voiceCallMenuView = rootView.findViewById(R.id.bottom_menu_voice_iv);
        collectMenuView = rootView.findViewById(R.id.bottom_menu_collect_iv);
        geoMenuView = rootView.findViewById(R.id.bottom_menu_geo_iv);
        translateMenuView = rootView.findViewById(R.id.bottom_menu_translate_iv);
        quoteContentTv.setFilters(new InputFilter[]{new EmojiInputFilter(getContext(), 18f)});
        setMaxLength(512);
        emojiIndexes = new ArrayList<>();
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            emojiIndexes.add(EmojiInputFilter.emojiResIds[i]);
        }
        initMenuListeners();

        initInputListeners();
        quickEmojiRv = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 7);
        quickEmojiRv.setLayoutManager(gridLayoutManager);
        List<EmojiBean> emojis = new ArrayList<>();
        emojis.add(new EmojiBean(R.drawable.e_02_joy, 1, emojiIndexes.indexOf(R.drawable.e_02_joy)));
        emojis.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1, emojiIndexes.indexOf(R.drawable.e_04_sweat_smile)));
        emojis.add(new EmojiBean(R.drawable.e_23_sob, 1, emojiIndexes.indexOf(R.drawable.e_23_sob)));
        emojis.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1, emojiIndexes.indexOf(R.drawable.e_03_heart_eyes)));
        emojis.add(new EmojiBean(R.drawable.e_07_yum, 1, emojiIndexes.indexOf(R.drawable.e_07_yum)));
        emojis.add(new EmojiBean(R.drawable.e_12_scream, 1, emojiIndexes.indexOf(R.drawable.e_12_scream)));
        emojis.add(new EmojiBean(R.drawable.e_14_smirk, 1, emojiIndexes.indexOf(R.drawable.e_14_smirk)));
        QuickEmojiAdapter quickEmojiAdapter = new QuickEmojiAdapter(emojis);
        quickEmojiRv.setAdapter(quickEmojiAdapter);
        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> onQuickEmojiClick(emojis, adapter, view, position));
        EmojiManage.getInstance().addOnEmojiModifyListener(emojiModifyListener);
        updateMenuVisibility();
    }

    public void updateMenuVisibility() {
        if (SpManager.getInstance().isFileMenuEnabled()) {
            fileMenuView.setVisibility(VISIBLE);
        } else {
            fileMenuView.setVisibility(GONE);
        }
        if (SpManager.getInstance().isImageMenuEnabled()) {
            imageMenuView.setVisibility(VISIBLE);
        } else {
            imageMenuView.setVisibility(GONE);
        }
    }

    public final void initInputListeners() {


        // 内容区域点击 （设置按钮 和 表情消失）
        inputEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (emojiPanel != null && emojiPanel.isShown()) {

                        fixContentHeight();
                        hideEmojiPanel(true);
                        hideAudioPanel();
                        scheduleRelayout();
                    }
                }
                return false;
            }
        });



        inputEdt.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event) );

        inputEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    setSendButtonVisible(true);
                }
            }
        });
        inputEdt.setOnMentionInputListener(new ChatInputEditText.OnMentionInputListener() {
            @Override
            public void onInput(String str) {
                if (str.equals("@") || str.equals("＠")) {
                    if (callback != null) {
                        callback.onMentionInput();
                    }
                }
            }
        });

    }

    public static boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    public final void initMenuListeners() {
        quoteDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                clearQuote();
            }
        });
        emojiIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateEmojiPanel(softInputHeight);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    // 如果当前已经显示了
                    fixContentHeight();
                    hideEmojiPanel(true);
                    scheduleRelayout();

                } else {
                    // 没显示
                    if (KeyBoardUtils.isSoftInputVisible(activity)) {
                        // 如果键盘已显示，则先隐藏键盘
                        fixContentHeight();
                        showEmotionPanel();
                        scheduleRelayout();
                    } else {
                        // 直接显示EmotionPanel
                        showEmotionPanel();
                    }
                    refreshEmojiPackages();
                    refreshCurrentEmojiPage();
                    hideAudioPanel();
                    setSendButtonVisible(true);
                }
            }
        });

        sendIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputEdt.getText().toString();

                if (callback != null && !TextUtils.isEmpty(message)) {
                    //点击Icon发送文本消息
                    callback.onSendText( message, getAtInfo());
                    inputEdt.setText("");

                }
            }
        });
        sendAudioIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyboard();
                hideEmojiPanel(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        initAudioRecorder();

                    }
                }, 200);
            }
        });
        ClickUtils.applySingleDebouncing(imageMenuView, this::onImageMenuClick);
        ClickUtils.applySingleDebouncing(collectMenuView, this::onCollectMenuClick);
        ClickUtils.applySingleDebouncing(fileMenuView, this::onFileMenuClick);
        ClickUtils.applySingleDebouncing(videoCallMenuView, this::onVideoMenuClick);
        ClickUtils.applySingleDebouncing(voiceCallMenuView, this::onVoiceMenuClick);
        ClickUtils.applySingleDebouncing(geoMenuView, this::onGeoMenuClick);
        ClickUtils.applySingleDebouncing(translateMenuView, this::onTranslateMenuClick);
    }

    public final void inflateEmojiPanel(int curHeight) {
        if (emojiPanel == null) {
            View emojiStub = ((ViewStub) rootView.findViewById(R.id.bottom_emoji_stub)).inflate();
            emojiPanel = emojiStub.findViewById(R.id.emoji_panel_ll);
            emojiSearchIv = emojiStub.findViewById(R.id.emoji_search_iv);
            emojiNavRecycler = emojiStub.findViewById(R.id.rv_emoji_nav);

            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
            params.height = Math.max(curHeight, dpToPx(300));
            emojiPanel.setLayoutParams(params);
            emojiPager = emojiStub.findViewById(R.id.vp);
            setupEmojiPanel(activity, emojiSearchIv, emojiNavRecycler);
        }
    }

    public final int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public final void setupEmojiPanel(AppCompatActivity activity, ImageView emojiSearchIv, RecyclerView emojiNavRecycler) {
        if (useDefaultEmoji) {
            emojiPackages = EmojiManage.getDefaultPackages();
        } else {
            emojiPackages = EmojiManage.getBasicPackages();
            emojiSearchIv.setVisibility(View.GONE);
            emojiNavRecycler.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(View.GONE);
        }
        List<BigEmojiPackage> bigEmojiPackages = EmojiManage.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojiPackages);
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiListener, emojiPackages);
        emojiPager.setOffscreenPageLimit(20);
        emojiPager.setAdapter(emojiFragmentAdapter);
        emojiPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }

                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (emojiNavRecycler != null) {
                            emojiNavRecycler.smoothScrollToPosition(position);
                        }
                    }
                }
                if (emojiPackageAdapter != null) {
                    emojiPackageAdapter.notifyDataSetChanged();
                }
            }
        });

        emojiSearchIv.setOnClickListener((view) -> onEmojiSearchClick(view));
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        emojiNavRecycler.setLayoutManager(linearManager);
        emojiNavRecycler.setHasFixedSize(true);

        int curPosition = emojiPager.getCurrentItem();
        if (curPosition < emojiPackages.size()) {
            emojiPackages.get(curPosition).isSelect = true;
        }
        emojiPackageAdapter = new EmojiPackageAdapter(emojiPackages);

        emojiPackageAdapter.setOnItemClickListener((adapter, view, position) -> onEmojiPackageClick(adapter, view, position));
        emojiNavRecycler.setAdapter(emojiPackageAdapter);
    }

    public final void onEmojiSearchClick(View view) {
        //搜索单击
        if (callback != null) {
            callback.onSearchEmoji();
        }
    }

    public final void onEmojiPackageClick(BaseQuickAdapter adapter, View view, int position) {
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (emojiPager != null) {
            emojiPager.setCurrentItem(position);
        }
    }

    public final void inflateAudioPanel() {
        if (audioPanel == null) {
            PermissionsUtils.requestAudioPermission(new PermissionsUtils.PermissionsCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {

                }

                @Override
                public void onDenied() {
                    ToastUtil.show(getResources().getString(R.string.audio_toast_permission_denied));
                }
            });
            View stubView = ((ViewStub) rootView.findViewById(R.id.bottom_audio_stub)).inflate();
            audioPanel = stubView.findViewById(R.id.audio_panel_ll);
            audioRecorderButton = stubView.findViewById(R.id.record_button);
            voiceLengthTv = stubView.findViewById(R.id.tv_voice_length);
            cancelIv = stubView.findViewById(R.id.iv_cancel);
            audioRecorderButton.setVoiceLength(voiceLengthTv);
            audioTipsTv = stubView.findViewById(R.id.tv_tips);
            audioRecorderButton.setVoiceImage(null);
            voiceLengthTv.setText("• 00:00");
        }
    }

    public final void onQuickEmojiClick(List<EmojiBean> emojis, BaseQuickAdapter adapter, View view, int position) {
        EmojiBean bean = emojis.get(position);
        if (bean.getItemType() == 2) return;

        setSendButtonVisible(true);

        if (emojiListener != null) {
            emojiListener.onEmojiClick(view, bean);
        }
    }

    /**
     * 点击图片消息Menu
     *
     * @param view
     */
    public final void onImageMenuClick(View view) {
        //用户点击
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_IMAGE);
        }
    }

    public final void onCollectMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_COLLECT);
        }
    }

    public final void onFileMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_FILE);
        }
    }

    public final void onVideoMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_VIDEO);
        }
    }

    public final void onVoiceMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_VOICE);
        }
    }

    public final void onGeoMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_GEO);
        }
    }

    public final void onTranslateMenuClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(OnChatBottomMenuClickListener.BOTTOM_MENU_TRANSLATE);
        }
    }

    /**
     * 显示表情键盘
     */
    public final void showEmotionPanel() {
        int value = softInputHeight;
        if (value <= 0) {
            value = dpToPx(300);
        }

        hideInputKeyboard();

        String.format("showEmotionLayout: softInputHeight==%s ，default == %s", value, dpToPx(300));

        value = Math.max(value, dpToPx(300));
        emojiPanel.getLayoutParams().height = value;

        emojiIv.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.requestLayout();
        getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    /**
     * fix content view height
     */

    public final void fixContentHeight() {
        LayoutParams paramsContentView = (LayoutParams) contentView.getLayoutParams();
        paramsContentView.height = contentView.getHeight();
        paramsContentView.weight = 0.0f;
    }

    /**
     * key board gone
     */

    public final void hideInputKeyboard() {
        if (inputEdt == null) {
            return;
        }
        inputEdt.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);

    }

    /**
     * relayout emoji
     */

    public final void relayoutEmojiPanel() {
        if (emojiPanel != null && emojiPanel.isShown()) {

            emojiPanel.requestLayout();
        }
        /** restore contentView */
        LayoutParams paramsContentView = (LayoutParams) contentView.getLayoutParams();
        paramsContentView.weight = 1.0f;
    }

    public final void scheduleRelayout() {



        inputEdt.postDelayed(() -> relayoutEmojiPanel(), 200);
    }

    public void initActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public final void setSendButtonVisible(boolean flag) {
        if (flag) {
            sendAudioIv.setVisibility(View.GONE);
            sendIv.setVisibility(VISIBLE);
        } else {
            sendAudioIv.setVisibility(VISIBLE);
            sendIv.setVisibility(View.GONE);
        }
    }

    public final void hideEmojiPanel(boolean doSync) {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(GONE);
            emojiIv.setImageResource(R.drawable.ic_chat_emoji);
            if (doSync) {
                focusInputAndScroll();
            }
        }
    }

    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(GONE);
        }
    }

    public final void showAudioPanel() {
        audioPanel.setVisibility(View.VISIBLE);
        audioPanel.requestLayout();
        getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void focusInputAndScroll() {
        if (inputEdt == null) return;
        inputEdt.requestFocus();
        inputEdt.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdt, 0);
                getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        });
    }

    public final void initAudioRecorder() {
        inflateAudioPanel();
        showAudioPanel();
        if (audioRecorderButton != null) {
            audioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioRecorderListener() {
                @Override
                public void onError() {

                    ToastUtil.show(getResources().getString(R.string.audio_toast_error));
                }

                @Override
                public void onCancel(boolean tooShort) {
                    if (tooShort) {
                        ToastUtil.show(getResources().getString(R.string.audio_toast_too_short));
                    } else {
                        ToastUtil.show(getResources().getString(R.string.audio_toast_cancel));
                    }

                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(String path) {
                    if (callback != null) {
                        callback.onAudioRecorded(path);
                    }
                }
            });
            audioRecorderButton.setChangeStateListener(new AudioRecorderButton.ChangeStateListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == AudioRecorderButton.STATE_START) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        audioTipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send_right));
                        cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                        voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                    } else if (state == AudioRecorderButton.STATE_RECORDING) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        audioTipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send_right));
                        cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                        voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                    } else if (state == AudioRecorderButton.STATE_WANT_CANCEL) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        audioTipsTv.setText(getResources().getString(R.string.audio_up_cancel_send));
                        cancelIv.setImageResource(R.drawable.iv_record_cancel_press);
                        voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                    } else if (state == AudioRecorderButton.STATE_IDLE) {
                        audioRecorderButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        audioTipsTv.setText(getResources().getString(R.string.audio_press_tips));
                        cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                        voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.color_2E3033_C2C5CC));
                        voiceLengthTv.setText("• 00:00");
                    }
                }
            });
        }
    }

    /**
     * bottom menu click listener
     */
    public interface OnChatBottomMenuClickListener {
        int BOTTOM_MENU_IMAGE = 1000;
        int BOTTOM_MENU_VIDEO = 1001;
        int BOTTOM_MENU_VOICE = 1002;
        int BOTTOM_MENU_FILE = 1003;
        int BOTTOM_MENU_COLLECT = 1004;
        int BOTTOM_MENU_GEO = 1005;
        int BOTTOM_MENU_TRANSLATE = 1006;

        void onMenuClick(int type);
    }

    public interface ChatBottomBarCallback {
        void onStickerClick(StickersBean stickerModel);

        void onQuoteCleared();

        void onAudioRecorded(String recordPath);

        void onSearchEmoji();

        void onMentionInput();

        void onSendText(String text, ArrayList<HashMap<String, Object>> atInfo);
    }

    public void addLeftMenuClick(OnClickListener onClickListener) {
        leftMenuIv.setOnClickListener(onClickListener);
    }

    public EditText getInput() {



        if (rootView != null) {
            if (inputEdt == null) {
                inputEdt = rootView.findViewById(R.id.bottom_input_edt);
            }
            return inputEdt;
        }
        return null;
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContentTv;
        }
        return null;
    }

    public View getAnchorView() {
        return anchorView;
    }

    private RecyclerView getRecyclerView() {
        return customRecyclerView == null ? contentView.findViewById(R.id.rv_msg_data) : customRecyclerView;
    }

    public ChatBottomBar setCustomRecyclerView(RecyclerView customRecyclerView) {
        this.customRecyclerView = customRecyclerView;
        return this;
    }

    public void setMenuVisible(int type, boolean isVisible) {
        switch (type) {
            case OnChatBottomMenuClickListener.BOTTOM_MENU_IMAGE:
                imageMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case OnChatBottomMenuClickListener.BOTTOM_MENU_VIDEO:
                videoCallMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case OnChatBottomMenuClickListener.BOTTOM_MENU_VOICE:
                voiceCallMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case OnChatBottomMenuClickListener.BOTTOM_MENU_FILE:
                fileMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case OnChatBottomMenuClickListener.BOTTOM_MENU_COLLECT:
                collectMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case OnChatBottomMenuClickListener.BOTTOM_MENU_GEO:
                geoMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case OnChatBottomMenuClickListener.BOTTOM_MENU_TRANSLATE:
                translateMenuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public ImageView getImageMenuWidget() {

        return imageMenuView;
    }

    public ImageView getFileMenuWidget() {

        return fileMenuView;
    }

    public ImageView getVideoCallMenuWidget() {

        return videoCallMenuView;
    }

    public ImageView getVoiceCallMenuWidget() {

        return voiceCallMenuView;
    }

    public ImageView getCollectMenuWidget() {

        return collectMenuView;
    }

    public ImageView getGeoMenuWidget() {

        return geoMenuView;
    }

    public ImageView getTranslateMenuWidget() {

        return translateMenuView;
    }

    public void setTranslateImg(int translateImgRes) {
        translateMenuView.setImageResource(translateImgRes);
    }

    public boolean isKeyboardChangeEnabled() {
        return keyboardChangeEnabled;
    }

    public void setmEnableKeyboardChange(boolean keyboardChangeEnabled) {
        this.keyboardChangeEnabled = keyboardChangeEnabled;
    }

    public void setmEnabledRecyclerViewTouch(boolean enabled) {
        this.recyclerTouchEnabled = enabled;
    }

    public void setOnChatBottomMenuClickListener(OnChatBottomMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * 设置输入框私聊提示
     *
     * @param privateTip
     */
    public void setPrivateChatTip(String privateTip) {

        if (privateChatTv.getVisibility() == VISIBLE) {
            privateChatTv.setText(privateTip);
        }

    }

    /**
     * 显示引用消息窗口
     */
    public void showQuote(String nickname, String content) {
        if (chatArea.getVisibility() == GONE) {
            //私聊禁止引用

            clearQuote();
            return;
        }
        quoteShowing = true;
        quoteLayout.setVisibility(VISIBLE);
        quoteNameTv.setText(nickname);
        quoteContentTv.setText(":" + content);
        if (emojiPanel != null && emojiPanel.isShown()) {
            fixContentHeight();
            hideEmojiPanel(true);
            scheduleRelayout();
        } else {
            focusInputAndScroll();
        }

    }

    /**
     * 清除引用消息
     */
    public void clearQuote() {

        quoteLayout.setVisibility(GONE);
        quoteNameTv.setText("");
        quoteContentTv.setText("");
        if (callback != null) {
            callback.onQuoteCleared();
        }
        quoteShowing = false;
    }

    /**
     * 设置输入框最大长度，不大于0时使用512
     *
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {

        this.maxLength = maxLength;
        inputEdt.setFilters(new InputFilter[]{new EmojiLargeInputFilter(getContext(), 16f, maxLength > 0 ? maxLength : 512), new InputFilter.LengthFilter(maxLength <= 0 ? 512 : maxLength)});


    }

    public void showMention(String guid, String userName) {
        if (chatArea.getVisibility() == GONE) {


            return;
        }

        if (inputEdt == null) {
            return;
        }
        insertMention(guid, userName, true);

    }

    public final void insertMention(String guid, String userName, boolean checkKeyboard) {
        if (chatArea.getVisibility() == GONE) {
            //私聊禁止@
            return;
        }

        if (inputEdt == null) {
            return;
        }

        if (guid == null || guid.isEmpty()) {
            return;
        }
        //长度
        int length = inputEdt.getText().length() + userName.length() + 2;
        if (length > 512) {
            return;
        }
        buildMentionText(new ArrayList<String>() {{
            add(userName);
        }}, new ArrayList<String>() {{
            add(guid);
        }});

        Map<String, String> map = new HashMap<>();
        map.put("@" + mentionText, guid);
        inputEdt.setMentionMap(map);
        int at = inputEdt.getSelectionEnd();
        if (at != -1) {
            String mentionStr = "@" + mentionText;
            SpannableStringBuilder ss = new SpannableStringBuilder(mentionStr);

            ss.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary)), 0, mentionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            inputEdt.getText().insert(at, ss);

            inputEdt.setSelection(at + mentionStr.length());
        }
        if (checkKeyboard) {
            if (KeyBoardUtils.isSoftInputVisible(activity)) {
                return;
            }

            final boolean emojiShow = emojiPanel != null && emojiPanel.isShown();
            final boolean audioShow = audioPanel != null && audioPanel.isShown();
            final boolean panelShow = emojiShow || audioShow;

            // 有面板显示时先固定内容高度
            if (panelShow) fixContentHeight();

            hideAudioPanel();
            setSendButtonVisible(true);

            if (panelShow) {
                hideEmojiPanel(false);
                scheduleRelayout();
            }
            recyclerTouchEnabled = false;
            inputEdt.requestFocus();
            inputMethodManager.showSoftInput(inputEdt, 0);
            inputEdt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerTouchEnabled = true;
                }
            }, 1000);
        }
    }

    public void insertMentionAfterAt(String guid, String userName, boolean skipDeleteAtChar) {
        if (chatArea.getVisibility() == GONE) {
            //私聊禁止@
            return;
        }
        if (!skipDeleteAtChar) {
            int at = inputEdt.getSelectionEnd();
            if (at > 0) {
                inputEdt.getText().delete(at - 1, at);
            }
        }
        insertMention(guid, userName, false);
    }

    public final void buildMentionText(ArrayList<String> nickNameList, ArrayList<String> guidList) {
        mentionText = "";
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < guidList.size(); i++) {
            if (TextUtils.isEmpty(nickNameList.get(i))) {
                stringBuilder.append(guidList.get(i)).append(" ").append("@");
            } else {
                stringBuilder.append(nickNameList.get(i)).append(" ").append("@");
            }
        }
        mentionText = stringBuilder.toString();
        if (!mentionText.isEmpty()) {
            mentionText = mentionText.substring(0, mentionText.length() - 1);
        }
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (inputEdt != null) {
            ArrayList<HashMap<String, Object>> mentionList = inputEdt.getMentionList();
            Collections.sort(mentionList, (map, mentionObject) -> compareMentionStart(map, mentionObject) );
            return mentionList;
        }
        return null;
    }

    public static int compareMentionStart(HashMap map, HashMap mentionObject) {
        return (Integer) map.get("start") < (Integer) mentionObject.get("start") ? -1 : 1;
    }

    public void refreshCurrentEmojiPage() {
        try {
            if (emojiPager != null) {
                int curItem = emojiPager.getCurrentItem();
                emojiFragmentAdapter.refreshLikeEmoji(curItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            //错误不处理。
        }
    }

    public void refreshEmojiPackages() {
        EmojiManage.getInstance().syncPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int curIndex = emojiPager.getCurrentItem();
                            String curId = emojiPackages.get(curIndex).id;
                            List<EmojiPackage> basicPackages = useDefaultEmoji ? EmojiManage.getDefaultPackages() : EmojiManage.getBasicPackages();
                            List<BigEmojiPackage> bigPackages = EmojiManage.getInstance().getBigEmojiPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(basicPackages);
                            emojiPackages.addAll(bigPackages);
                            boolean foundPosition = false;
                            if (curIndex < emojiPackages.size() && emojiPackages.get(curIndex).id.equals(curId)) {
                                emojiPackages.get(curIndex).isSelect = true;
                                foundPosition = true;
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            emojiPackageAdapter.notifyDataSetChanged();
                            if (!foundPosition && emojiPager != null) {
                                emojiPager.setCurrentItem(0);
                            }
                            emojiFragmentAdapter.refreshBigEmojiPackages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManage.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (this.keyboardListener != null) {
            keyboardListener.detach();
        }
    }

    public void showPrivateChat(String nickName) {
        chatArea.setVisibility(View.GONE);
        privateChatTv.setVisibility(View.VISIBLE);
        quickEmojiRv.setVisibility(View.GONE);
        clearQuote();
        clearInput();
        setPrivateChatTip(nickName);
    }

    public void setCallback(ChatBottomBarCallback callback) {
        this.callback = callback;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;

        keyboardListener = new KeyboardChangeListener(activity, this.contentView);
        keyboardListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                // 键盘高度变化


                if (!keyboardChangeEnabled) {
                    return;
                }
                if (isShow) {

                    getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
                }

                if (preferences.getInt("soft_input_height", 0) <= 0) {
                    preferences.edit().putInt("soft_input_height", keyboardHeight).apply();
                    softInputHeight = keyboardHeight;
                }
            }

            @Override
            public int getExtraHeight() {
                return 0;
            }
        });

        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!recyclerTouchEnabled) {
                    return false;
                }
                hideEmojiPanel(false);
                //隐藏Keyboard
                hideInputKeyboard();
                hideAudioPanel();
                if (getInput() != null) {
                    if (getInput().getText().length() == 0 && !quoteShowing) {
                        setSendButtonVisible(false);
                    } else {
                        setSendButtonVisible(true);
                    }
                }

                return false;
            }
        });

    }

    public void showChatArea() {
        setPrivateChatTip("");
        privateChatTv.setVisibility(View.GONE);
        chatArea.setVisibility(View.VISIBLE);
    }

    public void clearInput() {
        inputEdt.setText("");
    }

    public void collapseIfIdle() {
        // panel still open?
        final boolean panelOpen = emojiPanel != null && emojiPanel.isShown();
        // user still typing or quote active?
        final boolean busy = (getInput() != null && getInput().getText().length() > 0)
                || quoteShowing;
        if (panelOpen || busy) return;      // leave everything on-screen as is

        inputEdt.clearFocus();              // collapse the bar
        setSendButtonVisible(false);
    }

    public void restoreContent(TextMsgContent message) {
        List<AtUser> atUserList = message.getAtUsers();
        String srcContentStr = message.getContent();
        String[] parts = srcContentStr.split("\\u000b");
        if (parts.length > 1) {
            for (int i = 0; i < parts.length; i++) {
                String str = parts[i];
                int index = atUserList.indexOf(new AtUser(str));
                if (index >= 0) {
                    AtUser atUser = atUserList.get(index);
                    insertMentionAfterAt(str, atUser.getName(), true);
                } else {
                    if (i != 0 && str.length() > 1) {
                        str = str.substring(1);
                    }
                    inputEdt.append(str);
                }
            }
        } else {
            inputEdt.setText(srcContentStr);
        }
    }
}
