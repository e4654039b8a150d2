/*
 * Checks automatic memory cleaning by opening an app from the home screen, returning with BACK,
 * and counting running processes through ActivityManager. Each test gets a Tv that is installed
 * and launched in @Before and closed in @After. The first test expects the freed-memory toast and
 * one remaining process. The second turns auto clean off in AutoCleanDialog and shows that
 * processes then pile up, and that the dialog's clean-now row still kills them at once without
 * turning the flag back on.
 */
package com.dalrovo.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.dalrovo.launcher.dialog.AutoCleanDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Tv;

/** Auto memory clean: back on the home screen after an app, the background apps are killed. */
@RunWith(RobolectricTestRunner.class)
public class AutoCleanTest {
    /**
     * JUnit makes a new instance for each test, so every test has its own Tv.
     */
    private final Tv tv = new Tv();

    @After
    public void closeTv() {
        tv.close();
    }

    @Before
    public void launch() throws Exception {
        tv.installApps();
        tv.launch();
    }

    private int runningApps() {
        // After a clean, only one process is left.
        return ((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses().size();
    }

    private void runAnAppAndComeBack() throws Exception {
        // Two moves down and one right reach an app tile. OK opens it, BACK returns, and the
        // three-second wait gives the launcher time to react to the return.
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_CENTER");
        tv.press("BACK");
        tv.waitSeconds(3);
    }

    @Test
    public void comingBackFromAnAppKillsItAndTellsTheMemoryFreed() throws Exception {
        runAnAppAndComeBack();
        // Polls up to 40 times at 0.25 s for a toast that starts with 释放内存.
        for (int i = 0; i < 40 && !ShadowToast.getTextOfLatestToast().startsWith("释放内存"); i++) {
            tv.waitSeconds(0.25);
        }
        // The full toast text includes the freed amount.
        assertEquals("释放内存96MB,已提速至最佳状态", ShadowToast.getTextOfLatestToast());
        assertEquals(1, runningApps());
    }

    /** From the home screen's top row: 设置, then 自动清理. */
    private void openAutoCleanDialog() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Four moves left before four moves right make the count to 设置 start from the left end
            // of the row, wherever focus was.
            tv.press("DPAD_LEFT");
        }
        for (int i = 0; i < 4; i++) {
            tv.press("DPAD_RIGHT");
        }
        tv.press("DPAD_CENTER");
        // Three moves down in settings reach 自动清理.
        for (int i = 0; i < 3; i++) {
            tv.press("DPAD_DOWN");
        }
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof AutoCleanDialog);
    }

    @Test
    public void turnedOffItStaysOffAndCleanNowStillCleans() throws Exception {
        openAutoCleanDialog();
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        assertEquals("自动清理已关闭", ShadowToast.getTextOfLatestToast());
        // The default is true, so reading false proves that false was stored.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getBoolean(AutoCleanDialog.PRE_AUTO_CLEAN, true));
        // With auto clean off, the monitorApp service is not running.
        assertNull(tv.service(monitorApp.class));
        tv.press("BACK");
        // Four moves left put focus back where runAnAppAndComeBack expects it.
        for (int i = 0; i < 4; i++) {
            tv.press("DPAD_LEFT");
        }
        runAnAppAndComeBack();
        // Without cleaning, the opened app stays, so there are two processes.
        assertEquals(2, runningApps());
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_CENTER");
        tv.press("BACK");
        tv.waitSeconds(3);
        // A second app opened and left raises the count to three.
        assertEquals(3, runningApps());

        // 现在清理 (the row below 关闭) cleans at once, and leaves the flag off
        tv.press("DPAD_UP");
        // Two moves up bring focus back to the top row before the dialog is opened again.
        tv.press("DPAD_UP");
        openAutoCleanDialog();
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        // One clean-now frees both background apps at once and leaves only one process.
        assertEquals("释放内存320MB,已提速至最佳状态", ShadowToast.getTextOfLatestToast());
        assertEquals(1, runningApps());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getBoolean(AutoCleanDialog.PRE_AUTO_CLEAN, true));
    }
}
