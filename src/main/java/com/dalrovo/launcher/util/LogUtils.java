/*
 * Sends debug messages to logcat under one fixed tag.
 */
package com.dalrovo.launcher.util;

import android.util.Log;

/**
 * 日志辅助类.
 */
public class LogUtils {
    private static final String TAG = "ZMLauncher";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
