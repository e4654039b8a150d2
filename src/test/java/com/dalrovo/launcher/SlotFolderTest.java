/*
 * Assigns folder 0 to an empty slot through the shortcut dialog, then checks that the slot stores
 * "0" and that pressing the slot opens the folder dialog.
 */
package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.folder.FolderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An empty slot takes a folder and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SlotFolderTest extends HomeScreen {
    @Test
    public void emptySlotTakesAFolderThatOpens() throws Exception {
        tv.press("DPAD_CENTER");
        // Inside the shortcut dialog, RIGHT, DOWN and two LEFT presses bring focus onto folder 0;
        // the path depends on the dialog's layout.
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_LEFT");
        tv.press("DPAD_LEFT");
        tv.press("DPAD_CENTER");
        assertEquals("0", slot(1));
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof FolderDialog);
    }
}
