package com.dalrovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalrovo.launcher.bean.AppBean;
import com.dalrovo.launcher.bean.LaunchBean;
import com.dalrovo.launcher.cachedata.IndexShortDao;
import com.dalrovo.launcher.dialog.AppMenuDialog;
import com.dalrovo.launcher.dialog.TopSettingsDialog;
import com.dalrovo.launcher.folder.FolderDialog;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.ui.ShortCutSettingDialog;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.view.HomeTopLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Tv;

/** An empty slot takes an app, keeps it and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SlotAppTest {
    private final Tv tv = new Tv();

    @Before
    public void launch() throws Exception {
        tv.installApps();
        tv.launch();
    }

    private View focused() {
        return tv.window().findFocus();
    }

    private HomeTopLayout home() {
        View view = tv.top().getWindow().getDecorView().findViewById(R.id.rl_item_1);
        return (HomeTopLayout) view.getParent();
    }

    private String slot(int index) {
        return IndexShortDao.getInstance(RuntimeEnvironment.getApplication()).getShortCutIndex(index, null);
    }

    /** Down into the chooser's grid, then left to its first item. */
    private void downToFirstItem() throws Exception {
        tv.press("DPAD_DOWN");
        for (int i = 0; i < 4; i++) {
            tv.press("DPAD_LEFT");
        }
    }

    private void chooseFirstDesktopAppForSlotOne() throws Exception {
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof ShortCutSettingDialog);
        downToFirstItem();
        tv.press("DPAD_CENTER");
    }

    @Test
    public void emptySlotTakesAnAppThatStaysAfterRestart() throws Exception {
        chooseFirstDesktopAppForSlotOne();
        assertNull(tv.dialog());
        assertEquals("com.moretv.android", slot(1));
        tv.close();
        tv.launch();
        assertEquals(R.id.rl_item_1, focused().getId());
        tv.press("DPAD_CENTER");
        assertEquals("com.moretv.android", tv.foreignApp);
    }
}
