package com.dalrovo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.dialog.AboutDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Tv;

/** The settings slot opens the settings; 关于 tells the version, 系统设置 opens the system's. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private final Tv tv = new Tv();

    @Before
    public void openSettings() throws Exception {
        tv.installApps();
        tv.launch();
        for (int i = 0; i < 4; i++) {
            tv.press("DPAD_RIGHT");
        }
        tv.press("DPAD_CENTER");
    }

    @After
    public void closeTv() {
        tv.close();
    }

    private void openRow(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            tv.press("DPAD_DOWN");
        }
        tv.press("DPAD_CENTER");
    }

    @Test
    public void showsItsSixRowsWithTheirValuesAndBackGoesHome() throws Exception {
        assertTrue(tv.top() instanceof SettingActivity);
        assertEquals(6, ((ListView) tv.top().findViewById(R.id.list)).getCount());
        String rows = tv.describe(tv.top().findViewById(R.id.list));
        assertEquals("[屏保设置, 5分钟, WIFI网络, 有线网络, 天气设置, 正在更新..., 自动清理, 系统设置, 关于]", rows);
        tv.press("BACK");
        assertTrue(tv.top() instanceof IndexActivity);
    }

    @Test
    public void aboutTellsTheVersion() throws Exception {
        openRow(5);
        assertTrue(tv.dialog() instanceof AboutDialog);
        assertEquals("[版本：1.5]", tv.describe(tv.dialog().getWindow().getDecorView()));
    }

    @Test
    public void systemSettingsOpensTheSystemsSettings() throws Exception {
        openRow(4);
        assertEquals("com.android.settings", tv.foreignApp);
    }
}
