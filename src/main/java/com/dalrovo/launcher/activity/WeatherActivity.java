/*
 * Shows the current weather for one district: city, province, publish time, temperature,
 * conditions, wind and PM2.5, with a horizontal list of forecast days below. onResume either
 * redraws the weather field or starts queryPosition. queryPosition resolves a weather code from
 * the stored district or from an IP location request and hands it to queryWeather, whose
 * successful result goes to updateWeather to fill the views and the adapter. A click, or
 * centre/Enter on the content, opens the settings dialog, and closing it runs the lookup again.
 * The isDestory flag is cleared in onResume and set in onDestroy, and queryPosition, queryWeather
 * and updateWeather all do nothing while it is set.
 */
package com.dalrovo.launcher.activity;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.WeatherRecyclerAdapter;
import com.dalrovo.launcher.bean.BaiduCity;
import com.dalrovo.launcher.query.Query;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.CityCodeUtil;
import com.dalrovo.launcher.util.OkHttpManager;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.launcher.util.UIFactory;
import com.dalrovo.launcher.weather.GeographyUtil;
import com.dalrovo.launcher.weather.Weather;
import com.dalrovo.launcher.weather.WeatherManager;
import com.dalrovo.launcher.weather.WeatherSettingDialog;
import com.dalrovo.www.okhttp.callback.ResultCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Listens to its own content view and forecast list for clicks and keys, which all lead to
 * showWeatherDialog.
 */
