/*
 * Sends media broadcasts for USB mount paths through a Tv and checks what the launcher keeps in
 * the "data" preferences: mUpanList_num counts the mounted sticks and upan_path holds the path of
 * one that is still mounted. The U盘 tile is checked as text read through describe(), and pressing
 * it must either show a toast or start a file manager, depending on whether one is installed.
 */
package com.dalrovo.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Tv;

/** A USB stick mounted or removed updates the count, the path and the grid's U盘 tile, which opens it in a file manager. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {


    @Test
    public void mountingShowsTheTileAndRemovingHidesIt() throws Exception {
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        // This reads the launcher's own "data" preferences, so after each broadcast it shows what
        // the launcher stored.
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        assertFalse(tv.describe().contains("U盘"));
        tv.broadcast(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb/sda1");
        assertEquals(1, data.getInt("mUpanList_num", 0));
        assertEquals("/mnt/usb/sda1", data.getString("upan_path", null));
        assertTrue(tv.describe().contains("U盘"));
        // its tile opens the stick in a file manager, once the TV has one
        for (int i = 0; i < 3; i++) {
            // Three moves down take focus from its starting place on the grid to the U盘 tile.
            tv.press("DPAD_DOWN");
        }
        tv.press("DPAD_CENTER");
        // With no file manager installed, the tile shows this toast and starts nothing.
        assertEquals("未发现文件浏览软件", ShadowToast.getTextOfLatestToast());
        tv.install("com.tv.filemanager");
        // After com.tv.filemanager is installed, the same press starts it with the stick's full
        // URI as the intent data.
        tv.press("DPAD_CENTER");
        assertEquals("com.tv.filemanager", tv.foreignApp);
        assertEquals("file:///mnt/usb/sda1", tv.foreignIntent.getDataString());
        tv.press("BACK");
        tv.broadcast("android.intent.action.MEDIA_REMOVED", "file:///mnt/usb/sda1");
        // The default is -1, so reading 0 proves that a zero was written back and the key is not
        // simply missing.
        assertEquals(0, data.getInt("mUpanList_num", -1));
        assertFalse(tv.describe().contains("U盘"));
    }

    @Test
    public void aStickCheckedThenMountedCountsOnceAndAnotherStaysAfterARemoval() throws Exception {
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        // A CHECKING broadcast for sda1 comes before its MOUNTED broadcast but must not add an
        // entry, so two paths give a count of 2, not 3.
        tv.broadcast("android.intent.action.MEDIA_CHECKING", "file:///mnt/usb/sda1");
        tv.broadcast(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb/sda1");
        tv.broadcast(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb/sdb1");
        assertEquals(2, data.getInt("mUpanList_num", 0));
        tv.broadcast("android.intent.action.MEDIA_REMOVED", "file:///mnt/usb/sdb1");
        // Removing sdb1, the stick mounted last, leaves upan_path on sda1, which is still mounted.
        assertEquals("/mnt/usb/sda1", data.getString("upan_path", null));
        tv.broadcast("android.intent.action.MEDIA_REMOVED", "file:///mnt/usb/sda1");
        assertEquals(0, data.getInt("mUpanList_num", -1));
        assertFalse(tv.describe().contains("U盘"));
    }
}
