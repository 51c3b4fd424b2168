package com.obsarex.jimsdk.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permissions: granted ones go to onGranted, else onDenied. */
public final class PermissionsUtils {
    private PermissionsUtils() {
    }

    public static class PermissionsCallback {
        public void onGranted(@NonNull List<String> permissions) {
        }

        public void onDenied() {
        }
    }

    /** Saving to the gallery through MediaStore needs no permission from Android 10 on. */
    public static void requestStorage(PermissionsCallback cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cb.onGranted(new ArrayList<>());
        } else {
            check(cb, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Reading the device's files and videos. */
    public static void requestPermissions(PermissionsCallback cb) {
        check(cb, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestAudioPermission(PermissionsCallback cb) {
        check(cb, Manifest.permission.RECORD_AUDIO);
    }

    private static void check(PermissionsCallback cb, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), p) != PackageManager.PERMISSION_GRANTED) {
                cb.onDenied();
                return;
            }
        }
        cb.onGranted(Arrays.asList(permissions));
    }
}
