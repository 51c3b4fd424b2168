// Stand-in for the IM client SDK (com.owen.im, not obtainable): names of cached files.
package com.owen.im.internal.cache;

import java.io.File;

public class MessageCacheUtil {
    /** The file name with characters that a file system refuses replaced by '_'. */
    public static String getSafeFileName(String name) {
        return String.valueOf(name).replaceAll("[\\\\/:*?\"<>|\\u0000-\\u001f]", "_");
    }

    /** The name to show for a cached file (its last path segment). */
    public static String getRealFileName(String cachedName) {
        return cachedName == null ? "" : new File(cachedName).getName();
    }
}
