/*
 * Adds a video's cover path and duration to the image fields it inherits, and replaces the summary
 * with the video label. Being a subclass, a video content also passes any instanceof
 * MsgImageContent check.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** Video message (type 2); thumbUrl / coverPath hold the cover frame. */
public class MsgVideoContent extends MsgImageContent {
    private String coverPath;
    private long duration;

    public MsgVideoContent() {
    }

    public MsgVideoContent(String localPath, String coverPath, int width, int height, long size, long duration) {
        // localPath, width, height and size are stored by MsgImageContent.
        super(localPath, width, height, size);
        this.coverPath = coverPath;
        this.duration = duration;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_video);
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getDuration() {
        return duration;
    }
}
