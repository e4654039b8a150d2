/*
 * Drives the all-apps grid from the state HomeScreen sets up. The first grid item opens a folder
 * dialog, and the item below it launches an app and raises that app's count in the "data"
 * preferences. A refresh run off the main thread must leave the grid and the adapter agreeing on
 * their counts. A folder of five apps must lay out its five icons at five different places.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.dalrovo.launcher.adapter.AppsNewAdapter;
import com.dalrovo.launcher.folder.FolderDialog;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.view.FocusMidScrollGridView;
import com.dalrovo.launcher.view.LauncherItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The all-apps grid opens folders and apps. */
@RunWith(RobolectricTestRunner.class)
public class GridTest extends HomeScreen {
    @Test
    public void gridOpensFoldersAndApps() throws Exception {
        tv.press("DPAD_DOWN");
        assertTrue(focused() instanceof com.dalrovo.launcher.view.FocusMidScrollGridView);
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof FolderDialog);
        tv.press("BACK");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        assertEquals("com.moretv.android", tv.foreignApp);
        // The count is read with a default of 0, so a value of 1 means exactly one launch was
        // recorded for that package.
        assertEquals(1, tv.top().getSharedPreferences("data", 0).getInt("com.moretv.android", 0));
    }

    @Test
    public void aRefreshOnAWorkerThreadReachesTheGridWithItsNotice() throws Exception {
        tv.press("DPAD_DOWN");
        FocusMidScrollGridView grid = (FocusMidScrollGridView) focused();
        AppsNewAdapter adapter = (AppsNewAdapter) grid.getAdapter();
        // mUpanList_num is set to 1 before the refresh, and the test expects the refreshed grid to
        // show the U盘 entry because of it.
        tv.top().getSharedPreferences("data", 0).edit().putInt("mUpanList_num", 1).commit();
        Thread worker = new Thread(adapter::refreshData);
        worker.start();
        // join waits until refreshData has returned, so the count comparison sees every change the
        // worker made; settle is only called afterwards, for the text check.
        worker.join();
        assertEquals(grid.getCount(), adapter.getCount());
        tv.settle();
        assertTrue(tv.describe().contains("U盘"));
    }

    @Test
    public void aFolderOfFiveShowsFiveIconsApart() throws Exception {
        // com.tv.filemanager is installed here so that all five listed packages exist and can be
        // moved into folder 0.
        tv.install("com.tv.filemanager");
        FolderManager folders = FolderManager.getInstance(tv.top());
        for (String pkg : new String[]{"com.moretv.android", "com.tencent.music.tv", "com.iqiyi.tv", "com.game.snake", "com.tv.filemanager"}) {
            folders.moveAppToFolder(folders.getAppBeanByPackageName(pkg), folders.getFolder(0));
        }
        tv.press("DPAD_DOWN");
        // The first child of the focused grid is folder 0's cell, and its holder's folder layout
        // contains one view per app icon.
        RelativeLayout icons = ((LauncherItemViewHolder) ((FocusMidScrollGridView) focused()).getChildAt(0).getTag()).folder;
        assertEquals(5, icons.getChildCount());
        Set<String> places = new HashSet<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            View icon = icons.getChildAt(i);
            places.add(icon.getLeft() + "," + icon.getTop());
        }
        // Each key is "left,top", so two icons at the same spot collapse into one set entry and
        // the size falls below 5.
        assertEquals(5, places.size());
    }
}
