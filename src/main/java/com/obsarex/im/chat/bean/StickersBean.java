package com.obsarex.im.chat.bean;

import java.io.Serializable;

/**
 * A sticker (big emoji). Getters and setters keep the short names the screens call; each setter
 * sets the field its getter reads (setter/getter): q/g id, v/b package, p/k url, u/f format,
 * s/j extra, w/l width, y/n height, so a sticker copied from a message can be collected.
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

    /** Package id. */
    public String b() { return packageId; }
    /** Name. */
    public String c() { return name; }
    /** Format (gif, png, ...). */
    public String f() { return format; }
    /** Sticker id; "-10001" and "-10002" are the dice and rock-paper-scissors game stickers. */
    public String g() { return stickersId; }
    /** Thumbnail url. */
    public String i() { return thumbUrl == null ? url : thumbUrl; }
    /** Extra data. */
    public String j() { return extra; }
    /** Url. */
    public String k() { return url; }
    /** Width. */
    public int l() { return width; }
    /** For a game sticker its game type (1 dice, 2 rock-paper-scissors). */
    public int m() { return gameType; }
    /** Height. */
    public int n() { return height; }
    /** Cover. */
    public String o() { return cover == null ? url : cover; }

    public void p(String url) { this.url = url; }
    public void q(String stickersId) { this.stickersId = stickersId; }
    public void s(String extra) { this.extra = extra; }
    public void u(String format) { this.format = format; }
    public void v(String packageId) { this.packageId = packageId; }
    public void w(int width) { this.width = width; }
    public void y(int height) { this.height = height; }

    public StickersBean() {
    }

    public StickersBean(String stickersId, String packageId, String name, String url, int gameType) {
        this.stickersId = stickersId;
        this.packageId = packageId;
        this.name = name;
        this.url = url;
        this.gameType = gameType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StickersBean && stickersId != null && stickersId.equals(((StickersBean) o).stickersId);
    }

    @Override
    public int hashCode() {
        return stickersId == null ? 0 : stickersId.hashCode();
    }
}
