/*
 * Base of all message payloads. It keeps the remote url, thumbnail url and local path shared by
 * media types, and makes each subclass supply a summary. Subclasses build their summaries from
 * string resources through str().
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import java.io.Serializable;

/**
 * Content of a message, one subclass per message type. The fields are what the message's JSON
 * content holds (see OIMMsgBeanConverterUtils); transient fields are local UI state only.
 */
public abstract class MsgBaseContent implements Serializable {
    /** Remote file (media and file messages). */
    protected String url;
    /** Remote thumbnail or cover. */
    protected String thumbUrl;
    /** Local copy of the file, if any. */
    protected String localPath;

    /** One-line summary of the content, e.g. for a quote preview or a conversation row. */
    public abstract String getSummary();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Package-private helper that resolves a string resource through StringUtils, so summaries
     * follow the app's language.
     */
    static String str(int resId) {
        return com.blankj.utilcode.util.StringUtils.getString(resId);
    }
}
