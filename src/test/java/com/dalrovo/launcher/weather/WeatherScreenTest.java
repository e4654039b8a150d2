/*
 * Stores a district before launch, opens WeatherActivity, and checks the city, province,
 * temperature, air-quality text and six forecast rows served for it. OK on that screen opens
 * WeatherSettingDialog, and a new choice must reload the screen. The second test stores a district
 * named as having no weather and counts the weather requests over three seconds.
 */
package com.dalrovo.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrovo.launcher.Looper;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.activity.WeatherActivity;
import com.dalrovo.launcher.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;
import standin.Tv;

/** The weather screen shows the chosen district's weather; OK opens the district choice, and a new choice shows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    private StandInServer server;

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    @Test
    public void showsTheChosenDistrictsWeather() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        // Stored before the Tv launches, so both screens read it from the start.
        SpUtil.putString(SpUtil.SpName.DATA, "districtId", "190101");
        Tv tv = new Tv();
        tv.launch();
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tv.settle();
        assertTrue(tv.top() instanceof WeatherActivity);
        TextView city = tv.top().findViewById(R.id.tv_city);
        Looper.idleUntil(() -> city.getText().toString().equals("南京"));
        assertEquals("江苏", ((TextView) tv.top().findViewById(R.id.tv_province)).getText().toString());
        assertEquals("10℃", ((TextView) tv.top().findViewById(R.id.tv_temperature)).getText().toString());
        // The air-quality title joins the level and the index.
        assertEquals("轻度污染 120", ((TextView) tv.top().findViewById(R.id.tv_pm_2_5_title)).getText().toString());
        // Six forecast rows in the RecyclerView.
        assertEquals(6, ((RecyclerView) tv.top().findViewById(R.id.rc_weather)).getAdapter().getItemCount());
        tv.press("DPAD_CENTER");
        assertTrue(tv.dialog() instanceof WeatherSettingDialog);
        // 上海 / 上海 / 黄浦: the screen loads that district's weather when the choice closes
        tv.press("DPAD_RIGHT");
        tv.press("DPAD_CENTER");
        tv.press("DPAD_CENTER");
        tv.press("DPAD_CENTER");
        // The same city view updates in place once the new district's weather loads.
        Looper.idleUntil(() -> city.getText().toString().equals("上海"));
        assertEquals("11℃", ((TextView) tv.top().findViewById(R.id.tv_temperature)).getText().toString());
    }

    @Test
    public void aDistrictWithNoWeatherIsAskedAgainAfterAPause() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
        SpUtil.putString(SpUtil.SpName.DATA, "districtId", "030101");
        Tv tv = new Tv();
        tv.launch();
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Three seconds give room for more than one request.
        tv.waitSeconds(3);
        // the home screen and the weather screen each ask about every two seconds
        long asked = server.requests().stream().filter(r -> r.contains("tq.360.cn")).count();
        // With two screens each asking about every two seconds, three seconds fall between 2 and 8
        // requests.
        assertTrue("asked " + asked, asked >= 2 && asked <= 8);
    }
}
