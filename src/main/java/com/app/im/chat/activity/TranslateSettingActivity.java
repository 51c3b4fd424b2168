/*
 * Shows and edits two per-chat translation settings, one for received messages and one for
 * messages being sent, each made of a channel, a target language and an on/off flag. On start the
 * stored configs are read from TranslateManager into the four ModifyVO fields and the labels, then
 * gaps are filled from a default config kept in MMKV. Row clicks open a TranslatSelectPopup whose
 * callback updates the fields, writes to TranslateManager and, on the receive side, calls
 * MessageTranslateManage to reload. Most changes end with uploadTranslateConfig, which reads both
 * configs back from TranslateManager, so the local writes must happen before the upload.
 */
package com.app.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.http.api.UploadTranslateConfigApi;
import com.obsarex.base.message.MessageTranslateManage;
import com.obsarex.base.translate.TranslateEntity;
import com.obsarex.base.translate.TranslateManager;
import com.obsarex.base.utils.LiveDataBus;
import com.obsarex.base.utils.SpManager;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter;
import com.obsarex.im.chat.adapter.TranslateModifyRvAdapter.ModifyVO;
import com.obsarex.im.chat.bean.DefaultTranslateConfigBean;
import com.obsarex.im.chat.databinding.ActivityTranslateSettingBinding;
import com.obsarex.im.chat.pop.TranslatSelectPopup;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.model.LoginModel;
import com.obsarex.jimsdk.jetim.JIMSdk;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.owen.im.utils.MMKVUtil;

import java.util.List;

/**
 * 翻译设置页。
 * 页面同时维护接收翻译和实时发送翻译两套设置，支持默认配置回填和设置同步上传。
 */
public class TranslateSettingActivity extends BaseActivity<ActivityTranslateSettingBinding> {

    /**
     * Login UID from SpManager, or an empty string when no login model is saved; it keys every
     * TranslateManager lookup here and the MMKV default-config entry.
     */
    public String userUid;
    /**
     * Current selections for each side. They can differ from what is stored: a channel pick sets
     * the matching language to null until a new one is chosen, and the switch handlers treat a
     * null VO or empty code as not set.
     */
    public TranslateModifyRvAdapter.ModifyVO receiveChannelVo, receiveLanguageVo, sendChannelVo, sendLanguageVo;
    /**
     * Receive config as last read by loadTranslateEntity; null when none is stored, which
     * applyDefaultTranslateConfig uses to decide whether to seed defaults.
     */
    public TranslateEntity translateEntity;
    /**
     * Send config, replaced with the entity returned by each TranslateManager send call made in
     * this class.
     */
    public TranslateEntity realtimeEntity;
    /**
     * Parsed from MMKV in applyDefaultTranslateConfig; stays null when nothing is stored there.
     */
    public DefaultTranslateConfigBean defaultConfig;
    /**
     * Taken from the mChatId extra; null if the activity was launched without it.
     */
    public String chatId;


