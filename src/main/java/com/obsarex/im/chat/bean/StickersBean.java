/*
 * A sticker as sent by the server, stored in messages, or built locally; Serializable so it can
 * travel in a Bundle or Intent.
 */
package com.obsarex.im.chat.bean;

import java.io.Serializable;

/**
 * A sticker (big emoji). The setters let a sticker copied from a message be collected.
 */
public class StickersBean implements Serializable {
    private String stickersId;
    private String packageId;
    private String name;
    private String url;
    private String format;
    private int width;
    private int height;
    private String extra;
    private String thumbUrl;
    private int gameType;
    private String cover;

    public String getPackageId() { return packageId; }
    public String getName() { return name; }
    /** Format (gif, png, ...). */
    public String getFormat() { return format; }
    /** Sticker id; "-10001" and "-10002" are the dice and rock-paper-scissors game stickers. */
    public String getStickersId() { return stickersId; }
    /** Thumbnail url, else the url. */
    public String getThumbUrl() { return thumbUrl == null ? url : thumbUrl; }
    public String getExtra() { return extra; }
    public String getUrl() { return url; }
    public int getWidth() { return width; }
    /** For a game sticker its game type (1 dice, 2 rock-paper-scissors). */
    public int getGameType() { return gameType; }
    public int getHeight() { return height; }
    /** Cover, else the url. */
    public String getCover() { return cover == null ? url : cover; }

    /**
     * Only these fields have setters; a copy built with them leaves thumbUrl and cover null, so
     * getThumbUrl and getCover both return its url.
     */
    public void setUrl(String url) { this.url = url; }
    public void setStickersId(String stickersId) { this.stickersId = stickersId; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setFormat(String format) { this.format = format; }
    public void setPackageId(String packageId) { this.packageId = packageId; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }

    public StickersBean() {
    }

    /**
     * Builds a game sticker entry; thumbUrl and cover stay null, so both getters fall back to url.
     */
    public StickersBean(String stickersId, String packageId, String name, String url, int gameType) {
        this.stickersId = stickersId;
        this.packageId = packageId;
        this.name = name;
        this.url = url;
        this.gameType = gameType;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on stickersId alone, so lists and sets match stickers by id whatever
        // their url or size.
        return o instanceof StickersBean && stickersId != null && stickersId.equals(((StickersBean) o).stickersId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id's hash, or 0 for a null id.
        return stickersId == null ? 0 : stickersId.hashCode();
    }
}
