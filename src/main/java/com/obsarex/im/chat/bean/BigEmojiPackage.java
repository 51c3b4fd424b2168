/*
 * Turns a server sticker package into an emoji panel tab that also carries its stickers.
 */
package com.obsarex.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

/** A sticker package added by the user, shown as its own page of the emoji panel. */
public class BigEmojiPackage extends EmojiPackage {
    public List<StickersBean> stickers = new ArrayList<>();

    public BigEmojiPackage() {
    }

    /**
     * Fills the inherited id, name and iconUrl from the package's id, name and cover; iconRes
     * stays 0, and null stickers leave an empty list.
     */
    public BigEmojiPackage(StickersPackageBean bean) {
        id = bean.getId();
        name = bean.getName();
        iconUrl = bean.getCover();
        if (bean.getStickers() != null) stickers.addAll(bean.getStickers());
    }

    public List<StickersBean> getStickers() {
        return stickers;
    }
}
