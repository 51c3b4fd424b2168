/*
 * Formats timestamps for chat rows, date headers and countdowns with the device's default locale
 * and time zone, and builds a new formatter on every call.
 */
package com.obsarex.im.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times of chat rows and lists. */
public final class TimeFormatUtil {
    private TimeFormatUtil() {
    }

    /** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance(), t = Calendar.getInstance();
        t.setTimeInMillis(time);
        // Year is compared first, so the same day-of-year in another year still gets the full
        // pattern, e.g. a time one year ago today shows "yyyy-MM-dd HH:mm".
        String pattern = t.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd HH:mm"
                : t.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd HH:mm" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The date header between rows of different days. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Time left, "HH:mm:ss", with "Nd " in front when a day or more. */
    public static String formatCountdown(long ms) {
        // Negative input clamps to 0. Example: 90061000 ms is 90061 s, so d = 1 and 3661 s remain,
        // which gives "1d 01:01:01".
        long s = Math.max(0, ms / 1000), d = s / 86400;
        // Locale.US keeps the digits ASCII whatever the device language.
        String hms = String.format(Locale.US, "%02d:%02d:%02d", s % 86400 / 3600, s % 3600 / 60, s % 60);
        return d > 0 ? d + "d " + hms : hms;
    }
}
