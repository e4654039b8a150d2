package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.dialog.TopSettingsDialog;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.widget.RecMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's keys: the first focus, the digit keys and the top menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeysTest extends HomeScreen {
    @Test
    public void opensWithSlotOneFocused() {
        assertEquals(R.id.rl_item_1, focused().getId());
    }

    @Test
    public void digitKeyOpensTheAppStoredForIt() throws Exception {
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
        tv.press("DPAD_DOWN");
        assertNull(tv.dialog());
    }
}
