/*
 * Picks a district through Settings → 天气设置 and checks the stored id, the settings row text, and
 * the home strip's temperature. A second test sets a district on WeatherManager with the home
 * screen closed and waits for that district's weather to become the latest update.
 */
package com.dalrovo.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalrovo.launcher.Looper;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.activity.SettingActivity;
import com.dalrovo.launcher.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;
import standin.Tv;

/** Settings → 天气设置 walks province, city and district; the home strip and the row follow. */
@RunWith(RobolectricTestRunner.class)
public class WeatherChoiceTest {
    private StandInServer server;
    private final Tv tv = new Tv();

    @After
    public void stopStandIn() throws Exception {
        tv.close();
        server.stop();
    }

    @Test
    public void chosenDistrictsWeatherAndNameAreShown() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.installApps();
        tv.launch();
        for (int i = 0; i < 4; i++) {
            // Four moves right and OK open SettingActivity. Two moves down and OK open
            // WeatherSettingDialog.
            tv.press("DPAD_RIGHT");
        }
        tv.press("DPAD_CENTER");
        assertTrue(tv.top() instanceof SettingActivity);
        tv.press("DPAD_DOWN");
        tv.press("DPAD_DOWN");
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof WeatherSettingDialog);
        // One move right changes the province. The three OK presses confirm province, city and
        // district in turn.
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_CENTER");
        tv.press("DPAD_CENTER");
        tv.press("DPAD_CENTER");
        assertEquals("020101", SpUtil.getString(SpUtil.SpName.DATA, "districtId", null));
        // The row shows the province and district joined by a full-width comma.
        assertTrue(tv.describe().contains("上海，黄浦"));
        tv.press("BACK");
        TextView strip = tv.top().findViewById(R.id.tv_temperature);
        // Back on the home screen, the strip must show the new district's range.
        Looper.idleUntil(() -> strip.getText().toString().equals("8~14℃"));
    }

    @Test
    public void aChoiceMadeWithTheHomeScreenClosedIsTheLatestWeather() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        tv.launch();
        // Closed before the choice, so no home screen is open when the district changes.
        tv.close();
        WeatherManager weather = WeatherManager.getInstance(RuntimeEnvironment.getApplication());
        // setDistrictId takes an int, while the preferences keep districtId as a string.
        weather.setDistrictId(190101);
        // getLastWeatherUpdate is null until the first update arrives, so it is checked before its
        // area is read.
        Looper.idleUntil(() -> weather.getLastWeatherUpdate() != null
                && weather.getLastWeatherUpdate().area.toString().contains("南京"));
    }
}
