/*
 * Reads total and available RAM from ActivityManager and gives them in whole megabytes.
 */
package com.dalrovo.launcher.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 内存信息, in MB.
 */
public class NeiCunUtil {

    public static long getTotalMemory(Context context) {
        // Integer division truncates: 2147483648 bytes gives 2048 and 1048575 bytes gives 0.
        return getMemoryInfo(context).totalMem / (1024 * 1024);
    }

    public static long getAvailMemory(Context context) {
        return getMemoryInfo(context).availMem / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
