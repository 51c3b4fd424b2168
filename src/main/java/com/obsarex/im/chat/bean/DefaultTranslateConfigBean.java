/*
 * Holds the default translation settings as deserialized: four receive-side and four send-side
 * strings, each a code paired with its display name, read only through getters since the class has
 * no setters.
 */
package com.obsarex.im.chat.bean;

/** The user's default translation settings (Gson model): channel and target language, each way. */
public class DefaultTranslateConfigBean {
    /**
     * Receive side: channel code and name, then target language code and name.
     */
    private String receiveChannel, receiveChannelName, receiveTargetLang, receiveTargetLangName;
    private String sendChannel, sendChannelName, sendTargetLang, sendTargetLangName;

    public String getReceiveChannel() { return receiveChannel; }
    public String getReceiveChannelName() { return receiveChannelName; }
    public String getReceiveTargetLang() { return receiveTargetLang; }
    public String getReceiveTargetLangName() { return receiveTargetLangName; }
    public String getSendChannel() { return sendChannel; }
    public String getSendChannelName() { return sendChannelName; }
    public String getSendTargetLang() { return sendTargetLang; }
    public String getSendTargetLangName() { return sendTargetLangName; }
}
