/*
 * Drives the home screen with remote-control key presses through the tv helper and checks the app
 * menu's results. The first test checks each of pinning, moving and uninstalling one desktop app.
 * The second opens the menu directly for an app that is not installed. Its checks read
 * FolderManager's folders, the intent sent outside the app, and the "data" shared preferences.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.dialog.AppMenuDialog;
import com.dalrovo.launcher.folder.FolderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app menu pins, moves and uninstalls a desktop app. */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest extends HomeScreen {
    /** In the grid: up to its first row, left to its first item, then down to the second row. */
    private void toSecondRowFirstItem() throws Exception {
        // Five presses left are enough to reach the row's first item from any starting column the
        // tests use.
        tv.press("DPAD_UP");
        for (int i = 0; i < 5; i++) {
            tv.press("DPAD_LEFT");
        }
        tv.press("DPAD_DOWN");
    }

    @Test
    public void appMenuPinsMovesAndUninstalls() throws Exception {
        // The folder state is read after each menu action to see its effect.
        FolderManager folders = FolderManager.getInstance(tv.top());
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        // Two rows down and two items right is where the app under test sits.
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_RIGHT");
        tv.press("MENU");
        assertTrue(tv.dialog() instanceof AppMenuDialog);
        // The menu's second entry pins the app, which then leads the desktop folder.
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        assertEquals("com.iqiyi.tv", folders.getDesktopFolder().appsInFolder.get(0).pkg);

        toSecondRowFirstItem();
        tv.press("MENU");
        // The third entry, confirmed by a second centre press after half a second, moves the app
        // into folder 0.
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        tv.waitSeconds(0.5);
        tv.press("DPAD_CENTER");
        assertEquals("com.iqiyi.tv", folders.getFolder(0).appsInFolder.get(0).pkg);

        toSecondRowFirstItem();
        tv.press("MENU");
        // The first entry asks the system to delete the package, seen as an ACTION_DELETE intent
        // with a package URI.
        tv.press("DPAD_CENTER");
        assertEquals(Intent.ACTION_DELETE, tv.foreignIntent.getAction());
        assertEquals("package:com.moretv.android", tv.foreignIntent.getDataString());
    }

    @Test
    public void pinningAnAppThatIsGoneShowsTheCount() throws Exception {
        // An app record for a package that is not installed, built by hand so the menu can be
        // opened without the grid.
        AppBean gone = AppBean.fromPackageInfo("com.tv.gone", null, "已卸载", FolderManager.FOLDER_DESKTOP, false);
        new AppMenuDialog(tv.top(), R.style.MainDialog, gone, false, null).show();
        // Lets the dialog finish showing before keys are pressed.
        tv.settle();
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        // Pinning stores 99999 under the package's name in the "data" preferences; 0 would mean
        // nothing was stored.
        assertEquals(99999, tv.top().getSharedPreferences("data", 0).getInt("com.tv.gone", 0));
    }
}
