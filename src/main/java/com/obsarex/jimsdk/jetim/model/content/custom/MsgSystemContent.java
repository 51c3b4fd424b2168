package com.obsarex.jimsdk.jetim.model.content.custom;

import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;

/**
 * System notice (type 100) and any content this app has no class for. The message's display type
 * says what the notice is; content carries its value (a new group name, a day count, ...) and
 * text the line shown.
 */
public class MsgSystemContent extends MsgBaseContent {
    private String content;
    private String text;

    public MsgSystemContent() {
    }

    public MsgSystemContent(String content, String text) {
        this.content = content;
        this.text = text;
    }

    @Override
    public String f() {
        return text == null ? content : text;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return text;
    }
}
