/*
 * Keeps an image's local path, width, height and size, and always summarises as the image label.
 * The fields are protected, so MsgVideoContent reuses them through its super constructor.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** Image message (type 1). */
public class MsgImageContent extends MsgBaseContent {
    protected int width;
    protected int height;
    protected long size;

    public MsgImageContent() {
    }

    public MsgImageContent(String localPath, int width, int height, long size) {
        // localPath is the field inherited from MsgBaseContent.
        this.localPath = localPath;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_image);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }
}