    /**
     * Launches the page for one chat; the extra key must match the one read in initView.
     */
    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, TranslateSettingActivity.class);
        intent.putExtra("mChatId", chatId);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.nsvContent);
        setTitle(getString(R.string.chat_translate_setting));
        LoginModel loginModel = SpManager.getInstance().getLoginModel();//获取登录信息
        userUid = loginModel != null ? loginModel.getUserUID() : "";
        chatId = getIntent().getStringExtra("mChatId");

        // 这两个开关本身不处理点击，真正交互通过外层 linear layout 负责。
        mBinding.sbAutoTranslate.setEnabled(false);
        mBinding.sbAutoTranslateRealtime.setEnabled(false);

        // Runs after the setup above because loading writes to the labels and switches and needs
        // userUid and chatId.
        loadData();
    }

    @Override
    public void onEvent() {
        click(mBinding.llTranslateSettingChannel, this::onReceiveChannelClick);
        click(mBinding.llTranslateSettingLanguage, this::onReceiveLanguageClick);
        click(mBinding.llSwitch, this::onReceiveSwitchClick);
        click(mBinding.llTranslateSettingChannelSend, this::onSendChannelClick);
        click(mBinding.llTranslateSettingLanguageSend, this::onSendLanguageClick);
        click(mBinding.llSwitchRealtime, this::onSendSwitchClick);
        // The event payload is ignored; the observer is bound to this activity's lifecycle.
        LiveDataBus.getInstance().with("updateTranslateSwitch").observe(this, this::onTranslateSwitchUpdated);
    }

    /**
     * Order matters: the receive entity must be loaded and the send entity fetched before
     * applyDefaultTranslateConfig, which only fills what these two left empty.
     */
    private void loadData() {
        loadTranslateEntity();
        realtimeEntity = TranslateManager.getInstance().getSendConfig(userUid, chatId);
        applyRealtimeEntity();
        applyDefaultTranslateConfig();
    }

    /**
     * When nothing is stored this returns early and leaves the switch, the labels and both receive
     * fields unchanged.
     */
    public final void loadTranslateEntity() {
        // 读取接收翻译配置并回填到界面。
        translateEntity = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
        if (translateEntity == null) return;

        mBinding.sbAutoTranslate.setChecked(translateEntity != null && translateEntity.isOpenTranslate());

        ModifyVO channel = new ModifyVO();
        channel.setName(translateEntity.getTranslateChannelName());
        channel.setCode(translateEntity.getTranslateChannelCode());
        receiveChannelVo = channel;
        mBinding.tvTranslateSettingChannel.setText(translateEntity.getTranslateChannelName());

        ModifyVO language = new ModifyVO();
        language.setName(translateEntity.getTranslateLanguageName());
        language.setCode(translateEntity.getTranslateLanguageCode());
        receiveLanguageVo = language;
        mBinding.tvTranslateSettingLanguage.setText(translateEntity.getTranslateLanguageName());
    }


    /**
     * Same refresh as loadTranslateEntity for the send side, using whatever realtimeEntity holds
     * now; with null it changes nothing.
     */
    public final void applyRealtimeEntity() {
        if(realtimeEntity==null){
            return;
        }
        mBinding.sbAutoTranslateRealtime.setChecked(isRealtimeTranslateOpen());
        ModifyVO channel = new ModifyVO();
        channel.setName(realtimeEntity.getTranslateChannelName());
        channel.setCode(realtimeEntity.getTranslateChannelCode());
        sendChannelVo = channel;
        mBinding.tvTranslateSettingChannelSend.setText(realtimeEntity.getTranslateChannelName());

        ModifyVO language = new ModifyVO();
        language.setName(realtimeEntity.getTranslateLanguageName());
        language.setCode(realtimeEntity.getTranslateLanguageCode());
        sendLanguageVo = language;
        mBinding.tvTranslateSettingLanguageSend.setText(realtimeEntity.getTranslateLanguageName());
    }

    /**
     * Turning on needs both a channel code and a language code: a missing channel opens the
     * channel list, a missing language opens the language list for the chosen channel, and the
     * switch stays off. Turning off skips these checks.
     */
    private void onSendSwitchClick(View unused) {
        if (!mBinding.sbAutoTranslateRealtime.isChecked()) {
            if (sendChannelVo == null || TextUtils.isEmpty(sendChannelVo.getCode())) {
                showSelectPopup(true, true, "");
                ToastUtil.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }

            if (sendLanguageVo == null || TextUtils.isEmpty(sendLanguageVo.getCode())) {
                showSelectPopup(true, false, sendChannelVo.getCode());
                ToastUtil.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }
        }

        // The new state is the opposite of the switch as displayed, not of the stored flag.
        switchRealtimeTranslate(!mBinding.sbAutoTranslateRealtime.isChecked());
    }

    /**
     * Stores the flag, redraws the send side from the returned entity, then uploads both sides.
     */
    public void switchRealtimeTranslate(boolean checked) {
        realtimeEntity = TranslateManager.getInstance().setSendOpen(userUid, chatId, checked);
        applyRealtimeEntity();
        uploadTranslateConfig();
    }

    public boolean isRealtimeTranslateOpen() {
        return realtimeEntity != null && realtimeEntity.isOpenTranslate();
    }

    private void onSendChannelClick(View unused) {
        showSelectPopup(true, true, "");
    }

    private void onSendLanguageClick(View unused) {
        if (sendChannelVo == null || TextUtils.isEmpty(sendChannelVo.getCode())) {
            showSelectPopup(true, true, "");
            ToastUtil.show(getString(R.string.chat_translate_setting_tips1));
            return;
        }
        showSelectPopup(true, false, sendChannelVo.getCode());
    }

    private void onReceiveChannelClick(View unused) {
        showSelectPopup(false, true, "");
    }

    private void onReceiveLanguageClick(View unused) {
        if (receiveChannelVo == null || TextUtils.isEmpty(receiveChannelVo.getCode())) {
            showSelectPopup(false, true, "");
            ToastUtil.show(getString(R.string.chat_translate_setting_tips1));
            return;
        }
        showSelectPopup(false, false, receiveChannelVo.getCode());
    }

    /**
     * @param isSend true 表示当前选择服务的实时发送翻译，false 表示接收翻译。
     * @param selectChannel true 表示选择渠道，false 表示选择语言。
     * @param channelId 当前已选渠道编码，选择语言时传入。
     */
    public void showSelectPopup(boolean isSend, boolean selectChannel, String channelId) {
        // The popup is told which picker to show and, for languages, which channel's list to
        // offer. onSelect handles a non-null channel, a non-null language or both, and the
        // captured isSend decides which side's fields it updates.
        TranslatSelectPopup selectPopup = new TranslatSelectPopup(this,userUid, selectChannel, channelId, getNavigationBarHeightApi15(), new TranslatSelectPopup.OnSelectListener() {
            @Override
            public void onSelect(ModifyVO channel, ModifyVO language) {
                // A new channel invalidates the chosen language, so the language is cleared and
                // the switch turned off. The rest is saved only when both are set again.
                if (isSend) {
                    if (channel != null) {
                        sendChannelVo = channel;
                        mBinding.tvTranslateSettingChannelSend.setText(sendChannelVo.getName());
                        sendLanguageVo = null;
                        mBinding.tvTranslateSettingLanguageSend.setText("");

                        // Keeps the returned entity, so realtimeEntity and the switch below both
                        // show the flag as off.
                        realtimeEntity = TranslateManager.getInstance().setSendOpen(userUid, chatId, false);
                        mBinding.sbAutoTranslateRealtime.setChecked(false);
                    }
                    if (language != null) {
                        sendLanguageVo = language;
                        mBinding.tvTranslateSettingLanguageSend.setText(sendLanguageVo.getName());
                    }

                    // Unless the same callback also carried a language, a channel pick leaves the
                    // language null here, so this save, upload and success toast happen only once
                    // a language is picked afterwards.
                    if (sendChannelVo != null && sendLanguageVo != null) {
                        realtimeEntity = TranslateManager.getInstance().setSendLanguage(userUid, chatId, sendChannelVo.getCode(), sendChannelVo.getName(), sendLanguageVo.getCode(), sendLanguageVo.getName());
                        uploadTranslateConfig();
                        ToastUtil.show(R.string.set_success);
                    }
                } else {
                    if (channel != null) {
                        receiveChannelVo = channel;
                        mBinding.tvTranslateSettingChannel.setText(receiveChannelVo.getName());
                        receiveLanguageVo = null;
                        mBinding.tvTranslateSettingLanguage.setText("");

                        // As on the send side, the stored receive flag goes off with the switch.
                        TranslateManager.getInstance().setReceiveOpen(userUid, chatId, false);
                        // Called after each receive-side write in this class, here right after the
                        // flag change.
                        MessageTranslateManage.getInstance().reloadReceiveConfig(userUid, chatId);
                        mBinding.sbAutoTranslate.setChecked(false);
                    }
                    if (language != null) {
                        receiveLanguageVo = language;
                        mBinding.tvTranslateSettingLanguage.setText(receiveLanguageVo.getName());
                    }

                    if (receiveChannelVo != null && receiveLanguageVo != null) {
                        // Saves the channel and language with an upload and a success toast; the
                        // stored open flag is not touched by this call.
                        saveTranslateConfig(receiveChannelVo, receiveLanguageVo, true);
                    }
                }
            }
        });
        // Keyboard push-up is off and the navigation bar is taken into account, matching the bar
        // height passed into the popup.
        new XPopup.Builder(this).moveUpToKeyboard(Boolean.FALSE).hasNavigationBar(true).asCustom(selectPopup).show();
    }

    /**
     * Same gate as the send switch, using the receive fields and a different tip text.
     */
    private void onReceiveSwitchClick(View unused) {
        if (!mBinding.sbAutoTranslate.isChecked()) {
            if (receiveChannelVo == null || TextUtils.isEmpty(receiveChannelVo.getCode())) {
                showSelectPopup(false, true, "");
                ToastUtil.show(getString(R.string.chat_translate_setting_tips2));
                return;
            }
            if (receiveLanguageVo == null || TextUtils.isEmpty(receiveLanguageVo.getCode())) {
                showSelectPopup(false, false, receiveChannelVo.getCode());
                ToastUtil.show(getString(R.string.chat_translate_setting_tips2));
                return;
            }
        }
        toggleReceiveTranslate(!mBinding.sbAutoTranslate.isChecked());
    }

    /**
     * Called here only from onReceiveSwitchClick, which has already confirmed both receive fields
     * are set whenever checked is true; the lines below dereference them without checks. Each path
     * stores first, then reloads, uploads and re-reads, since the upload reads the stored config
     * back.
     */
    public final void toggleReceiveTranslate(boolean checked) {
        if (!checked) {
            // Turning off goes through setReceiveOpen and leaves the receive selection fields as
            // they are.
            TranslateManager.getInstance().setReceiveOpen(userUid,chatId, checked);
            MessageTranslateManage.getInstance().reloadReceiveConfig(userUid,chatId);
            uploadTranslateConfig();
            loadTranslateEntity();
            return;
        }

        // Starts from the stored entity when there is one, so its fields not set below are kept.
        TranslateEntity entity = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        entity.setOpenTranslate(checked);
        entity.setTranslateChannelCode(receiveChannelVo.getCode());
        entity.setTranslateChannelName(receiveChannelVo.getName());
        entity.setTranslateLanguageCode(receiveLanguageVo.getCode());
        entity.setTranslateLanguageName(receiveLanguageVo.getName());
        TranslateManager.getInstance().saveReceiveConfig(userUid,chatId, entity);
        MessageTranslateManage.getInstance().reloadReceiveConfig(userUid,chatId);
        uploadTranslateConfig();
        loadTranslateEntity();
    }


    /**
     * Writes channel and language into the stored receive config, using empty strings for a null
     * selection, and leaves its open flag as it was. With warnOpen false nothing is uploaded and
     * no toast is shown, which lets applyDefaultTranslateConfig batch its changes into one upload.
     */
    public final void saveTranslateConfig(ModifyVO channel, ModifyVO language, boolean warnOpen) {
        TranslateEntity entity = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        entity.setTranslateChannelCode(channel != null ? channel.getCode() : "");
        entity.setTranslateChannelName(channel != null ? channel.getName() : "");
        entity.setTranslateLanguageCode(language != null ? language.getCode() : "");
        entity.setTranslateLanguageName(language != null ? language.getName() : "");
        TranslateManager.getInstance().saveReceiveConfig(userUid, chatId, entity);
        MessageTranslateManage.getInstance().reloadReceiveConfig(userUid,chatId);

        if (warnOpen) {
            uploadTranslateConfig();
            ToastUtil.show(R.string.set_success);
        }
    }


    /**
     * Builds one request from both stored configs rather than from the fields, so it carries only
     * what has been saved; a missing config is sent as empty strings with its open flag 0. The
     * user ID here comes from the JIMSdk login info, not from userUid.
     */
    private void uploadTranslateConfig() {
        TranslateEntity receiveConfig = TranslateManager.getInstance().getReceiveConfig(userUid, chatId);
        TranslateEntity sendConfig = TranslateManager.getInstance().getSendConfig(userUid, chatId);
        UploadTranslateConfigApi uploadConfigApi = new UploadTranslateConfigApi();
        uploadConfigApi.setUserUid(JIMSdk.getInstance().getLoginInfo().getUserId()).setConfigType(1).setChatId(chatId);

        if (sendConfig != null) {

            // Only the send side carries a translate ID.
            uploadConfigApi.setSendChannel(sendConfig.getTranslateChannelCode())
                    .setSendChannelName(sendConfig.getTranslateChannelName())
                    .setTranslateId(sendConfig.getTranslateId())
                    .setSendTargetLangName(sendConfig.getTranslateLanguageName())
                    .setSendTargetLang(sendConfig.getTranslateLanguageCode())
                    .setSendOpen(sendConfig.isOpenTranslate() ? 1 : 0);

        } else {
            // Open flags go out as 1 for on and 0 for off.
            uploadConfigApi.setSendChannel("").setSendChannelName("").setSendTargetLangName("").setSendTargetLang("").setSendOpen(0);
        }

        if (receiveConfig != null) {

            uploadConfigApi.setReceiveChannel(receiveConfig.getTranslateChannelCode())
                    .setReceiveChannelName(receiveConfig.getTranslateChannelName())
                    .setReceiveTargetLangName(receiveConfig.getTranslateLanguageName())
                    .setReceiveTargetLang(receiveConfig.getTranslateLanguageCode())
                    .setReceiveOpen(receiveConfig.isOpenTranslate() ? 1 : 0);
        } else {
            uploadConfigApi.setReceiveChannel("").setReceiveChannelName("").setReceiveTargetLangName("").setReceiveTargetLang("").setReceiveOpen(0);
        }

        // Success is ignored and a failure only shows the exception message; the locally stored
        // configs stay as written.
        HttpEngine.request(this, uploadConfigApi,new SimpleHttpCallback<HttpData<List<String>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<String>> result) {
            }

            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.getMessage());
            }
        });

    }

    public final void onTranslateSwitchUpdated(Object unused) {
        // Any switch update closes this page unless SpManager.translateEnabled is set.
        if (SpManager.translateEnabled) {
            return;
        }
        finish();
    }

    /**
     * Fills gaps from the per-user default, stored as JSON under TranslateDefaultConfig_ followed
     * by the UID. Four checks run in order, and one upload follows if any of them changed
     * something.
     */
    public final void applyDefaultTranslateConfig() {
        String translateDefaultConfig = MMKVUtil.a().getString("TranslateDefaultConfig_" + userUid, "");
        if (!TextUtils.isEmpty(translateDefaultConfig)) {
            defaultConfig = new Gson().fromJson(translateDefaultConfig, DefaultTranslateConfigBean.class);
        }

        boolean changed = false;

        // No receive config at all: the defaults are copied in even if their fields are empty.
        // This check and the next both test the translateEntity loaded earlier, which the save
        // here does not refresh, so at most one of the two runs.
        if (translateEntity == null && defaultConfig != null) {
            ModifyVO channel = new ModifyVO();
            channel.setName(defaultConfig.getReceiveChannelName());
            channel.setCode(defaultConfig.getReceiveChannel());
            receiveChannelVo = channel;
            mBinding.tvTranslateSettingChannel.setText(defaultConfig.getReceiveChannelName());

            ModifyVO language = new ModifyVO();
            language.setName(defaultConfig.getReceiveTargetLangName());
            language.setCode(defaultConfig.getReceiveTargetLang());
            receiveLanguageVo = language;
            mBinding.tvTranslateSettingLanguage.setText(defaultConfig.getReceiveTargetLangName());

            saveTranslateConfig(receiveChannelVo, receiveLanguageVo, false);
            changed = true;
        }

        // 已有接收配置但缺语言时，用默认的接收渠道和语言回填。
        if (translateEntity != null
                && TextUtils.isEmpty(translateEntity.getTranslateLanguageCode())
                && defaultConfig != null
                && !TextUtils.isEmpty(defaultConfig.getReceiveTargetLang())) {
            ModifyVO channel = new ModifyVO();
            channel.setName(defaultConfig.getReceiveChannelName());
            channel.setCode(defaultConfig.getReceiveChannel());
            receiveChannelVo = channel;
            mBinding.tvTranslateSettingChannel.setText(defaultConfig.getReceiveChannelName());

            ModifyVO language = new ModifyVO();
            language.setName(defaultConfig.getReceiveTargetLangName());
            language.setCode(defaultConfig.getReceiveTargetLang());
            receiveLanguageVo = language;
            mBinding.tvTranslateSettingLanguage.setText(defaultConfig.getReceiveTargetLangName());

            saveTranslateConfig(receiveChannelVo, receiveLanguageVo, false);
            changed = true;
        }

        // Send side with no config or no channel code: when a default channel exists, the default
        // channel and language are stored through setSendLanguage and shown.
        if ((realtimeEntity == null || (realtimeEntity != null && TextUtils.isEmpty(realtimeEntity.getTranslateChannelCode())))
                && defaultConfig != null
                && !TextUtils.isEmpty(defaultConfig.getSendChannel())) {
            realtimeEntity = TranslateManager.getInstance().setSendLanguage(userUid, chatId,defaultConfig.getSendChannel(),
                    defaultConfig.getSendChannelName(), defaultConfig.getSendTargetLang(), defaultConfig.getSendTargetLangName());

            ModifyVO channel = new ModifyVO();
            channel.setName(defaultConfig.getSendChannelName());
            channel.setCode(defaultConfig.getSendChannel());
            sendChannelVo = channel;
            mBinding.tvTranslateSettingChannelSend.setText(defaultConfig.getSendChannelName());

            ModifyVO language = new ModifyVO();
            language.setName(defaultConfig.getSendTargetLangName());
            language.setCode(defaultConfig.getSendTargetLang());
            sendLanguageVo = language;
            mBinding.tvTranslateSettingLanguageSend.setText(defaultConfig.getSendTargetLangName());

            changed = true;
        }

        // Tests realtimeEntity as it stands after the check above may have replaced it. When only
        // the language is missing, both channel and language are taken from the defaults, so the
        // stored channel is replaced as well.
        if (realtimeEntity != null
                && TextUtils.isEmpty(realtimeEntity.getTranslateLanguageCode())
                && defaultConfig != null
                && !TextUtils.isEmpty(defaultConfig.getSendTargetLang())) {
            realtimeEntity = TranslateManager.getInstance().setSendLanguage(userUid,  chatId,defaultConfig.getSendChannel(),
                    defaultConfig.getSendChannelName(), defaultConfig.getSendTargetLang(), defaultConfig.getSendTargetLangName());

            ModifyVO channel = new ModifyVO();
            channel.setName(defaultConfig.getSendChannelName());
            channel.setCode(defaultConfig.getSendChannel());
            sendChannelVo = channel;
            mBinding.tvTranslateSettingChannelSend.setText(defaultConfig.getSendChannelName());

            ModifyVO language = new ModifyVO();
            language.setName(defaultConfig.getSendTargetLangName());
            language.setCode(defaultConfig.getSendTargetLang());
            sendLanguageVo = language;
            mBinding.tvTranslateSettingLanguageSend.setText(defaultConfig.getSendTargetLangName());

            changed = true;
        }

        // One upload covers every change made above; the receive saves passed warnOpen false, so
        // none of them uploaded on its own.
        if (changed) {
            uploadTranslateConfig();
        }
    }

}
