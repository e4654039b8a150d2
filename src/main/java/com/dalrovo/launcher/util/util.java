/*
 * Device and network checks, plus a table of weather image resources. Network state comes from
 * ConnectivityManager, and the white list comes from the WHITE_LIST preferences file that SpUtil
 * names. The device model and Bluetooth state come from the platform. The NETWORK_ constants are
 * the values that getNetworkType returns, and the NetworkType annotation checks them at compile
 * time. uninstallByAdb drives the adb command line through Runtime.exec.
 */
package com.dalrovo.launcher.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.IntDef;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.SpUtil.SpName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Set;

public class util {
    /**
     * getNetworkType returns these values; any connection that is neither ethernet nor Wi-Fi maps
     * to NETWORK_NONE.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_CABLE = 3;
    //天气对应图片
    public static final int[] tqImgs = new int[]
            {
                    R.drawable.tq_0,
                    R.drawable.tq_1,
                    R.drawable.tq_2,
                    R.drawable.tq_3,
                    R.drawable.tq_4,
                    R.drawable.tq_5,
                    R.drawable.tq_6,
                    R.drawable.tq_7,
                    R.drawable.tq_8,
                    R.drawable.tq_9,
                    R.drawable.tq_10,
                    R.drawable.tq_10,
                    R.drawable.tq_12,
                    R.drawable.tq_13,
                    R.drawable.tq_14,
                    R.drawable.tq_15,
                    R.drawable.tq_16,
                    R.drawable.tq_17,
                    R.drawable.tq_18,
                    R.drawable.tq_19,
                    R.drawable.tq_20,
                    R.drawable.tq_8,
                    R.drawable.tq_9,
                    R.drawable.tq_10,
                    R.drawable.tq_10,
                    R.drawable.tq_12,
                    R.drawable.tq_15,
                    R.drawable.tq_16,
                    R.drawable.tq_17,
                    R.drawable.tq_29,
                    R.drawable.tq_30,
                    R.drawable.tq_31,
                    R.drawable.tq_na,
                    R.drawable.tq_33,
                    R.drawable.tq_na
            };

    /**
     * 判断当前网络是否可用.
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context gives false instead of throwing.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no connection, so the method falls through to false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                try {
                    // isAvailable decides the result; a NullPointerException from it is treated as
                    // available.
                    return mNetworkInfo.isAvailable();
                } catch (NullPointerException e) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通过传入的context来判断当前的网络类型，暂时只判断有线以Wi-fi
     */
    @NetworkType
    public static int getNetworkType(Context context) {
        @NetworkType int netType = NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network returns NETWORK_NONE; unlike in isNetworkConnected, a null context
        // throws here.
        if (networkInfo == null) {
            return netType;
        }


        int nType = networkInfo.getType();
        // Only ethernet and Wi-Fi are recognised; mobile data or any other type still returns
        // NETWORK_NONE.
        if (nType == ConnectivityManager.TYPE_ETHERNET) {
            netType = NETWORK_CABLE;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETWORK_WIFI;
        }
        return netType;
    }

    /**
     * 打开adb并通过本机adb卸载指定包名的应用
     * @param pn
     * @return
     */
    public static String uninstallByAdb(String pn) {
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime
                    .exec("setprop persist.service.adb.enable 1");
            process.waitFor();

            process = runtime.exec("adb connect 127.0.0.1");
            process.waitFor();

            // The argument array keeps pn as a single argument, whereas the single-string exec
            // form splits on whitespace.
            Runtime.getRuntime().exec(new String[]{
                    "adb", "-s", "127.0.0.1:5555", "uninstall", pn}).waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // pn is returned whether or not the uninstall succeeded; exit codes are not checked and
        // exceptions are only printed.
        return pn;
    }

    /**
     * 判断应用是否在在白名单中
     *
     * @param context
     * @param source
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public static boolean isBelongToWhiteList(Context context, String source) {
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences(SpName.WHITE_LIST.getName(), Context.MODE_PRIVATE);
        // The JSON array under apps takes precedence: once that key exists, the lists string set
        // is never consulted, even when source is missing from the JSON.
        if (sp.contains("apps")) {
            String apps = sp.getString("apps", "[]");
            Gson gson = new Gson();
            // Gson returns null for a stored JSON null, which the check below treats as not
            // listed.
            ArrayList<String> packsList = gson.fromJson(apps, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (packsList != null && packsList.contains(source)) {
                result = true;
            }
        } else {
            // getStringSet exists from API 11; the version test and the NoSuchMethodError catch
            // both guard older platforms, which then report false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Set<String> set = null;
                try {
                    set = sp.getStringSet("lists", null);
                } catch (NoSuchMethodError e) {
                }
                if (set != null) {
                    ArrayList<String> list = new ArrayList<>(set);
                    if (list.contains(source))
                        return true;
                }
            }

        }
        return result;
    }

    /**
     * 判断蓝牙状态
     * @return
     */
    public static boolean isBlueOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // A device with no Bluetooth adapter reports closed.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 判断是否是海棉
     * @return
     */
    public static boolean isHaiMian() {
        // The checks are case-sensitive substring matches.
        String model = Build.MODEL;
        return model.contains("dora") || model.contains("spongebob") || model.contains("m102");
    }

    /**
     * Source-only retention: lint can check that values marked NetworkType are one of the three
     * constants, and nothing is kept at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NETWORK_NONE, NETWORK_WIFI, NETWORK_CABLE})
    public @interface NetworkType {
    }
}
