/*
 * Request for translate/config/upload that holds both directions of one chat's translation
 * settings. It is built by chained setters that return the same object and check nothing, so they
 * can be called in any order. Each direction has a channel code and name, a target language code
 * and name, and an open flag. Strings that are never set stay null, and the int fields stay 0.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Saves a chat's translation settings (send and receive sides) at the server. Answer: List<String> (the user's chats with settings). */
public class UploadTranslateConfigApi implements IRequestApi {
    private String userUid, chatId, translateId;
    /** 1: settings of one chat. */
    private int configType;
    private String sendChannel, sendChannelName, sendTargetLang, sendTargetLangName;
    /**
     * This is an int here, where TranslateEntity keeps the same switch as a boolean; a caller that
     * skips setSendOpen sends 0.
     */
    private int sendOpen;
    private String receiveChannel, receiveChannelName, receiveTargetLang, receiveTargetLangName;
    /**
     * Works like sendOpen for the receive side: it is 0 unless setReceiveOpen is called.
     */
    private int receiveOpen;

    /**
     * The path of this request; the setters below only record values.
     */
    @Override public String getApi() { return "translate/config/upload"; }
    public UploadTranslateConfigApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public UploadTranslateConfigApi setConfigType(int configType) { this.configType = configType; return this; }
    public UploadTranslateConfigApi setChatId(String chatId) { this.chatId = chatId; return this; }
    public UploadTranslateConfigApi setTranslateId(String translateId) { this.translateId = translateId; return this; }
    public UploadTranslateConfigApi setSendChannel(String code) { sendChannel = code; return this; }
    public UploadTranslateConfigApi setSendChannelName(String name) { sendChannelName = name; return this; }
    public UploadTranslateConfigApi setSendTargetLang(String code) { sendTargetLang = code; return this; }
    public UploadTranslateConfigApi setSendTargetLangName(String name) { sendTargetLangName = name; return this; }
    public UploadTranslateConfigApi setSendOpen(int open) { sendOpen = open; return this; }
    public UploadTranslateConfigApi setReceiveChannel(String code) { receiveChannel = code; return this; }
    public UploadTranslateConfigApi setReceiveChannelName(String name) { receiveChannelName = name; return this; }
    public UploadTranslateConfigApi setReceiveTargetLang(String code) { receiveTargetLang = code; return this; }
    public UploadTranslateConfigApi setReceiveTargetLangName(String name) { receiveTargetLangName = name; return this; }
    public UploadTranslateConfigApi setReceiveOpen(int open) { receiveOpen = open; return this; }
}
