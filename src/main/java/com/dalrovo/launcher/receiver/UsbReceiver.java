/*
 * Tracks mounted storage paths in the shared static usbList and mirrors its size and one current
 * path into the data preferences. It then passes the list to every UsbObservable observer on each
 * broadcast.
 */
package com.dalrovo.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalrovo.launcher.observable.UsbObservable;

import java.util.ArrayList;
import java.util.List;

public class UsbReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance and handed to observers as the same object, so observers
     * see its later changes.
     */
    public static List<String> usbList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast must carry a data URI, because its path is what identifies the drive in
        // the list.
        String usbPath = intent.getData().getPath();
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor sp_edit = sp.edit();
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING)) {
            // The checking and the mounted broadcast of one drive add its path once.
            if (!usbList.contains(usbPath)) usbList.add(usbPath);
            sp_edit.putInt("mUpanList_num", usbList.size());
            sp_edit.putString("upan_path", usbPath);
            sp_edit.commit();
            Log.d("QWER", "action " + intent.getAction() + "-------" + intent.getData().getPath());
        }
        if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            // Removing a path that is not in the list changes nothing, so the stored count stays
            // in step with the list.
            if (usbList.size() > 0) {
                usbList.remove(usbPath);
            }
            // For example, with /a and then /b mounted, ejecting /b stores a count of 1 and
            // upan_path /a. Ejecting the last drive stores 0 and null.
            sp_edit.putInt("mUpanList_num", usbList.size());
            // The path of a drive still mounted stays stored.
            sp_edit.putString("upan_path", usbList.isEmpty() ? null : usbList.get(usbList.size() - 1));
            sp_edit.commit();
        }

        // Observers are notified for every broadcast, including actions that match neither branch
        // above.
        UsbObservable.getInstance().setChanged();
        UsbObservable.getInstance().notifyObservers(usbList);
    }
}
