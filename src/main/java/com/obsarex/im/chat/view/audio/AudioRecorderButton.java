/*
 * Records a voice note while the button is held. Touch down starts MediaRecorder and a 200 ms tick
 * that updates the length label. Moves switch between recording and want-cancel. Up, cancel or the
 * 60 s cap ends through finish, which stops the recorder, goes back to idle and tells the listener
 * send, cancel or error. The state field keeps finish from running twice.
 */
package com.obsarex.im.chat.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;
import java.util.Locale;

/**
 * Press to talk: recording (MediaRecorder, AAC in the cache folder) runs while pressed; letting go
 * sends, sliding up or right out of the button cancels. States: 2 started, 3 recording, 4 letting
 * go would cancel, 5 idle.
 */
public class AudioRecorderButton extends AppCompatButton {
    public static final int STATE_START = 2, STATE_RECORDING = 3, STATE_WANT_CANCEL = 4, STATE_IDLE = 5;
    /**
     * Under 1 s is too short to send; at 60 s the tick sends on its own.
     */
    private static final long MIN_MS = 1000, MAX_MS = 60000;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private int state = STATE_IDLE;
    private TextView voiceLength;
    private AudioRecorderListener listener;
    private ChangeStateListener stateListener;
    /**
     * Example: 65000 ms elapsed shows "• 01:05".
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long ms = System.currentTimeMillis() - startTime;
            if (voiceLength != null) voiceLength.setText(String.format(Locale.US, "• %02d:%02d", ms / 60000, ms / 1000 % 60));
            // Hitting the cap sends; the state becomes idle, so the later ACTION_UP's finish
            // returns at once.
            if (ms >= MAX_MS) finish(false);
            else postDelayed(this, 200);
        }
    };

    public AudioRecorderButton(Context context) {
        super(context);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoiceLength(TextView voiceLength) {
        this.voiceLength = voiceLength;
    }

    /** No image shows the level here; kept for the callers. */
    public void setVoiceImage(ImageView image) {
    }

    public void setAudioFinishRecorderListener(AudioRecorderListener listener) {
        this.listener = listener;
    }

    public void setChangeStateListener(ChangeStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves count only while a recording is running, not after it failed to start or
                // already ended.
                if (state == STATE_START || state == STATE_RECORDING || state == STATE_WANT_CANCEL) {
                    // Out means more than half the button's height above its top, or further right
                    // than 1.2 widths. Example: at height 100, y < -50 counts.
                    boolean out = event.getY() < -getHeight() / 2f || event.getX() > getWidth() * 1.2f;
                    setState(out ? STATE_WANT_CANCEL : STATE_RECORDING);
                }
                return true;
            case MotionEvent.ACTION_UP:
                finish(state == STATE_WANT_CANCEL);
                return true;
            // A gesture taken away from the button cancels, whatever the state.
            case MotionEvent.ACTION_CANCEL:
                finish(true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void start() {
        // The name carries the current milliseconds, so each recording gets its own file.
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is freed and the state stays idle, so the following
            // ACTION_UP finishes nothing.
            release();
            if (listener != null) listener.onError();
            return;
        }
        // Timing starts only after recorder.start has succeeded.
        startTime = System.currentTimeMillis();
        setState(STATE_START);
        if (listener != null) listener.onStart();
        post(tick);
    }

    private void finish(boolean cancel) {
        // Protects against a second finish, such as from the cap and then the release.
        if (state == STATE_IDLE) return;
        removeCallbacks(tick);
        long ms = System.currentTimeMillis() - startTime;
        // The recorder is released before the state change, so the state listener sees idle only
        // once recording has stopped.
        boolean ok = release();
        setState(STATE_IDLE);
        if (listener == null) return;
        // Sends only when not cancelled, at least MIN_MS long, and stop succeeded.
        if (!cancel && ms >= MIN_MS && ok) {
            listener.onFinish(file.getAbsolutePath());
            return;
        }
        file.delete();
        // onCancel(true) means too short (let go before 1 s without cancelling), onCancel(false) a
        // cancel; a long recording whose stop failed reports an error. In all three cases the file
        // is deleted first.
        if (cancel || ms < MIN_MS) listener.onCancel(!cancel);
        else listener.onError();
    }

    private boolean release() {
        boolean ok = true;
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
                // that is reported as not ok, and release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                ok = false;
            }
            recorder.release();
            recorder = null;
        }
        return ok;
    }

    private void setState(int s) {
        // Repeated moves within the same state do not notify again.
        if (s == state) return;
        state = s;
        if (stateListener != null) stateListener.onStateChanged(s);
    }

    public interface AudioRecorderListener {
        void onError();

        void onCancel(boolean tooShort);

        void onStart();

        void onFinish(String path);
    }

    public interface ChangeStateListener {
        void onStateChanged(int state);
    }
}