public class WeatherActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
    private View rootView;
    private TextView tvCity, tvProvince, tvPublishDate, tvTemperature, tvWeather, tvPm25Title, tvWind;
    private RecyclerView rcWeather;
    private Weather weather;
    private WeatherRecyclerAdapter adapter;
    /**
     * Set in onDestroy and cleared in onResume; while it is true, no lookup, retry or redraw
     * proceeds, so the error retry loop ends here.
     */
    private boolean isDestory;
    /**
     * Static, so every new instance overwrites these in initView.
     */
    private static int screenWidth;
    private static int screenHeigh;
    private static int densityDpi;



    /**
     * initView must run before initData, because initData attaches the layout manager and adapter
     * to rcWeather, which initView looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weather);
        // The same content view takes both clicks and key events, and both open the settings
        // dialog.
        findViewById(R.id.rl_content).setOnClickListener(this);
        findViewById(R.id.rl_content).setOnKeyListener(this);
        initView();
        initData();
    }

    /**
     * The adapter starts with an empty list and is filled only through resetData in updateWeather.
     */
    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the forecast days out left to right.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcWeather.setLayoutManager(linearLayoutManager);

        adapter = new WeatherRecyclerAdapter(this, new ArrayList<Weather.WeatherEntity>());
        rcWeather.setAdapter(adapter);
    }

    /**
     * All sizes here are design values passed through Axis scaling, so the layout follows the
     * screen size.
     */
    private void initView() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        densityDpi = metric.densityDpi;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;

        final int TXT_SIZE_BIG = 48;
        final int TXT_SIZE_SMALL = 28;

        tvCity = (TextView) findViewById(R.id.tv_city);
        tvCity.setTextSize(Axis.scaleTextSize(TXT_SIZE_BIG));
        UIFactory.setRelativeLayoutMargin(tvCity, 100, 124, 0, 0);

        tvProvince = (TextView) findViewById(R.id.tv_province);
        tvProvince.setTextSize(Axis.scaleTextSize(TXT_SIZE_SMALL));
        UIFactory.setRelativeLayoutMargin(tvProvince, 8, 0, 0, 0);

        tvPublishDate = (TextView) findViewById(R.id.tv_weather_publish_date);
        tvPublishDate.setTextSize(Axis.scaleTextSize(TXT_SIZE_SMALL));
        UIFactory.setRelativeLayoutMargin(tvPublishDate, 0, 6, 0, 0);

        // The large temperature text uses a font loaded from the app assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica.ttf");
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        UIFactory.setRelativeLayoutMargin(tvTemperature, 0, 40, 0, 0);
        tvTemperature.setPadding(0, Axis.scale(4), 0, Axis.scale(4));
        tvTemperature.setTextSize(Axis.scaleTextSize(180));
        tvTemperature.setTypeface(typeface);

        tvWeather = (TextView) findViewById(R.id.tv_weather);
        UIFactory.setRelativeLayoutMargin(tvWeather, 8, 0, 0, 0);
        tvWeather.setTextSize(Axis.scaleTextSize(TXT_SIZE_BIG));

        tvPm25Title = (TextView) findViewById(R.id.tv_pm_2_5_title);
        tvPm25Title.setTextSize(Axis.scaleTextSize(24));
        UIFactory.setRelativeLayoutMargin(tvPm25Title, 0, 8, 10, 0);
        tvPm25Title.setPadding(Axis.scale(6), Axis.scale(6), Axis.scale(6), Axis.scale(6));

        tvWind = (TextView) findViewById(R.id.tv_wind);
        tvWind.setTextSize(Axis.scaleTextSize(TXT_SIZE_SMALL));
        UIFactory.setRelativeLayoutMargin(tvWind, 0, 8, 0, 0);

        UIFactory.setRelativeLayoutMargin(findViewById(R.id.rl_weather_details), 0, 72, 0, 0);

        rcWeather = (RecyclerView) findViewById(R.id.rc_weather);
        UIFactory.setRelativeLayoutMargin(rcWeather, 0, 0, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts 30 scaled units of space to the right of each forecast card.
        SpacesItemDecoration decoration = new SpacesItemDecoration(Axis.scale(30));
        rcWeather.addItemDecoration(decoration);
        // Clicking the forecast list also opens the settings dialog.
        rcWeather.setOnClickListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only centre and Enter are consumed, and the dialog opens on key down. Every other key
        // returns false and keeps its default handling.
        boolean used;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER://确认键
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_DOWN) showWeatherDialog();
                used = true;
                break;
            default:
                used = false;
                break;
        }

        return used;
    }

    @Override
    public void onClick(View v) {
        showWeatherDialog();
    }

    /**
     * A new dialog is built on each call. Closing it loads the weather again for the stored
     * district.
     */
    private void showWeatherDialog() {
        WeatherSettingDialog weatherSettingDialog = new WeatherSettingDialog(this, R.style.MainDialog);
        weatherSettingDialog.show();

        // The listener is attached after show, which still takes effect because dismissal happens
        // later.
        weatherSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                queryPosition();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once set, any posted retry or late callback stops at its isDestory check instead of
        // touching the views.
        isDestory = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so a resumed activity can query and draw again.
        isDestory = false;

        if (weather != null) {
            updateWeather(weather);
        } else {
            queryPosition();
        }
    }

    /**
     * A stored district (the one chosen in the weather settings) skips the IP location request. A
     * request error or parse failure falls back to the fixed code "101010100".
     */
    private void queryPosition() {
        if (!isDestory) {
            // WeatherManager is asked only when a districtId is stored in the DATA preferences.
            // With none, or with an empty code, the IP lookup below runs.
            String weatherCode = SpUtil.getString(SpUtil.SpName.DATA, "districtId", null) == null ? null
                    : WeatherManager.getInstance(this).getWeatherCode();

            if (TextUtil.isEmpty(weatherCode)) {
                // The JSON reply of this request is parsed into BaiduCity to get the city name.
                OkHttpManager.get(new OkHttpManager.Param[]{
                                new OkHttpManager.Param("ak", "YOUR_BAIDU_AK"),
                                new OkHttpManager.Param("coor", "bd09ll"),
                                new OkHttpManager.Param("mcode", "YOUR_BAIDU_MCODE")
                        },
                        "http://api.map.baidu.com/location/ip",
                        new OkHttpManager.OkHttpCallback() {
                            @Override
                            public void onError(String error) {
                                queryWeather("101010100");
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // A malformed reply or a null anywhere along
                                    // getContent().getAddress_detail() throws and goes to the
                                    // catch, which uses the fallback code.
                                    BaiduCity baiduCity = new Gson().fromJson(response, BaiduCity.class);
                                    String weatherCode = CityCodeUtil.getCityCode(baiduCity.getContent().getAddress_detail().getCity());

                                    // Saved as the district of that city under "districtId" in
                                    // the "data" preferences, which queryPosition reads back.
                                    WeatherActivity.this.getSharedPreferences("data", MODE_PRIVATE).edit().putString("districtId", GeographyUtil.getDistrictIdByCityCode(weatherCode)).apply();
                                    queryWeather(weatherCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    queryWeather("101010100");
                                }
                            }
                        });
            } else {
                // A stored district already has its code, so the weather is queried directly.
                queryWeather(weatherCode);
            }
        }
    }

    /**
     * On error this retries with the same code after 2000 ms, with no count limit. It stops once
     * isDestory is true.
     */
    private void queryWeather(final String weatherCode) {
        if (!isDestory) {
            Query.queryWeather(this, weatherCode, new ResultCallback<Weather>() {
                @Override
                public void onResponse(String response) {
                    Log.d("PreviewWallpaperActivit", "weather_response---" + response);
                }

                @Override
                public void onSuccess(Weather weather) {
                    // A null Weather leaves the current display as it is.
                    if (weather != null) {
                        updateWeather(weather);
                        return;
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Posting through rcWeather runs the retry on the main thread, and the
                    // recursive call checks isDestory again.
                    rcWeather.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryWeather(weatherCode);
                        }
                    }, 2000);
                }
            });
        }
    }

    /**
     * Expects realtime.time to contain a ':' and area to hold at least two entries. The last entry
     * gives the city and the one before it the province.
     */
    private void updateWeather(Weather weather) {
        if (!isDestory) {
            if (weather != null) {
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
                // Cuts the time at its last colon, so "08:30:00" is shown as "08:30 发布".
                int index = weather.realtime.time.lastIndexOf(':');
                tvPublishDate.setText(weather.realtime.time.substring(0, index) + " 发布");
                String temperature = weather.realtime.weather.temperature;
                // An empty temperature or description hides that view but keeps its space, because
                // INVISIBLE is used rather than GONE.
                if (TextUtil.isEmpty(temperature)) {
                    tvTemperature.setVisibility(View.INVISIBLE);
                } else {
                    tvTemperature.setVisibility(View.VISIBLE);
                    // R.string.temperature is a format string that receives the temperature text.
                    tvTemperature.setText(getResources().getString(R.string.temperature, temperature));
                }
                String weatherInfo = weather.realtime.weather.info;
                if (TextUtil.isEmpty(weatherInfo)) {
                    tvWeather.setVisibility(View.INVISIBLE);
                } else {
                    tvWeather.setVisibility(View.VISIBLE);
                    tvWeather.setText(weatherInfo);
                }

                String city = weather.area.get(weather.area.size() - 1).get(0);
                if (!TextUtil.isEmpty(city)) {
                    if (city.equals("新北市")) {
                        city = "台北市";
                    }
                    tvCity.setText(city);
                }

                String province = weather.area.get(weather.area.size() - 2).get(0);
                tvProvince.setText(province);

                tvWind.setText(weather.realtime.wind.direct + " " + weather.realtime.wind.power);
                tvPm25Title.setText(weather.pm25.quality + " " + weather.pm25.aqi);
                // The value is turned into text and back to int to pick a colour band: up to 50,
                // 100, 150, 200, 300, and above 300. For example, 120 is past 100 but within 150,
                // so it gets pm_2_5_3.
                String pm25Value = String.valueOf(weather.pm25.pm25);
                if (!TextUtil.isEmpty(pm25Value)) {
                    int pm25 = Integer.parseInt(pm25Value);
                    if (pm25 <= 50) {
                        tvPm25Title.setBackgroundColor(ContextCompat.getColor(this, R.color.pm_2_5_1));
                    } else if (pm25 <= 100) {
                        tvPm25Title.setBackgroundColor(ContextCompat.getColor(this, R.color.pm_2_5_2));
                    } else if (pm25 <= 150) {
                        tvPm25Title.setBackgroundColor(ContextCompat.getColor(this, R.color.pm_2_5_3));
                    } else if (pm25 <= 200) {
                        tvPm25Title.setBackgroundColor(ContextCompat.getColor(this, R.color.pm_2_5_4));
                    } else if (pm25 <= 300) {
                        tvPm25Title.setBackgroundColor(ContextCompat.getColor(this, R.color.pm_2_5_5));
                    } else {
                        tvPm25Title.setBackgroundColor(ContextCompat.getColor(this, R.color.pm_2_5_6));
                    }
                }

                // Slots 0 and 1 of the first day's day list are overwritten with the live image
                // and description, so the first card matches the current reading. A short or
                // missing list throws inside the try, is only logged, and resetData still runs.
                if (adapter != null && weather.weather != null && weather.weather.size() > 0) {
                    Weather.WeatherEntity weatherEntity = weather.weather.get(0);
                    try {
                        weatherEntity.info.day.set(0, weather.realtime.weather.img);
                        weatherEntity.info.day.set(1, weather.realtime.weather.info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adapter.resetData(weather.weather);
                }
            } else {
                // A null weather hides rootView when it is set.
                if (rootView != null) {
                    rootView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Spacing comes only from the right offset, which separates neighbouring cards in the
     * horizontal list.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = space;
            outRect.bottom = 0;

            // The first item gets no top offset
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = 0;
        }
    }
}
