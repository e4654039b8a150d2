/*
 * Hands out view ids from View.generateViewId, never reusing one within the process.
 */
package com.dalrovo.launcher.components;

import android.view.View;

/**
 * TV 控件辅助类.
 */
public class TvUtil {

    public static int buildId() {
        return View.generateViewId();
    }
}
