/*
 * Decides the directory downloads are written to. initDownloadConfig must run before getConfig,
 * which otherwise returns null. The directory is the app's external "download" directory, or a
 * "download" directory in internal storage when external storage is unavailable.
 */
package com.dalvino.downloader;

import android.content.Context;

import com.dalrovo.launcher.util.AppManager;

import java.io.File;

/**
 * Where downloads are kept: one file per URL, named by the URL's last path segment.
 */
public class DownloadConfig {
    private static DownloadConfig config;
    private final File downloadDir;

    private DownloadConfig(Context context) {
        File external = context.getExternalFilesDir("download");
        // getExternalFilesDir gives null when external storage is not mounted, so internal storage
        // is used then.
        downloadDir = external != null ? external : new File(context.getFilesDir(), "download");
    }

    /**
     * Each call replaces the configuration, so the last context passed decides the directory.
     */
    public static void initDownloadConfig(Context context) {
        config = new DownloadConfig(context);
    }

    public static DownloadConfig getConfig() {
        return config;
    }

    public File getDownloadFile(String url, Context context) {
        // The directory is created on every call, so a caller can open the returned file for
        // writing at once.
        downloadDir.mkdirs();
        return new File(downloadDir, AppManager.getFileName(url));
    }
}
