package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrovo.launcher.folder.FolderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The all-apps grid opens folders and apps. */
@RunWith(RobolectricTestRunner.class)
public class GridTest extends HomeScreen {
    @Test
    public void gridOpensFoldersAndApps() throws Exception {
        tv.press("DPAD_DOWN");
        assertTrue(focused() instanceof com.dalrovo.launcher.view.FocusMidScrollGridView);
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof FolderDialog);
        tv.press("BACK");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        assertEquals("com.moretv.android", tv.foreignApp);
        assertEquals(1, tv.top().getSharedPreferences("data", 0).getInt("com.moretv.android", 0));
    }
}
