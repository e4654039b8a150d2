/*
 * On boot and on media mount, unmount or eject broadcasts, starts this app's launch activity
 * unless the ziqidong_cc flag in general_file is false; the flag defaults to true. If the launch
 * through the package manager throws, it falls back to shell commands that start IndexActivity
 * through adb on the local device.
 */
package com.dalrovo.launcher.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

@SuppressLint("InlinedApi")
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Boot Receiver",intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            SharedPreferences sp = context.getSharedPreferences("general_file", Context.MODE_PRIVATE);
            boolean ziqidong_cc = sp.getBoolean("ziqidong_cc", true);
            if (ziqidong_cc) {
                startApp(context);
            }
        }
    }

    private void startApp(Context context) {
        PackageManager pManager = context.getPackageManager();
        String pn = context.getPackageName();
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity. In
            // that case addFlags throws, and control also moves to the fallback.
            Intent intent = pManager.getLaunchIntentForPackage(pn);
            // NEW_TASK is required because a receiver's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            runCmd_startactivity(pn + "/com.dalrovo.launcher.IndexActivity");
        }
    }

    public String runCmd_startactivity(String pn) {
        // 启动
        try {
            Runtime runtime = Runtime.getRuntime();
            // Each command is waited for in turn, so the property is set and the connection is
            // made before am start runs. Failures are only printed, and pn is returned unchanged.
            runtime.exec("setprop persist.service.adb.enable 1").waitFor();
            runtime.exec("adb connect 127.0.0.1").waitFor();
            Runtime.getRuntime().exec("adb -s 127.0.0.1:5555 shell am start -n " + pn).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pn;
    }
}
