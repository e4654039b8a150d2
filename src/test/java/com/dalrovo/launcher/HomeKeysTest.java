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
import com.dalrovo.launcher.widget.RecMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Tv;

/** The home screen's keys: the first focus, the digit keys and the top menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeysTest {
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
