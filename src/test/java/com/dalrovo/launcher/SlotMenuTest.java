/*
 * Fills slot one, uses MENU to pick a different app for it, and then uses a long centre press to
 * empty it, reading the stored value after each step.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.ui.ShortCutSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MENU on a slot replaces its app and a long press clears it. */
@RunWith(RobolectricTestRunner.class)
public class SlotMenuTest extends HomeScreen {
    @Test
    public void menuReplacesASlotAndLongPressClearsIt() throws Exception {
        chooseFirstDesktopAppForSlotOne();
        tv.press("MENU");
        assertTrue(tv.dialog() instanceof ShortCutSettingDialog);
        downToFirstItem();
        // One step right of the first item selects the second desktop app, so the slot changes to
        // a different package.
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_CENTER");
        assertEquals("com.tencent.music.tv", slot(1));
        // The true argument makes this a long press, and the cleared slot reads back as an empty
        // string rather than null.
        tv.press("DPAD_CENTER", true);
        assertEquals("", slot(1));
    }
}
