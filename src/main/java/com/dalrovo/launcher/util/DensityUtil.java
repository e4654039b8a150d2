/*
 * Reads display metrics from the application instance on every call and derives scale factors
 * against a fixed 1920 by 1080 reference.
 */
package com.dalrovo.launcher.util;

import android.util.DisplayMetrics;

import com.dalrovo.launcher.ZMApplication;

public class DensityUtil {

    /**
     * Only this getter tolerates a missing application instance, returning 0.
     */
    public static int getScreenWidth() {
        int screenWidth = 0;
        try {
            screenWidth = ZMApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        } catch (NullPointerException e) {
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        return ZMApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScaledDensity() {
        return ZMApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * densityDpi over the 160 dpi baseline; for example, 320 gives 2.0.
     */
    public static float getDensityDpiScale() {
        int densityDpi = ZMApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        return densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    public static float scaleSize(int iOldRealValue) {
        // The integer multiply and divide run before the float division, so the pixel value is
        // truncated first. Example: a 720 short side, value 30 and scaledDensity 2 give
        // 720*30/1080 = 20, then 10.0.
        return Math.min(getScreenWidth(), getScreenHeight()) * iOldRealValue / Math.min(1920, 1080) / getScaledDensity();
    }
}
