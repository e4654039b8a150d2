/*
 * Builds GET requests for the weather and for an app update check, and sends them asynchronously
 * through OkHttpClientManager. Each request has its own parser, which turns the reply into the
 * type its ResultCallback expects. The tag is passed through with every request.
 */
package com.dalrovo.launcher.query;

import com.dalrovo.launcher.bean.AppInfo;
import com.dalrovo.launcher.parser.UpdateAppListParser;
import com.dalrovo.launcher.parser.WeatherParser;
import com.dalrovo.launcher.weather.Weather;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.manager.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;

public final class Query {

    public static void queryWeather(Object tag, String cityCode, ResultCallback<Weather> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app", "tq360");
        params.put("code", cityCode);

        // t is the current time. c is the city code read as a long plus a fresh read of the time,
        // and the fixed default stands in when the code does not parse. For example, code 100 read
        // at 5000 ms gives c = 5100.
        String curMills = String.valueOf(System.currentTimeMillis());
        Long aLong = 101010100L;
        try {
            aLong = Long.valueOf(cityCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String citycodeMills = String.valueOf(aLong + System.currentTimeMillis());

        params.put("t", curMills);
        params.put("c", citycodeMills);

        OkHttpClientManager.RequestAsyn(OkHttpClientManager.METHOD_GET, "http://tq.360.cn/api/weatherquery/querys", params, callback, new WeatherParser(), tag);
    }

    public static void queryUpdateAppList(Object tag, String packageString, ResultCallback<List<AppInfo>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // packageString goes into the packs parameter as it is, and UpdateAppListParser turns the
        // reply into AppInfo entries.
        params.put("packs", packageString);
        OkHttpClientManager.RequestAsyn(OkHttpClientManager.METHOD_GET, "http://down.znds.com/apinew/acheck.php", params, callback, new UpdateAppListParser(), tag);
    }
}
