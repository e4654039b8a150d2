/*
 * Gives slot one the first desktop app through the HomeScreen helper. It then checks that the
 * shortcut dialog closed, that the choice survives a close and relaunch, and that pressing the
 * slot starts that app.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An empty slot takes an app, keeps it and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SlotAppTest extends HomeScreen {
    @Test
    public void emptySlotTakesAnAppThatStaysAfterRestart() throws Exception {
        chooseFirstDesktopAppForSlotOne();
        assertNull(tv.dialog());
        assertEquals("com.moretv.android", slot(1));
        // Closing and relaunching the same Tv shows that the slot's value is read back from
        // storage rather than kept in the previous activity.
        tv.close();
        tv.launch();
        assertEquals(R.id.rl_item_1, focused().getId());
        tv.press("DPAD_CENTER");
        assertEquals("com.moretv.android", tv.foreignApp);
    }
}
