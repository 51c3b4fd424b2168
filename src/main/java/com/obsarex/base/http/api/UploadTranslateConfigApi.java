package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Saves a chat's translation settings (send and receive sides) at the server. Answer: List<String> (the user's chats with settings). */
public class UploadTranslateConfigApi implements IRequestApi {
    private String userUid, chatId, translateId;
    /** 1: settings of one chat. */
    private int configType;
    private String sendChannel, sendChannelName, sendTargetLang, sendTargetLangName;
    private int sendOpen;
    private String receiveChannel, receiveChannelName, receiveTargetLang, receiveTargetLangName;
    private int receiveOpen;

    @Override public String getApi() { return "translate/config/upload"; }
    public UploadTranslateConfigApi n(String userUid) { this.userUid = userUid; return this; }
    public UploadTranslateConfigApi e(int configType) { this.configType = configType; return this; }
    public UploadTranslateConfigApi c(String chatId) { this.chatId = chatId; return this; }
    public UploadTranslateConfigApi d(String translateId) { this.translateId = translateId; return this; }
    public UploadTranslateConfigApi a(String code) { sendChannel = code; return this; }
    public UploadTranslateConfigApi b(String name) { sendChannelName = name; return this; }
    public UploadTranslateConfigApi k(String code) { sendTargetLang = code; return this; }
    public UploadTranslateConfigApi l(String name) { sendTargetLangName = name; return this; }
    public UploadTranslateConfigApi m(int open) { sendOpen = open; return this; }
    public UploadTranslateConfigApi f(String code) { receiveChannel = code; return this; }
    public UploadTranslateConfigApi g(String name) { receiveChannelName = name; return this; }
    public UploadTranslateConfigApi h(String code) { receiveTargetLang = code; return this; }
    public UploadTranslateConfigApi i(String name) { receiveTargetLangName = name; return this; }
    public UploadTranslateConfigApi j(int open) { receiveOpen = open; return this; }
}
