/*
 * Carries one translate/text request with all five values fixed in the constructor;
 * MessageTranslateManage fills channel and targetLang from a TranslateEntity's channel code and
 * language code.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Translates a text through a translation channel into a language. Answer: String. */
public class TranslateTextApi implements IRequestApi {
    private String userUid, chatId, text, channel, targetLang;

    @Override public String getApi() { return "translate/text"; }

    public TranslateTextApi(String userUid, String chatId, String text, String channel, String targetLang) {
        this.userUid = userUid;
        this.chatId = chatId;
        this.text = text;
        this.channel = channel;
        this.targetLang = targetLang;
    }
}
