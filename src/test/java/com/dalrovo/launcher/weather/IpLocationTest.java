/*
 * Gives the server a city for the loopback address, launches with no district stored, and waits
 * for the home strip to show a temperature range. It then checks the district id that was stored
 * in "data".
 */
package com.dalrovo.launcher.weather;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalrovo.launcher.Looper;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInServer;
import standin.Tv;

/** With no district chosen, the IP location's city picks it. */
@RunWith(RobolectricTestRunner.class)
public class IpLocationTest {
    private StandInServer server;

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    @Test
    public void ipCityPicksTheDistrict() throws Exception {
        server = new StandInServer(new File("stubs"));
        // Set before the proxy is used and the app launches, so the first location lookup already
        // gets this city.
        server.setIpCity("127.0.0.1", "广州市");
        server.useAsProxy();
        Tv tv = new Tv();
        tv.launch();
        TextView strip = tv.top().findViewById(R.id.tv_temperature);
        // The range is the weather served for the district the city leads to.
        Looper.idleUntil(() -> strip.getText().toString().equals("17~24℃"));
        assertEquals("280101", SpUtil.getString(SpUtil.SpName.DATA, "districtId", null));
    }
}
