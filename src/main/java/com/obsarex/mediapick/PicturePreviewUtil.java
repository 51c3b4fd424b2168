/*
 * Turns PreviewModel items into PictureSelector LocalMedia entries and opens the library's preview
 * screen at one of them, with the app's image engine and the download button hidden. The one-model
 * overload wraps its model in a one-element list and starts at 0.
 */
package com.obsarex.mediapick;

import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Full-screen preview of pictures and videos, through PictureSelector's preview screen. */
public final class PicturePreviewUtil {
    private PicturePreviewUtil() {
    }

    /** Previews the list, starting at position start; a start outside the list opens nothing. */
    public static void preview(Context context, List<PreviewModel> models, int start) {
        // A null list is also ignored; with three models, a start of 3 or -1 opens nothing.
        if (models == null || start < 0 || start >= models.size()) return;
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (PreviewModel m : models) {
            // A local path wins only when that file exists now, so a removed download falls back
            // to the url.
            boolean local = !TextUtils.isEmpty(m.getPath()) && new File(m.getPath()).exists();
            // The mime type comes from the video flag alone, video/mp4 or image/jpeg, whatever the
            // real format.
            LocalMedia item = LocalMedia.generateLocalMedia(local ? m.getPath() : m.getUrl(), m.isVideo() ? "video/mp4" : "image/jpeg");
            media.add(item);
        }
        PictureSelector.create(context).openPreview().setImageEngine(LoaderImageEngine.INSTANCE)
                .isHidePreviewDownload(true).startActivityPreview(start, false, media);
    }

    public static void preview(Context context, PreviewModel model) {
        preview(context, Collections.singletonList(model), 0);
    }
}
