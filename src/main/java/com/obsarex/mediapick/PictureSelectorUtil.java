/*
 * Opens PictureSelector's gallery with the app's image engine, turns a picked LocalMedia into a
 * File, and cuts a JPEG cover from a video. getFile tries readable file paths first and only then
 * asks FilePathUtil to resolve the path as a Uri. createThumbnail reads the frame at time 0 and
 * writes it under the cache's thumbnails folder. The methods share no state beyond that folder.
 */
package com.obsarex.mediapick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.obsarex.base.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;

/** Picking pictures and videos (PictureSelector) and turning the picks into files. */
public final class PictureSelectorUtil {
    private PictureSelectorUtil() {
    }

    /** Opens the picker for up to 9 pictures and videos, each at most maxSizeMb megabytes. */
    public static void openGallery(Activity activity, long maxSizeMb, OnResultCallbackListener<LocalMedia> listener) {
        // SelectMimeType.ofAll admits pictures and videos alike; the camera tile is hidden and
        // GIFs are allowed. The megabyte limit is multiplied by 1024, giving kilobytes, so a
        // maxSizeMb of 20 becomes 20480.
        PictureSelector.create(activity).openGallery(SelectMimeType.ofAll())
                .setImageEngine(LoaderImageEngine.INSTANCE)
                .setMaxSelectNum(9)
                .isDisplayCamera(false)
                .isGif(true)
                .setSelectMaxFileSize(maxSizeMb * 1024)
                .forResult(listener);
    }

    /** The file of a picked item: its own path, or a cache copy of its content; null when unreadable. */
    public static File getFile(Context context, LocalMedia media) {
        for (String p : new String[]{media.getRealPath(), media.getPath()}) {
            if (!TextUtils.isEmpty(p) && !p.startsWith("content://") && new File(p).isFile()) return new File(p);
        }
        String path = media.getPath();
        if (TextUtils.isEmpty(path)) return null;
        String copy = FilePathUtil.getPathFromUri(context, Uri.parse(path));
        // An empty or null answer from FilePathUtil means the content could not be read, and gives
        // null.
        return TextUtils.isEmpty(copy) ? null : new File(copy);
    }

    /** A cover frame for a video, or null. */
    public static File createThumbnail(Context context, File video) {
        return createThumbnail(context, video, 80);
    }

    /** The video's first frame as a JPEG in the cache (quality 0-100); null when no frame can be read. */
    public static File createThumbnail(Context context, File video, int quality) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return null;
            File dir = new File(context.getCacheDir(), "thumbnails");
            // If the folder cannot be made, opening the stream below throws and the catch returns
            // null.
            dir.mkdirs();
            // The name joins the video's name and the quality: clip.mp4 at 80 gives
            // clip.mp4_80.jpg, and the same pair overwrites the earlier file.
            File out = new File(dir, video.getName() + "_" + quality + ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            // release can throw; that is swallowed so the result computed above, or the null from
            // the catch, stands.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
