/*
 * Produces a device identifier once and caches it in the device_id preferences file, so later
 * calls return the stored value. It hashes ANDROID_ID into a name-based UUID. When ANDROID_ID
 * equals one specific value, it hashes the telephony device id instead, or uses a random UUID if
 * that id is null.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUuidFactory {

    public static String getDeviceUuid(Context context) {
        // The class-level lock stops two threads from each generating and storing a different id.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs =context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                try {
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    UUID uuid = null;
                    if ("9774d56d682e549c".equals(androidId)) {
                        final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        // A random UUID stays stable only through the saved preference.
                        uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                    } else {
                        // A null ANDROID_ID throws here; every exception is rethrown unchecked and
                        // nothing is saved.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    }
                    if (uuid != null) {
                        id = uuid.toString();
                    } else {
                        id = String.valueOf(System.currentTimeMillis());
                    }
                    // apply writes to disk in the background, but the in-memory preferences return
                    // the new value immediately.
                    prefs.edit().putString("device_id", id).apply();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return id;
        }
    }
}
