/*
 * Value object for one direction of a chat's translation settings, used for both the send side and
 * the receive side. TranslateManager stores it as JSON through Gson, and MessageTranslateManage
 * reads the switch, the channel code and the language code from it.
 */
package com.obsarex.base.translate;

import java.io.Serializable;

/** One direction of a chat's translation settings: on/off, the translation channel and the target language. */
public class TranslateEntity implements Serializable {
    private String translateId;
    /**
     * False on a new entity, so newly created settings start switched off.
     */
    private boolean openTranslate;
    /**
     * Sent as the channel of translate/text; an empty value on the receive side makes
     * translateReceived fail with CODE_NOT_BOUND.
     */
    private String translateChannelCode;
    private String translateChannelName;
    private String translateLanguageCode;
    private String translateLanguageName;

    public String getTranslateId() { return translateId; }
    public void setTranslateId(String translateId) { this.translateId = translateId; }
    public boolean isOpenTranslate() { return openTranslate; }
    public void setOpenTranslate(boolean openTranslate) { this.openTranslate = openTranslate; }
    public String getTranslateChannelCode() { return translateChannelCode; }
    public void setTranslateChannelCode(String translateChannelCode) { this.translateChannelCode = translateChannelCode; }
    public String getTranslateChannelName() { return translateChannelName; }
    public void setTranslateChannelName(String translateChannelName) { this.translateChannelName = translateChannelName; }
    public String getTranslateLanguageCode() { return translateLanguageCode; }
    public void setTranslateLanguageCode(String translateLanguageCode) { this.translateLanguageCode = translateLanguageCode; }
    public String getTranslateLanguageName() { return translateLanguageName; }
    public void setTranslateLanguageName(String translateLanguageName) { this.translateLanguageName = translateLanguageName; }
}
