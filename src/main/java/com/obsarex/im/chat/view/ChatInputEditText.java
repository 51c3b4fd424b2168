/*
 * An EditText that tells a listener about every single character inserted, and keeps a map from
 * inserted mention text to uid. getMentionList finds where each mention text appears now.
 * dispatchKeyEvent uses that list so one delete press removes a whole mention. Callers must add to
 * the map through setMentionMap after putting the mention text in.
 */
package com.obsarex.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat input. It reports each typed character (so "@" can open the member picker) and keeps the
 * mentions inserted into the text ("@name " to uid): a delete inside or right after a mention
 * removes all of it, and a mention no longer in the text is no longer listed.
 */
public class ChatInputEditText extends AppCompatEditText {
    /**
     * Insertion-ordered, so getMentionList groups hits by mention in the order they were added,
     * not by position in the text; entries are never removed here.
     */
    private final Map<String, String> mentions = new LinkedHashMap<>();
    private OnMentionInputListener mentionInputListener;

    public ChatInputEditText(Context context) {
        this(context, null);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the usual EditText look, which a plain default style would
        // lose.
        super(context, attrs, android.R.attr.editTextStyle);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only one-character insertions are reported; a paste of several characters or a
                // deletion (count 0) gives no call.
                if (count == 1 && mentionInputListener != null) {
                    mentionInputListener.onInput(s.subSequence(start, start + 1).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    /** Adds mentions, text ("@name ") to uid. */
    public void setMentionMap(Map<String, String> map) {
        // A key already present gets its uid replaced.
        mentions.putAll(map);
    }

    /** Each mention in the text: "start", "end" (Integer), "uid" and "name" (without the "@" and the space). */
    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String text = getText() == null ? "" : getText().toString();
        for (Map.Entry<String, String> e : mentions.entrySet()) {
            // Each hit is listed; the next search starts after the match. Example: "@Ann hi @Ann "
            // with key "@Ann " gives start 0/end 5 and start 8/end 13.
            for (int at = text.indexOf(e.getKey()); at >= 0; at = text.indexOf(e.getKey(), at + e.getKey().length())) {
                HashMap<String, Object> m = new HashMap<>();
                m.put("start", at);
                m.put("end", at + e.getKey().length());
                m.put("uid", e.getValue());
                // Cuts the leading "@" and the trailing space, so "@Ann " becomes "Ann".
                m.put("name", e.getKey().substring(1).trim());
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked, so one press deletes one mention; returning true stops the
        // normal one-character delete from also running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && deleteMentionBeforeCursor()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean deleteMentionBeforeCursor() {
        Editable text = getText();
        int end = getSelectionEnd();
        // With a range selected, the normal delete handles it.
        if (text == null || end != getSelectionStart()) return false;
        for (HashMap<String, Object> m : getMentionList()) {
            int start = (Integer) m.get("start");
            // The cursor must be past the mention's first character and no further than its end.
            // Example: mention 0–5 with the cursor at 5 removes all five characters, while a
            // cursor at 0 leaves it alone.
            if (start < end && end <= (Integer) m.get("end")) {
                text.delete(start, (Integer) m.get("end"));
                setSelection(start);
                return true;
            }
        }
        return false;
    }

    public interface OnMentionInputListener {
        void onInput(String typed);
    }
}
