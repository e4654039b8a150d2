/*
 * Checks the home screen's keys after HomeScreen's launch: which slot holds focus first, and that
 * a digit key opens the package stored for it in the Through preferences. It also checks that two
 * UP presses lead from the top row through RecMenu to TopSettingsDialog. From that dialog, the
 * wallpaper item must fire a chooser wrapping ACTION_SET_WALLPAPER.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrovo.launcher.dialog.TopSettingsDialog;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.widget.RecMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's keys: the first focus, the digit keys and the top menu with its wallpaper setting. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeysTest extends HomeScreen {
    @Test
    public void opensWithSlotOneFocused() {
        assertEquals(R.id.rl_item_1, focused().getId());
    }

    @Test
    public void digitKeyOpensTheAppStoredForIt() throws Exception {
        // The preference key is "through" followed by the digit, so pressing "3" reads "through3".
        SpUtil.putString(SpUtil.SpName.Through, "through3", "com.iqiyi.tv");
        tv.press("3");
        assertEquals("com.iqiyi.tv", tv.foreignApp);
    }

    @Test
    public void upOnTheTopRowOpensTheTopMenu() throws Exception {
        tv.press("DPAD_UP");
        assertTrue(focused() instanceof RecMenu);
        tv.press("DPAD_UP");
        assertTrue(tv.dialog() instanceof TopSettingsDialog);
        // 壁纸设置 offers the wallpaper pickers in the system's chooser
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_CENTER");
        // The chooser intent carries the real request as its EXTRA_INTENT, which is why the inner
        // intent's action is read separately.
        assertEquals(Intent.ACTION_CHOOSER, tv.foreignIntent.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) tv.foreignIntent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tv.press("BACK");
        // After BACK from the chooser, one UP reopens the dialog, and DOWN from it must close it
        // so that no dialog is left.
        tv.press("DPAD_UP");
        assertTrue(tv.dialog() instanceof TopSettingsDialog);
        tv.press("DPAD_DOWN");
        assertNull(tv.dialog());
    }
}
