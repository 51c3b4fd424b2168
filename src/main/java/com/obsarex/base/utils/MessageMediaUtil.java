/*
 * Size and type rules for sending picked media; callers pass the file length in bytes.
 */
package com.obsarex.base.utils;

import com.luck.picture.lib.entity.LocalMedia;

/** Whether a picked picture or video goes out as a plain file instead of a picture/video message. */
public final class MessageMediaUtil {
    /** Pictures above this size (bytes) are sent as files. */
    public static final long IMAGE_AS_FILE_SIZE = 20L * 1024 * 1024;
    /** Videos above this size (bytes) are sent as files. */
    public static final long VIDEO_AS_FILE_SIZE = 100L * 1024 * 1024;

    private MessageMediaUtil() {
    }

    /** A picture goes as a file when it is too large or of a kind the picture row cannot show. */
    public static boolean isImageSentAsFile(LocalMedia media, long length) {
        // A missing MIME type becomes "", which fails the match below, so such a picture goes as a
        // file.
        String mime = media.getMimeType() == null ? "" : media.getMimeType().toLowerCase();
        // The whole type must match: a 25 MB image/jpeg (26214400 > 20971520) or any image/heic
        // goes as a file.
        return length > IMAGE_AS_FILE_SIZE || !mime.matches("image/(jpeg|jpg|png|gif|webp)");
    }

    public static boolean isVideoSentAsFile(long length) {
        // Strictly greater: a video of exactly 100 MiB stays a video message.
        return length > VIDEO_AS_FILE_SIZE;
    }
}
