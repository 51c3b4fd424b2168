/*
 * Caps the total text at maxLength by cutting the insert, steps back when the cut would split an
 * emoji code, then adds emoji spans like its parent.
 */
package com.obsarex.im.chat.view.emoji;

import android.content.Context;
import android.text.Spanned;

/** The input box's filter: emoji images, and no more than maxLength characters (an emoji code is never cut). */
public class EmojiLargeInputFilter extends EmojiInputFilter {
    private final int maxLength;

    public EmojiLargeInputFilter(Context context, float sizeSp, int maxLength) {
        super(context, sizeSp);
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left is maxLength minus what stays of dest once the replaced range goes. Example:
        // maxLength 10, dest length 8, nothing replaced, so keep = 2.
        int keep = maxLength - (dest.length() - (dend - dstart));
        // Returning "" rejects the whole insert.
        if (keep <= 0) return "";
        if (keep < end - start) {
            end = start + keep;
            // Drop a code cut in half.
            int open = source.toString().lastIndexOf('[', end - 1);
            // Example: source "ab[joy]" with keep 4 cuts to "ab[j"; the last '[' before that is at
            // 2 and its ']' is at 6 ≥ 4, so end = 2 and only "ab" goes in.
            if (open >= start && source.toString().indexOf(']', open) >= end) end = open;
        }
        return toSpans(context, source.subSequence(start, end), sizePx);
    }
}
