/*
 * Chooses the base directory for the launcher's files and derives fixed subpaths from it.
 * getStoragePath returns the external storage root only when media is mounted and
 * WRITE_EXTERNAL_STORAGE is granted; otherwise it returns the application's cache directory.
 * PATHSD, WXCodePath and LogPath are computed once, when the class loads, so a permission granted
 * later does not move them.
 */
package com.dalrovo.launcher.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dalrovo.launcher.ZMApplication;

import java.io.File;

public class SDPATH {
    /**
     * Plain public flag. Nothing in this class reads or writes it.
     */
    public static boolean sdCardPer = false;

    /**
     * Example: if external storage is used and its root is /storage/emulated/0, this becomes
     * /storage/emulated/0/PalmRunLauncher/.
     */
    public static final String PATHSD = getStoragePath() + File.separator + "PalmRunLauncher" + File.separator;
    public static final String WXCodePath = PATHSD + "WeiXinCode";
    public static final String LogPath = PATHSD + "logs";

    public static String getStoragePath() {
        String path;
        if (isSdcardExit() && isCanWrite()) {
            Log.d("SDPATH", "hascreate");
            // 得到当前外部存储设备的目录,SDCARD
            File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (sdDir.exists()) {
                path = sdDir.getAbsolutePath();
            } else {
                // Fallback for a root that is reported mounted but does not exist. If mkdirs also
                // fails, the cache directory is used instead.
                if (sdDir.mkdirs()) {
                    path = sdDir.getAbsolutePath();
                } else {
                    path = ZMApplication.getInstance().getCacheDir().getAbsolutePath();
                }
            }
        } else {
            path = ZMApplication.getInstance().getCacheDir().getAbsolutePath();
        }
        return path;
    }

    public static boolean isSdcardExit() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    }

    /**
     * Checks the runtime permission against the application context, so it works without an
     * Activity.
     */
    public static boolean isCanWrite() {
        return ContextCompat.checkSelfPermission(ZMApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
