/*
 * A multi-item entity: getItemType returns the stored itemType, so a multi-layout list adapter can
 * tell emoji cells from title cells.
 */
package com.obsarex.im.chat.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** One cell of an emoji grid: type 1 an emoji (resId, index into EmojiInputFilter.emojiTexts), type 2 a section title. */
public class EmojiBean implements MultiItemEntity {
    public int resId;
    public int itemType;
    public int index;
    public String title;

    public EmojiBean(int resId, int itemType, int index) {
        this.resId = resId;
        this.itemType = itemType;
        this.index = index;
    }

    /**
     * Title cells keep resId and index at 0.
     */
    public EmojiBean(String title) {
        this.itemType = 2;
        this.title = title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
