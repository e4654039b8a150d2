/*
 * Base class for the home-screen tests. Each test gets a fresh Tv, which has its apps installed
 * and the launcher started before the test and is closed after it. The helpers read the focused
 * view, read a slot's stored shortcut, and move focus to a grid's first item or fill slot one.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrovo.launcher.cachedata.IndexShortDao;
import com.dalrovo.launcher.ui.ShortCutSettingDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.Tv;

/** The home screen as the start reaches it, for the tests of its jobs. */
public abstract class HomeScreen {
    protected final Tv tv = new Tv();

    @Before
    public void launch() throws Exception {
        tv.installApps();
        tv.launch();
    }

    @After
    public void closeTv() {
        tv.close();
    }

    protected View focused() {
        return tv.window().findFocus();
    }

    protected String slot(int index) {
        // Reads slot index's stored shortcut through IndexShortDao. The tests expect a package
        // name for an app, "0" for folder 0, and an empty string once the slot is cleared.
        return IndexShortDao.getInstance(RuntimeEnvironment.getApplication()).getShortCutIndex(index, null);
    }

    /** Down into a grid, then left to its first item. */
    protected void downToFirstItem() throws Exception {
        tv.press("DPAD_DOWN");
        // Five LEFT presses bring focus to the row's first item from any of the first five
        // columns.
        for (int i = 0; i < 5; i++) {
            tv.press("DPAD_LEFT");
        }
    }

    /**
     * Opens slot one's ShortCutSettingDialog and picks the first app in its grid; the slot tests
     * rely on this to put the first desktop app into slot one.
     */
    protected void chooseFirstDesktopAppForSlotOne() throws Exception {
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof ShortCutSettingDialog);
        downToFirstItem();
        tv.press("DPAD_CENTER");
    }
}
