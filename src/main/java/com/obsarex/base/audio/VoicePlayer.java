/*
 * Plays voice clips one at a time through a single MediaPlayer and reports start, progress and
 * stop to the listener given with the clip. play always stops the current clip first, so the
 * previous listener hears onStop before the new clip is prepared. player, listener and tag
 * describe the clip now playing and are all null when idle.
 */
package com.obsarex.base.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** Plays one voice clip at a time, on the speaker or the earpiece. */
public final class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();
    /**
     * Main-looper handler that runs the progress ticks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private VoicePlayListener listener;
    private String tag;
    /**
     * Kept so that stop can return the audio mode to normal.
     */
    private AudioManager audio;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once stop has cleared player or listener. While paused, the ticks
            // keep reporting the same position.
            if (player != null && listener != null) {
                listener.onProgress(tag, player.getCurrentPosition());
                handler.postDelayed(this, 200);
            }
        }
    };

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) player.pause();
    }

    /** Stops the clip that is playing, if any; its listener hears onStop. */
    public void stop() {
        handler.removeCallbacks(progress);
        // The fields are cleared before the player is released and onStop is called, so a listener
        // that starts a new clip from onStop keeps that clip.
        MediaPlayer p = player;
        VoicePlayListener l = listener;
        String t = tag;
        player = null;
        listener = null;
        tag = null;
        if (audio != null) audio.setMode(AudioManager.MODE_NORMAL);
        if (p != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared; release
                // still runs.
                p.stop();
            } catch (IllegalStateException ignored) {
            }
            p.release();
            // onStop is sent only when a player existed.
            if (l != null) l.onStop(t);
        }
    }

    /** Stops playback only if the clip playing has this tag. */
    public void stopIfPlaying(String tag) {
        if (tag != null && tag.equals(this.tag)) stop();
    }

    /** Plays path (stopping any other clip); speaker false plays on the earpiece. */
    public void play(VoicePlayListener listener, String tag, String path, Context context, boolean speaker) {
        stop();
        this.listener = listener;
        this.tag = tag;
        MediaPlayer p = new MediaPlayer();
        player = p;
        audio = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // Earpiece playback uses communication mode with the speakerphone off.
            audio.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            audio.setSpeakerphoneOn(speaker);
        }
        p.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(speaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        p.setOnPreparedListener(mp -> {
            // A callback from a player that a later play has replaced is ignored.
            if (player != mp) return;
            mp.start();
            // listener and tag here are play's parameters, not the fields.
            listener.onStart(tag);
            handler.post(progress);
        });
        p.setOnCompletionListener(mp -> {
            // Completion releases the player and tells the listener, both through stop.
            if (player == mp) stop();
        });
        p.setOnErrorListener((mp, what, extra) -> {
            if (player == mp) stop();
            // Returning true marks the error as handled, so the completion callback does not also
            // fire.
            return true;
        });
        try {
            p.setDataSource(path);
            p.prepareAsync();
        } catch (Exception e) {
            // A bad path stops at once, so the listener gets onStop without ever getting onStart.
            stop();
        }
    }

    public void onDestroy() {
        stop();
    }
}
