/*
 * Checks the folder's add path from the home screen. DOWN reaches the all-apps grid, the first
 * CENTER opens the first folder, and the second CENTER acts inside that folder's dialog. Then the
 * first desktop app is chosen, and it must become the first entry of folder 0 while the folder
 * dialog stays up.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.folder.FolderDialog;
import com.dalrovo.launcher.folder.FolderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A folder's "+" moves a desktop app into it. */
@RunWith(RobolectricTestRunner.class)
public class FolderPlusTest extends HomeScreen {
    @Test
    public void folderPlusMovesAnAppIntoTheFolder() throws Exception {
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        tv.press("DPAD_CENTER");
        downToFirstItem();
        tv.press("DPAD_CENTER");
        List<AppBean> inFolder = FolderManager.getInstance(tv.top()).getFolder(0).appsInFolder;
        assertEquals("com.moretv.android", inFolder.get(0).pkg);
        // The move ends with the folder dialog still showing, not with a return to the home
        // screen.
        assertTrue(tv.dialog() instanceof FolderDialog);
    }
}
