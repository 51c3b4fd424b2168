/*
 * Server description of a sticker package, read only through getters after deserialization.
 */
package com.obsarex.im.chat.bean;

import java.util.List;

/** A sticker package as the server describes it (Gson model). */
public class StickersPackageBean {
    private String id;
    private String name;
    private String description;
    private String cover;
    /** The user has added it to the emoji panel. */
    private boolean added;
    private List<StickersBean> stickers;

    public String getDescription() { return description; }
    public boolean isAdded() { return added; }
    public String getId() { return id; }
    public String getName() { return name; }
    /**
     * Null when the response carries no stickers; BigEmojiPackage checks for that before copying.
     */
    public List<StickersBean> getStickers() { return stickers; }
    public String getCover() { return cover; }
}
