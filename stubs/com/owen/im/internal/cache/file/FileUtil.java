// Stand-in for the IM client SDK (com.owen.im, not obtainable): file helpers.
package com.owen.im.internal.cache.file;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    /** The file at path; null for an empty path. */
    public static File getFileByPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}
