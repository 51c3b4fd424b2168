/*
 * Captures a laid-out view as an ARGB_8888 bitmap and stores a bitmap as a new image in the shared
 * Pictures collection. The two static methods share no state. A caller can pass the bitmap from
 * getViewBitmap to saveBitmapToGallery, which inserts a MediaStore row first and then streams the
 * compressed bytes into it.
 */
package com.obsarex.mediapick;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

public final class ImageSaveUtil {
    private ImageSaveUtil() {
    }

    /** What the view shows, drawn into a bitmap; null when it has no size. */
    public static Bitmap getViewBitmap(View view) {
        // Bitmap.createBitmap refuses a zero width or height, so a view that has not been measured
        // yet returns here instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves into the gallery (Pictures) through MediaStore; the new item's Uri, null on failure. */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        boolean jpeg = format == Bitmap.CompressFormat.JPEG;
        ContentValues values = new ContentValues();
        // Only JPEG is told apart: every other format gets a .png name and the image/png type. The
        // name is IMG_ plus the current milliseconds.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png"));
        values.put(MediaStore.Images.Media.MIME_TYPE, jpeg ? "image/jpeg" : "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return null;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // A null stream or a compress that reports false turns the result into null, as does
            // any exception while writing.
            if (out == null || !bitmap.compress(format, quality, out)) uri = null;
        } catch (Exception e) {
            uri = null;
        }
        // The bitmap is recycled whether or not the save worked, so with recycle true the caller
        // must not draw it afterwards.
        if (recycle) bitmap.recycle();
        return uri;
    }
}
