package com.dalvino.downloader.utilities;

import android.util.Log;

/**
 * Errors under the "downloader" tag; String.valueOf turns a null message into "null".
 */
public class Trace {
    private static final String TAG = "downloader";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
