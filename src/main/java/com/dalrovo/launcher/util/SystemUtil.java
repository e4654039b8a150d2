/*
 * System queries: removable volume paths parsed from the output of the mount command, camera and
 * screen-size checks through PackageManager and Configuration, and key injection through
 * Instrumentation on a background thread. The methods share no state.
 */
package com.dalrovo.launcher.util;

import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 系统相关方法辅助类
 */
public class SystemUtil {

    /**
     * 获取全部SD卡路径.
     *
     * @return
     */
    public static ArrayList<String> getAllSDPath() {
        ArrayList<String> list = new ArrayList<>();
        try {
            Runtime runtime = Runtime.getRuntime();
            // Each output line of mount is read in turn; if the command cannot run or be read, the
            // list comes back empty or partial.
            Process process = runtime.exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Lines that name internal, emulated, app-private or network mounts are skipped by
                // substring. A matching word anywhere on the line, including in its options,
                // excludes it.
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("legacy"))
                    continue;
                if (line.contains("shell"))
                    continue;
                if (line.contains("private"))
                    continue;
                if (line.contains("obb"))
                    continue;
                if (line.contains("media"))
                    continue;
                if (line.contains("runtime"))
                    continue;
                if (line.contains("smb"))
                    continue;
                if (line.contains("storage/emulated"))
                    continue;
                // For a FAT or FUSE line the second space-separated field is the mount point:
                // "/dev/block/vold/8:1 /mnt/usb vfat rw" yields /mnt/usb, since "vfat" contains
                // the fat substring.
                if (line.contains("fat")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        list.add(columns[1]);
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        list.add(columns[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 判断设备是否同时具有后置和前置摄像头.
     *
     * @param context
     * @return
     */
    public static boolean isHasFrontBackCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        // The device must declare both a back and a front camera; either one alone gives false.
        boolean frontBack = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        return frontBack;
    }

    /**
     * 判断运行设备是否是平板.
     *
     * @param context
     * @return
     */
    public static boolean isTabletDevice(Context context) {
        // The size bits are compared as numbers, so both the large and the xlarge size classes
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 模拟按下物理按键.
     *
     * @param keycode
     */
    public static void sendKeyCode(final int keycode) {
        // Instrumentation's synchronous key injection may not run on the main thread, so it runs
        // on a new thread and the caller returns at once; failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keycode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
