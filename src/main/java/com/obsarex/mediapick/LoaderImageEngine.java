/*
 * Lets PictureSelector load its pictures through the app's ImageLoader, so the picker and its
 * preview use the same loader as the rest of the app. It keeps no state, and the one shared
 * INSTANCE is what the picker and preview utilities hand to PictureSelector.
 */
package com.obsarex.mediapick;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.obsarex.jimsdk.imageloader.ImageLoader;

/** PictureSelector's image loading, done by the app's ImageLoader. */
final class LoaderImageEngine implements ImageEngine {
    static final LoaderImageEngine INSTANCE = new LoaderImageEngine();

    @Override
    public void loadImage(Context context, String url, ImageView view) {
        ImageLoader.getInstance().load(url).into(view);
    }

    @Override
    public void loadImage(Context context, ImageView view, String url, int maxWidth, int maxHeight) {
        ImageLoader.getInstance().load(url, true).into(view);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView view) {
        // Album covers and grid cells are center-cropped so each view is filled; the plain
        // loadImage does not crop.
        ImageLoader.getInstance().load(url, true).centerCrop(true).into(view);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView view) {
        ImageLoader.getInstance().load(url, true).centerCrop(true).into(view);
    }

    /**
     * Pause and resume do nothing, so requests keep running while the picker's list scrolls.
     */
    @Override
    public void pauseRequests(Context context) {
    }

    @Override
    public void resumeRequests(Context context) {
    }
}
