/*
 * One shared instance holds an OkHttp client, a two-thread executor and a main-thread Handler.
 * load() returns a Request that collects placeholder, error and crop settings and does its work in
 * into(). into() tags the view with its source, then does one of three things: shows a fallback at
 * once, decodes a local file on the calling thread, or downloads on the executor and posts the
 * result back to the main thread. sample() picks the decode scale for both paths, and show()
 * chooses between the bitmap, the error image and the placeholder.
 */
package com.obsarex.jimsdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obsarex.imsdk.R;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Loads images into ImageViews: a local path (or file:// uri) is decoded with BitmapFactory, an
 * http(s) url is fetched with OkHttp on a background thread; while loading the placeholder shows,
 * and on failure the error image. A download lands only on a view given no other image since.
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Two daemon threads, so at most two downloads run at once and pending work never keeps the
     * process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    /**
     * Posts download results back to the main thread, the only thread where an ImageView may be
     * touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String source) {
        return new Request(source, false);
    }

    /** With thumbnail true the image is decoded at a reduced size (at most about 320 px). */
    public Request load(String source, boolean thumbnail) {
        return new Request(source, thumbnail);
    }

    public final class Request {
        private final String source;
        private final boolean thumbnail;
        private int placeholder;
        private int error;
        private boolean centerCrop;

        Request(String source, boolean thumbnail) {
            this.source = source;
            this.thumbnail = thumbnail;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            error = resId;
            return this;
        }

        public Request centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public void into(ImageView view) {
            // A null view is ignored before any setting is applied or any work starts.
            if (view == null) return;
            if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag records the last source asked for this view; a later into() on the same view
            // overwrites it, which lets an older download see that it is stale.
            view.setTag(R.id.jimsdk_image_source, source);
            if (placeholder != 0) view.setImageResource(placeholder);
            Drawable waiting = view.getDrawable(); // a download lands only if the view still shows it
            // An empty or null source never loads: show(null) puts up the error image, or the
            // placeholder when no error image is set.
            if (TextUtils.isEmpty(source)) {
                show(view, null);
            } else if (source.startsWith("http://") || source.startsWith("https://")) {
                executor.execute(() -> {
                    Bitmap bitmap = null;
                    // Try-with-resources closes the response even when reading the body fails.
                    try (Response response = client.newCall(new okhttp3.Request.Builder().url(source).build()).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            byte[] bytes = response.body().bytes();
                            // The bytes are decoded twice: once in options() for the bounds, then
                            // again for the scaled bitmap.
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options(bytes));
                        }
                    } catch (Exception ignored) {
                    }
                    // Copied to a final local so the posted lambda can capture it; a null here,
                    // from a failed request or any swallowed exception, makes show() fall back to
                    // the error image.
                    Bitmap result = bitmap;
                    main.post(() -> {
                        // Both checks must hold. A different tag means the view was asked for
                        // another source, and a different drawable means something else was set on
                        // it since; either way this result is dropped.
                        if (source.equals(view.getTag(R.id.jimsdk_image_source)) && view.getDrawable() == waiting) show(view, result);
                    });
                });
            } else {
                String path = source.startsWith("file://") ? source.substring(7) : source;
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                // This branch decodes on the calling thread, and decodeFile returns null for an
                // unreadable path, which shows the error image.
                show(view, BitmapFactory.decodeFile(path, sample(bounds)));
            }
        }

        private BitmapFactory.Options options(byte[] bytes) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            return sample(bounds);
        }

        private BitmapFactory.Options sample(BitmapFactory.Options bounds) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int size = Math.max(bounds.outWidth, bounds.outHeight);
            // Doubles the sample size until the longest side fits 320 px: a 1000 px side goes
            // 1000, 500, 250, giving 4. Without thumbnail the loop never runs and the image is
            // decoded at full size.
            while (thumbnail && size / options.inSampleSize > 320) {
                options.inSampleSize *= 2;
            }
            return options;
        }

        /**
         * Falls back in order: the bitmap, then the error image, then the placeholder; with none
         * of them set, the view keeps whatever it already shows.
         */
        private void show(ImageView view, Bitmap bitmap) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (error != 0) {
                view.setImageResource(error);
            } else if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
        }
    }
}
