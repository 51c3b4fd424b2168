/*
 * Helpers for files the app picks or caches: they detect encrypted cache files, check file names
 * and turn a picked Uri into a readable local path. When no usable path exists, the content is
 * copied into the cache.
 */
package com.obsarex.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.obsarex.jimsdk.utils.XORCipherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File names and paths of picked and cached files. */
public final class FilePathUtil {
    private FilePathUtil() {
    }

    /** Files the cache keeps encrypted end with XORCipherUtil.SUFFIX. */
    public static boolean isEncryptedFile(String path) {
        return path != null && path.endsWith(XORCipherUtil.SUFFIX);
    }

    /** A name is valid when it is not blank and holds none of \ / : * ? " < > |. */
    public static boolean isValidFileName(String name) {
        // Whitespace-only names fail the trim check; "a/b.txt" fails the character check.
        return !TextUtils.isEmpty(name) && !name.trim().isEmpty() && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /** The file behind a Uri: its path, or a copy in the cache for content that has none; "" if unreadable. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // Only file and content Uris are handled; any other scheme gives an empty string.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return "";
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex("_data");
                // The _data column is used only when it names a file that exists; otherwise the
                // content is copied.
                if (data >= 0 && !TextUtils.isEmpty(c.getString(data)) && new File(c.getString(data)).exists()) {
                    return c.getString(data);
                }
                int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (n >= 0) name = c.getString(n);
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        File dir = new File(context.getCacheDir(), "picked");
        // getName strips any directory part of the name so the copy stays inside cache/picked, and
        // "file" is used when no name was found. A later pick with the same name overwrites this
        // copy.
        File out = new File(dir, new File(name == null ? "file" : name).getName());
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) return "";
            dir.mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) os.write(buf, 0, r);
            }
            return out.getPath();
        } catch (Exception e) {
            return "";
        }
    }
}
