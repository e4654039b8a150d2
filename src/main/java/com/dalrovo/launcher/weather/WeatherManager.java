/*
 * Keeps the chosen district and the latest weather as one shared instance. The district id is
 * stored in preferences as a six-digit string; the getters slice it into province and city ids and
 * resolve names through GeographyUtil. queryWeather uses the stored district, or, when none is
 * stored, first locates the device by IP, saves the district found and then queries. Each
 * successful result is cached in lastWeatherUpdate and passed to every registered listener; failed
 * queries retry on the handler while the network is up.
 */
package com.dalrovo.launcher.weather;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.dalrovo.launcher.bean.BaiduCity;
import com.dalrovo.launcher.query.Query;
import com.dalrovo.launcher.util.CityCodeUtil;
import com.dalrovo.launcher.util.NetworkUtil;
import com.dalrovo.launcher.util.OkHttpManager;
import com.dalrovo.launcher.util.SpUtil;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.www.okhttp.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WeatherManager {
    private static String TAG = WeatherManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards; the context passed on that
     * first call is the one kept.
     */
    private static WeatherManager instance;

    private Context context;
    private List<OnWeatherUpdateListener> callbacks;
    /**
     * Null until the first successful query; a null response never replaces it.
     */
    private Weather lastWeatherUpdate;
    private Handler handler;
    private WeatherManager(Context context){
        this.context = context;
        callbacks = new ArrayList<>();
        // Handler() binds to the looper of the thread that builds the manager, so the retry
        // runnables posted in onError run on that thread.
        handler = new Handler();
    }

    public static WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context);
        }
        return instance;
    }

    public void addListener(OnWeatherUpdateListener listener) {
        callbacks.add(listener);
    }

    public void removeListener(OnWeatherUpdateListener listener) {
        callbacks.remove(listener);
    }

    public Weather getLastWeatherUpdate() {
        return this.lastWeatherUpdate;
    }

    public String getWeatherCode() {
        Integer districtId = getDistrictId();
        return GeographyUtil.getWeatherCodeOfDistrict(districtId);
    }

    /**
     * Stored ids are six digits padded with leading zeros, e.g. "110105": the first two digits
     * give province 11 and the first four give city 1101; -1 means no district is stored.
     */
    public Integer getProvinceId() {
        String districtId = SpUtil.getString(SpUtil.SpName.DATA, "districtId",null);
        if(districtId != null) {
            return Integer.valueOf(districtId.substring(0, 2));
        } else {
            return -1;
        }
    }
    public String getProvinceName(){
        int provinceId = getProvinceId();
        if (provinceId < 0) {
            return null;
        }
        return GeographyUtil.getProvinceNameById(provinceId);
    }
    public String getCityName() {
        int cityId = getCityId();
        if(cityId < 0) {
            return null;
        }
        return GeographyUtil.getCityNameById(cityId);
    }
    public String getDistrictName(){
        int districtId = getDistrictId();
        if (districtId < 0) {
            return null;
        }
        return GeographyUtil.getDistrictNameById(districtId);
    }
    public Integer getCityId() {
        String districtId = SpUtil.getString(SpUtil.SpName.DATA, "districtId",null);
        if(districtId != null) {
            return Integer.valueOf(districtId.substring(0, 4));
        } else {
            return -1;
        }
    }

    public Integer getDistrictId() {
        String districtId = SpUtil.getString(SpUtil.SpName.DATA, "districtId",null);
        if(districtId != null) {
            return Integer.valueOf(districtId);
        } else {
            return -1;
        }
    }

    /**
     * Padding to six digits keeps the slicing in getProvinceId and getCityId valid, e.g. 10101
     * becomes "010101"; commit writes synchronously, so the query below reads the new value.
     */
    public void setDistrictId(int intDistrictId) {
        String districtId = String.format("%06d", intDistrictId);
        SpUtil.getSpE(SpUtil.SpName.DATA).putString("districtId", districtId).commit();
        queryWeather();
    }

    public void queryWeather(){
        String districtId = SpUtil.getString(SpUtil.SpName.DATA, "districtId",null);
        if (TextUtil.isEmpty(districtId)){
            // No district chosen yet: locate the device by IP, falling back to a default district
            OkHttpManager.get(new OkHttpManager.Param[]{new OkHttpManager.Param("ak", "YOUR_BAIDU_AK"), new OkHttpManager.Param("coor", "bd09ll")},
                    "http://api.map.baidu.com/location/ip", new OkHttpManager.OkHttpCallback() {
                        @Override
                        public void onError(String errMsg) {
                            // Without a location the fixed district "010101" is queried instead,
                            // and it is not saved.
                            queryWeather("010101");
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                BaiduCity baiduCity = new Gson().fromJson(result, BaiduCity.class);
                                String city = baiduCity.getContent().getAddress_detail().getCity();
                                String cityCode = CityCodeUtil.getCityCode(city);
                                String districtId = GeographyUtil.getDistrictIdByCityCode(cityCode);
                                // The district found is saved with apply, which writes in the
                                // background, and the query below takes the local value, so it
                                // does not wait on that write.
                                WeatherManager.this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                                        .edit().putString("districtId", districtId)
                                        .apply();
                                queryWeather(districtId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                queryWeather("010101");
                            }
                        }
                    });

        } else {
            queryWeather(districtId);
        }
    }

    private void queryWeather(String districtId) {
        String weatherCode = GeographyUtil.getWeatherCodeOfDistrict(districtId);
        Query.queryWeather(this, weatherCode, new ResultCallback<Weather>() {
            @Override
            public void onResponse(String response) {}
            @Override
            public void onSuccess(Weather response) {
                Log.d(TAG, "query weather success");
                // A null result leaves the cached weather unchanged and notifies no listener.
                if(response != null) {
                    WeatherManager.this.lastWeatherUpdate = response;
                    // Listeners are called in the order they were added, and a listener added
                    // twice is called twice.
                    for (OnWeatherUpdateListener callback : WeatherManager.this.callbacks) {
                        callback.OnWeatherUpdate(response);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                Log.d(TAG, "query weather error");
                // Retries every 2000 ms with the same district for as long as the network is
                // available and the query keeps failing; with no network it stops until
                // queryWeather is called again.
                if(NetworkUtil.isNetworkAvailable()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherManager.this.queryWeather(districtId);
                        }
                    }, 2000);
                }
            }
        });
    }

    public interface OnWeatherUpdateListener {
        void OnWeatherUpdate(Weather weather);
    }
}
