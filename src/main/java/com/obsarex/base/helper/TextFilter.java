package com.obsarex.base.helper;

/** Cleans text a user is about to send. */
public final class TextFilter {
    private TextFilter() {
    }

    /**
     * Drops invisible characters (controls other than tab, line feed and the vertical tab that
     * separates mentions; zero-width spaces and joiners; bidi marks; the BOM) and trailing blanks.
     */
    public static String clean(String text) {
        if (text == null) return "";
        String s = text.replaceAll("[\\x00-\\x08\\x0c-\\x1f\\x7f\\u200b-\\u200f\\u202a-\\u202e\\u2060\\ufeff]", "");
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1)) && s.charAt(end - 1) != '\u000b') end--;
        return s.substring(0, end);
    }
}
