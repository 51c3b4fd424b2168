/*
 * Immutable value for one preview item: a remote url, an optional local path and a video flag. It
 * is Serializable so it can travel in an Intent or a Bundle.
 */
package com.obsarex.mediapick;

import java.io.Serializable;

/** One picture or video to preview: its remote url and, once downloaded, its local path. */
public class PreviewModel implements Serializable {
    private final String url;
    private final String path;
    private final boolean video;

    public PreviewModel(String url, String path, boolean video) {
        this.url = url;
        this.path = path;
        this.video = video;
    }
    public String getUrl() { return url; }
    public String getPath() { return path; }
    public boolean isVideo() { return video; }
}
