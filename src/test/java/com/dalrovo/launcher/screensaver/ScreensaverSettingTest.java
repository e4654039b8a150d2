/*
 * Walks from the home screen to settings, opens the 屏保设置 dialog, checks which row is selected,
 * moves up two rows to 关闭 and confirms it. The test then checks the stored time, the settings row
 * text, and that the slideshow stays shut while the home screen is idle.
 */
package com.dalrovo.launcher.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.dialog.ScreenSaverDialog;
import com.dalrovo.launcher.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Tv;

/** Settings → 屏保设置 shows the choices with the stored one selected; 关闭 never opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensaverSettingTest {

    @Test
    public void choosingOffStoresItShowsItAndKeepsTheSlideshowShut() throws Exception {
        Tv tv = new Tv();
        tv.installApps();
        tv.launch();
        for (int i = 0; i < 4; i++) {
            // Four moves right reach the settings tile. The first OK opens settings and the second
            // opens the 屏保设置 row.
            tv.press("DPAD_RIGHT");
        }
        tv.press("DPAD_CENTER");
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof ScreenSaverDialog);
        ListView list = tv.dialog().findViewById(R.id.list);
        // The row for the stored time starts selected at position 2.
        assertEquals(2, list.getSelectedItemPosition());
        tv.press("DPAD_UP");
        tv.press("DPAD_UP");
        tv.press("DPAD_CENTER");
        // 关闭 is stored as -1000. The default of 0 means the check fails if nothing was written.
        assertEquals(-1000, SpUtil.getLong(SpUtil.SpName.DATA, "screensaver_time", 0));
        assertTrue(tv.describe(), tv.describe().contains("屏保设置, 关闭"));
        tv.press("BACK");
        assertTrue(tv.top() instanceof IndexActivity);
        // Eight seconds of idle on the home screen must not bring up ScreensaverActivity.
        tv.waitSeconds(8);
        assertFalse(tv.top() instanceof ScreensaverActivity);
    }
}
