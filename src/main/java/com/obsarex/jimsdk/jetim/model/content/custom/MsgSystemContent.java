/*
 * Holds a system notice's value and display text, plus the raw JSON it was read from. The summary
 * prefers text and falls back to content.
 */
package com.obsarex.jimsdk.jetim.model.content.custom;

import com.google.gson.JsonObject;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;

/**
 * System notice (type 100) and any content this app has no class for. The message's display type
 * says what the notice is; content carries its value (a new group name, a day count, ...) and
 * text the line shown.
 */
public class MsgSystemContent extends MsgBaseContent {
    private String content;
    private String text;
    /** The notice's whole content as it came (e.g. a removal notice's userList), kept for the way back. */
    private transient JsonObject source;

    public MsgSystemContent() {
    }

    /**
     * Also used by the converter for plain, non-JSON content, with the same string as both value
     * and text.
     */
    public MsgSystemContent(String content, String text) {
        this.content = content;
        this.text = text;
    }

    @Override
    public String getSummary() {
        return text == null ? content : text;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return text;
    }

    public JsonObject getSource() {
        return source;
    }

    /**
     * The converter sets this when reading. When writing, it adds back every source key the class
     * fields did not produce. Being transient, Gson never writes it itself.
     */
    public void setSource(JsonObject source) {
        this.source = source;
    }
}
