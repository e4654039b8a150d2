/*
 * Plain data holder for a weather query result: air quality, current conditions with wind, dated
 * day and night forecasts, and nested string lists for the area; every field is public and no
 * class holds logic.
 */
package com.dalrovo.launcher.weather;

import java.util.List;

public class Weather {
    public Pm25Entity pm25;
    public RealtimeEntity realtime;
    public List<WeatherEntity> weather;
    public List<List<String>> area;

    public static class Pm25Entity {
        public int aqi;
        public int pm25;
        public String quality;
    }

    public static class RealtimeEntity {
        public String time;
        /**
         * Inside RealtimeEntity this name resolves to its own nested WeatherEntity (info, img,
         * temperature), not to the outer dated forecast class.
         */
        public WeatherEntity weather;
        public WindEntity wind;

        public static class WeatherEntity {
            public String info;
            public String img;
            public String temperature;
        }

        public static class WindEntity {
            public String direct;
            public String power;
        }
    }

    public static class WeatherEntity {
        public String date;
        public InfoEntity info;

        public static class InfoEntity {
            public List<String> day;
            public List<String> night;
        }
    }
}
