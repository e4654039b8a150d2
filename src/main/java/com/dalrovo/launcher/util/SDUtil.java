/*
 * Resolves a storage directory for online screensaver content. A static flag records whether
 * external storage is mounted and writable, and it is refreshed only by the class initializer and
 * by resetPath. getDir uses external/zm_pingbao/<dir> when the flag is set, and the app's internal
 * files directory otherwise, or when the external directory cannot be created.
 */
package com.dalrovo.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dalrovo.launcher.ZMApplication;

import java.io.File;

public class SDUtil {

    /**
     * Set once at class load. After the user grants the permission, resetPath must be called
     * before getDir will use external storage.
     */
    private static boolean EXTERNAL_STORAGE_ENABLE = false;

    private static void initSdPath() {
        EXTERNAL_STORAGE_ENABLE = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && (ContextCompat.checkSelfPermission(ZMApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestSdPermission(Activity activity) {
        // 100 is the request code that the Activity's permission result callback receives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    public static void resetPath() {
        Log.d("SDUtil", "resetPath");
        initSdPath();
    }

    static {
        initSdPath();
    }

    @NonNull
    private static String getDir(String dir) {
        String path;
        if (!EXTERNAL_STORAGE_ENABLE) {
            path = getInternalDir(dir);
        } else {
            // Example: getPingbaoOnlineDir resolves to <external root>/zm_pingbao/pingbao_online.
            File targetDir = new File(Environment.getExternalStorageDirectory() + "/zm_pingbao/", dir);
            if (targetDir.exists()) {
                path = targetDir.getAbsolutePath();
            } else {
                path = targetDir.mkdirs() ? targetDir.getAbsolutePath() : getInternalDir(dir);
            }
        }
        return path;
    }

    @NonNull
    private static String getInternalDir(String dir) {
        // The result of mkdirs is not checked, so the returned path may point to a directory that
        // does not exist.
        File internalDir = new File(ZMApplication.getInstance().getFilesDir(), dir);
        if (!internalDir.exists()) {
            internalDir.mkdirs();
        }
        return internalDir.getAbsolutePath();
    }

    public static String getPingbaoOnlineDir() {
        return getDir("pingbao_online");
    }
}
