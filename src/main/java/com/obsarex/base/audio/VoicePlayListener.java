/*
 * Callbacks VoicePlayer sends to the caller of play, each carrying that clip's tag.
 */
package com.obsarex.base.audio;

/** Events of one voice clip, named by the tag it was played with. */
public interface VoicePlayListener {
    void onStop(String tag);

    void onStart(String tag);

    /** position: the playing position in ms. */
    void onProgress(String tag, int position);
}
