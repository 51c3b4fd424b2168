// Stand-in for the IM client SDK (com.owen.im, not obtainable): where downloaded files are kept, and free space.
package com.owen.im.internal.cache.storage;

import com.owen.im.OIM;

import java.io.File;

public class StorageUtil {
    /** The SDK's file root (app files dir / oim). */
    public static File root() {
        return new File(OIM.getInstance().context().getFilesDir(), "oim");
    }

    /** Whether the files dir has at least bytes free. */
    public static boolean hasEnoughSpace(long bytes) {
        return OIM.getInstance().context().getFilesDir().getUsableSpace() >= bytes;
    }

    /** Local path for a file downloaded from remotePath, named safeFileName (one dir per remote path). */
    public static String b(String safeFileName, String remotePath) {
        File dir = new File(root(), "download/" + Integer.toHexString(String.valueOf(remotePath).hashCode()));
        dir.mkdirs();
        return new File(dir, safeFileName).getPath();
    }
}
