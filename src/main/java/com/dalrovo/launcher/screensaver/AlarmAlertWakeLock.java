/*
 * Holds one shared static wake lock; releasing it clears the reference, so repeated release calls
 * do nothing.
 */
package com.dalrovo.launcher.screensaver;

import android.os.PowerManager;
import android.util.Log;

class AlarmAlertWakeLock {

    private static PowerManager.WakeLock sWakeLock;

    static void release() {
        if (sWakeLock != null) {
            Log.d("ScreenSaver", "Releasing wake lock");
            sWakeLock.release();
            sWakeLock = null;
        }
    }

}
