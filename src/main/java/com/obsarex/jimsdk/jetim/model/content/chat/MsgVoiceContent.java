/*
 * Keeps a voice message's path, length in seconds, played mark, and a playing flag for the
 * screen's player state.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** Voice message (type 4). */
public class MsgVoiceContent extends MsgBaseContent {
    /** Length in seconds. */
    private int duration;
    /** The receiver has played it. */
    private boolean listened;
    /**
     * The field is transient, so Gson leaves it out of the JSON, and it is false again after every
     * conversion.
     */
    private transient boolean playing;

    public MsgVoiceContent() {
    }

    public MsgVoiceContent(String localPath, int duration) {
        this.localPath = localPath;
        this.duration = duration;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_voice);
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isListened() {
        return listened;
    }

    /** Sets the listened mark. */
    public void setListened(boolean listened) {
        // The converter stores this mark in the bean's playStatus as 1 or 0, not in the JSON.
        this.listened = listened;
    }
}
