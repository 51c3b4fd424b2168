/*
 * An InputFilter that returns the inserted text with an ImageSpan over each known emoji code, so
 * the stored text keeps the codes and only the display shows images. Codes and drawables are
 * matched by index in two parallel arrays. toSpans is static so other text can use it too.
 */
package com.obsarex.im.chat.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.obsarex.im.chat.R;

/**
 * Shows emoji codes ("[joy]") as images: the text keeps the codes, an ImageSpan covers each one,
 * so what is typed or sent is the code text.
 */
public class EmojiInputFilter implements InputFilter {
    /**
     * Index i here pairs with emojiResIds[i]; the two arrays must keep the same length and order.
     */
    public static final String[] emojiTexts = {"[smile]", "[joy]", "[heart_eyes]", "[sweat_smile]", "[wink]",
            "[angry]", "[yum]", "[thumbs_up]", "[ok]", "[scream]", "[smirk]", "[sob]"};
    public static final int[] emojiResIds = {R.drawable.e_01_smile, R.drawable.e_02_joy, R.drawable.e_03_heart_eyes,
            R.drawable.e_04_sweat_smile, R.drawable.e_05_wink, R.drawable.e_06_angry, R.drawable.e_07_yum,
            R.drawable.e_08_thumbs_up, R.drawable.e_09_ok, R.drawable.e_12_scream, R.drawable.e_14_smirk,
            R.drawable.e_23_sob};
    protected final Context context;
    protected final int sizePx;

    public EmojiInputFilter(Context context, float sizeSp) {
        this.context = context;
        // Converts the size from sp to pixels with the display metrics, so it follows the user's
        // font scale.
        sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted part is scanned, so a code typed in several inserts, such as "[" and
        // then "joy]", gets no image.
        return toSpans(context, source.subSequence(start, end), sizePx);
    }

    /** A copy of text with an image span over each emoji code. */
    public static SpannableStringBuilder toSpans(Context context, CharSequence text, int sizePx) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        String s = text.toString();
        for (int i = 0; i < emojiTexts.length; i++) {
            // Every hit is spanned; searching on from at + 1 finds repeated codes.
            for (int at = s.indexOf(emojiTexts[i]); at >= 0; at = s.indexOf(emojiTexts[i], at + 1)) {
                Drawable d = ContextCompat.getDrawable(context, emojiResIds[i]);
                // A missing drawable leaves that code as plain text.
                if (d == null) continue;
                // ImageSpan uses the drawable's bounds, so each emoji becomes a sizePx square.
                d.setBounds(0, 0, sizePx, sizePx);
                // Exclusive on both ends, so characters typed next to the code are not pulled into
                // the span.
                sb.setSpan(new ImageSpan(d, emojiTexts[i]), at, at + emojiTexts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }
}
