/*
 * Sends weather queries through Query to a StandInServer reading the "stubs" directory. One
 * callback stores either the parsed Weather or the error in fields, and the main looper is idled
 * until one of them is set. A known area code must parse into area, realtime, pm25 and a six-entry
 * forecast, while an unknown code must end in onError.
 */
package com.dalrovo.launcher.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalrovo.launcher.Looper;
import com.dalrovo.launcher.weather.Weather;
import com.dalrovo.www.okhttp.callback.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.Call;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    private StandInServer server;
    private Weather weather;
    /**
     * JUnit creates a new instance for each test, so weather and error start as null every time; a
     * non-null field is how the waits know that an answer arrived.
     */
    private Exception error;

    @Before
    public void startStandIn() throws Exception {
        server = new StandInServer(new File("stubs"));
        server.useAsProxy();
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    private ResultCallback<Weather> callback() {
        return new ResultCallback<Weather>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onSuccess(Weather response) {
                weather = response;
            }

            @Override
            public void onError(Call call, Exception exception) {
                error = exception;
            }
        };
    }

    @Test
    public void weatherOfTheCodeAsked() throws Exception {
        Query.queryWeather(this, "101020100", callback());
        // Waiting on either field lets a failure end the wait early, so assertNotNull reports it
        // instead of a timeout.
        Looper.idleUntil(() -> weather != null || error != null);
        assertNotNull(weather);
        // Index 1 of the nested area lists, then index 0, must hold 上海.
        assertEquals("上海", weather.area.get(1).get(0));
        assertEquals("小雨", weather.realtime.weather.info);
        assertEquals("11", weather.realtime.weather.temperature);
        assertEquals(48, weather.pm25.aqi);
        assertEquals(6, weather.weather.size());
        // Index 2 of the first forecast day's list must be "14".
        assertEquals("14", weather.weather.get(0).info.day.get(2));
    }

    @Test
    public void failedRequestReachesOnError() throws Exception {
        // This code must not produce a Weather, so only onError can end the wait, and error must
        // be set.
        Query.queryWeather(this, "999999999", callback());
        Looper.idleUntil(() -> weather != null || error != null);
        assertNotNull(error);
    }
}
