/*
 * Returns a SpannableString with one foreground colour span over each case-insensitive match of
 * the keyword. If the text or the keyword is empty, the text is returned unchanged, with null text
 * returned as "".
 */
package com.obsarex.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.obsarex.base.R;

/** Colours every match of a search keyword in a text (case-insensitive). */
public final class SearchTextLightHelper {
    private SearchTextLightHelper() {
    }

    public static CharSequence highlight(Context context, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return text == null ? "" : text;
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase(), key = keyword.toLowerCase();
        int color = ContextCompat.getColor(context, R.color.search_highlight_base);
        // The search resumes at the end of each match, so matches never overlap: the keyword "aa"
        // in "aaaa" colours 0-2 and 2-4, not 1-3.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), 0);
        }
        return span;
    }
}
