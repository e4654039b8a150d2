/*
 * Before each test, launches the home screen and presses RIGHT four times from slot one, reaching
 * the fifth slot. CENTER there opens SettingActivity. The tests check the list's rows and values,
 * that each value fits on one line left of its arrow, and that the highlight is drawn over the
 * first row. They also check what the 关于 and 系统设置 rows open.
 */
package com.dalrovo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrovo.launcher.IndexActivity;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.dialog.AboutDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Tv;

/** The settings slot opens the settings, which read whole; 关于 tells the version, 系统设置 opens the system's. */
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
        // Rows are reached by DOWN presses from the first row, so row is zero-based: 4 opens 系统设置
        // and 5 opens 关于, the last two of the six.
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
        // The six rows give nine texts because some rows also show a value next to their title,
        // such as 5分钟 and 正在更新....
        assertEquals("[屏保设置, 5分钟, WIFI网络, 有线网络, 天气设置, 正在更新..., 自动清理, 系统设置, 关于]", rows);
        tv.press("BACK");
        // BACK must return to IndexActivity rather than close the app.
        assertTrue(tv.top() instanceof IndexActivity);
    }

    /**
     * Native graphics mode gives real line counts, view bounds and drawn pixels, which the checks
     * below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void itsTitleValuesAndCursorReadOnTheirRows() throws Exception {
        assertEquals("设置", ((TextView) tv.top().findViewById(R.id.tv_setting_title)).getText().toString());
        ListView list = tv.top().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView value = list.getChildAt(i).findViewById(R.id.subText);
            // Each value must fit on one line and end at or before its arrow's left edge; the
            // failure message is the value's text.
            assertTrue(value.getText().toString(), value.getLineCount() <= 1
                    && value.getRight() <= list.getChildAt(i).findViewById(R.id.arrow).getLeft());
        }
        // the cursor is drawn on the selected (first) row, not at the list's top edge
        Bitmap shot = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(shot));
        View selected = list.getSelectedView();
        // Both samples use column x = 400. y = 2 lies just inside the top edge and must be fully
        // transparent. The second y is the selected row's midpoint, so a row spanning 10 to 90 is
        // sampled at 50.
        assertEquals(0, Color.alpha(shot.getPixel(400, 2)));
        assertTrue(Color.alpha(shot.getPixel(400, (selected.getTop() + selected.getBottom()) / 2)) > 0);
    }

    @Test
    public void aboutTellsTheVersion() throws Exception {
        openRow(5);
        assertTrue(tv.dialog() instanceof AboutDialog);
        // The dialog's only text must be the version line.
        assertEquals("[版本：1.5]", tv.describe(tv.dialog().getWindow().getDecorView()));
    }

    @Test
    public void systemSettingsOpensTheSystemsSettings() throws Exception {
        openRow(4);
        assertEquals("com.android.settings", tv.foreignApp);
    }
}
