/*
 * Wraps utilcode's PermissionUtils behind three requests: storage, media reading and audio. All
 * three report through one PermissionsCallback, and each except storage on newer Android runs
 * through the private request method, which forwards utilcode's answer.
 */
package com.obsarex.jimsdk.permissions;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permissions: the user is asked for those not granted yet; granted ones go to onGranted, else onDenied. */
public final class PermissionsUtils {
    private PermissionsUtils() {
    }

    /**
     * Both methods are empty, so callers override only the outcomes they handle.
     */
    public static class PermissionsCallback {
        public void onGranted(@NonNull List<String> permissions) {
        }

        public void onDenied() {
        }
    }

    /** Saving to the gallery through MediaStore needs no permission from Android 10 on. */
    public static void requestStorage(PermissionsCallback cb) {
        // From API 29 on, onGranted runs at once, on the caller's thread, with an empty list, and
        // no prompt is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cb.onGranted(new ArrayList<>());
        } else {
            request(cb, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Reading the device's files and videos. */
    public static void requestPermissions(PermissionsCallback cb) {
        // API 33 and later asks for READ_MEDIA_VIDEO; older versions ask for
        // READ_EXTERNAL_STORAGE.
        request(cb, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestAudioPermission(PermissionsCallback cb) {
        request(cb, Manifest.permission.RECORD_AUDIO);
    }

    /** Asks the user for the permissions not granted yet (utilcodex's request screen); all granted goes to onGranted. */
    private static void request(PermissionsCallback cb, String... permissions) {
        PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // The list holds every permission asked for, including ones granted before this
                // request.
                cb.onGranted(Arrays.asList(permissions));
            }

            @Override
            public void onDenied() {
                cb.onDenied();
            }
        }).request();
    }
}
