// Stand-in for the IM client SDK (com.owen.im, not obtainable): the time, corrected to the server's clock.
package com.owen.im.internal.tool;

public class TimeUtils {
    /** Server time minus local time, measured when connecting. */
    public static volatile long offset;

    /** Now, in server ms. */
    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }
}
