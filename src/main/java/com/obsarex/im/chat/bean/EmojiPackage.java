/*
 * A tab of the emoji panel: id and name identify it, iconRes or iconUrl give its icon, and
 * isSelect carries its selection flag.
 */
package com.obsarex.im.chat.bean;

/** A tab of the emoji panel: the emoji grid, the liked stickers, or a sticker package. */
public class EmojiPackage {
    public String id;
    public String name;
    /** Tab icon: a drawable id, or 0 when the package has an icon url. */
    public int iconRes;
    public String iconUrl;
    public boolean isSelect;

    public EmojiPackage() {
    }

    public EmojiPackage(String id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }
}
