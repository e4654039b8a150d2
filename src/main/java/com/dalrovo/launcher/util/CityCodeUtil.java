/*
 * Looks up a weather code for a city name through GeographyUtil, falling back to a fixed code.
 */
package com.dalrovo.launcher.util;

import com.dalrovo.launcher.weather.GeographyUtil;

/**
 * From a city's name, as the IP location gives it (e.g. "北京市"), to its weather code.
 */
public class CityCodeUtil {
    private static final String DEFAULT_CITY_CODE = "101010100";

    public static String getCityCode(String cityName) {
        // The name is trimmed first; a null name or one not found gives the default code.
        String code = cityName == null ? null : GeographyUtil.getWeatherCodeOfCity(cityName.trim());
        return code != null ? code : DEFAULT_CITY_CODE;
    }
}
