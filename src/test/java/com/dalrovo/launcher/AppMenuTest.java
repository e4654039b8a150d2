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

/** The app menu pins, moves and uninstalls a desktop app. */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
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


    /** In the grid: up to its first row, left to its first item, then down to the second row. */
    private void toSecondRowFirstItem() throws Exception {
        tv.press("DPAD_UP");
        for (int i = 0; i < 5; i++) {
            tv.press("DPAD_LEFT");
        }
        tv.press("DPAD_DOWN");
    }

    @Test
    public void appMenuPinsMovesAndUninstalls() throws Exception {
        FolderManager folders = FolderManager.getInstance(tv.top());
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_RIGHT");
        tv.press("MENU");
        assertTrue(tv.dialog() instanceof AppMenuDialog);
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        assertEquals("com.iqiyi.tv", folders.getDesktopFolder().appsInFolder.get(0).pkg);

        toSecondRowFirstItem();
        tv.press("MENU");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        tv.waitSeconds(0.5);
        tv.press("DPAD_CENTER");
        assertEquals("com.iqiyi.tv", folders.getFolder(0).appsInFolder.get(0).pkg);

        toSecondRowFirstItem();
        tv.press("MENU");
        tv.press("DPAD_CENTER");
        assertEquals(Intent.ACTION_DELETE, tv.foreignIntent.getAction());
        assertEquals("package:com.moretv.android", tv.foreignIntent.getDataString());
    }
}
