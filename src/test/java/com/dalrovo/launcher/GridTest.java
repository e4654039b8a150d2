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

/** The all-apps grid opens folders and apps. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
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
