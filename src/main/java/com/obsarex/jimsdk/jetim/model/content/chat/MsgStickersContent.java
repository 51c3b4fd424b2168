package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/**
 * Sticker message (type 12). The fields are the sticker's, in the order MessageModelBuilder.d
 * takes them; the short getters are the names BaseChatActivity copies them back with.
 */
public class MsgStickersContent extends MsgBaseContent {
    private String stickerId;
    private String packageId;
    private String name;
    private String format;
    private int width;
    private int height;
    private String extra;

    public MsgStickersContent() {
    }

    public MsgStickersContent(String stickerId, String packageId, String name, String url, String format,
                              int width, int height, String extra) {
        this.stickerId = stickerId;
        this.packageId = packageId;
        this.name = name;
        this.url = url;
        this.format = format;
        this.width = width;
        this.height = height;
        this.extra = extra;
    }

    @Override
    public String f() {
        return str(R.string.jimsdk_summary_sticker);
    }

    /** Sticker id. */
    public String i() {
        return stickerId;
    }

    /** Sticker package id. */
    public String j() {
        return packageId;
    }

    /** Name. */
    public String k() {
        return name;
    }

    /** Image format (e.g. gif, png). */
    public String m() {
        return format;
    }

    /** Width. */
    public int n() {
        return width;
    }

    /** Height. */
    public int o() {
        return height;
    }

    /** Extra data of the sticker. */
    public String p() {
        return extra;
    }
}
