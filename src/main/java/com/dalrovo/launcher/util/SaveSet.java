/*
 * Stores and reads string settings in the private preferences file "set".
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveSet {
    public static void save(Context context, String key, String entity) {
        SharedPreferences.Editor editor = context.getSharedPreferences("set", Context.MODE_PRIVATE).edit();
        editor.putString(key, entity);
        // commit writes synchronously on the calling thread, so the value is on disk by the time
        // save returns.
        editor.commit();
    }

    public static String get(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences("set", Context.MODE_PRIVATE);
        if (preference != null) {
            // Returns null when the key has never been saved.
            return preference.getString(key, null);
        }
        return null;
    }
}
