/*
 * Carries a sticker's id, package, name, format, pixel size and extra data, next to the url and
 * thumbUrl inherited from MsgBaseContent. The summary is always the sticker label.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/**
 * Sticker message (type 12). The fields are the sticker's, in the order MessageModelBuilder.buildSticker
 * takes them.
 */
public class MsgStickersContent extends MsgBaseContent {
    /**
     * Not a constructor argument. It is filled by setStickerId or read from the message JSON.
     */
    private String stickerId;
    private String packageId;
    private String name;
    private String format;
    private int width;
    private int height;
    private String extra;

    public MsgStickersContent() {
    }

    /**
     * url goes into the inherited url field and cover into the inherited thumbUrl. Note that the
     * width and height arguments are not next to each other in this order.
     */
    public MsgStickersContent(String url, String name, int width, String packageId, int height, String format,
                              String extra, String cover) {
        this.url = url;
        this.name = name;
        this.width = width;
        this.packageId = packageId;
        this.height = height;
        this.format = format;
        this.extra = extra;
        this.thumbUrl = cover;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_sticker);
    }

    /** Sticker id. */
    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    /** Sticker package id. */
    public String getPackageId() {
        return packageId;
    }

    /** Image format (e.g. gif, png). */
    public String getFormat() {
        return format;
    }

    /** Width. */
    public int getWidth() {
        return width;
    }

    /** Height. */
    public int getHeight() {
        return height;
    }

    /** Extra data of the sticker. */
    public String getExtra() {
        return extra;
    }
}
