/*
 * Removes a JSONP callback wrapper and an empty info field from the reply, then maps what remains
 * to Weather with Gson.
 */
package com.dalrovo.launcher.parser;

import com.google.gson.Gson;
import com.dalrovo.launcher.weather.Weather;
import com.dalrovo.www.okhttp.parser.BaseParser;

public class WeatherParser extends BaseParser<Weather> {

    @Override
    public Weather parse(String rawJson) throws Exception {
        Gson gson = new Gson();
        rawJson = rawJson.replace("callback(", "").replace(")", "").replace(",\"info\":\"\"", "");
        return gson.fromJson(rawJson, Weather.class);
    }
}
