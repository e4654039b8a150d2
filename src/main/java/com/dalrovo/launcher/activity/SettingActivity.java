/*
 * Builds the settings screen: a title, an icon and a cursor list whose sizes and margins are
 * scaled through Axis, filled with rows of title, subtitle and menu id. getMenuList computes the
 * live subtitles (screensaver delay, network name, weather location) and is re-run when the
 * weather dialog closes. onItemClick dispatches on the id held by the tapped row's view holder to
 * a dialog, the Wi-Fi list or the system settings app. Page visits are reported to the analytics
 * agent in onResume and onPause.
 */
package com.dalrovo.launcher.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.launcher.R;
import com.dalrovo.launcher.adapter.SettingListAdapter;
import com.dalrovo.launcher.dialog.AboutDialog;
import com.dalrovo.launcher.dialog.AutoCleanDialog;
import com.dalrovo.launcher.dialog.ScreenSaverDialog;
import com.dalrovo.launcher.folder.FolderManager;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.view.CursorListView;
import com.dalrovo.launcher.weather.WeatherManager;
import com.dalrovo.launcher.weather.WeatherSettingDialog;
import com.dalrovo.launcher.wifi.WifiListActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These ids are not row positions: the first row is ITEM_SCREEN_SAVER (5) and the last
     * ITEM_ABOUT (0), so clicks are dispatched by id, not by position.
     */
    static final int ITEM_ABOUT = 0;
    static final int ITEM_AUTO_CLEAN = 1;
    static final int ITEM_SYSTEM = 3;
    static final int ITEM_WIFI = 4;
    static final int ITEM_SCREEN_SAVER = 5;
    static final int ITEM_WEATHER = 6;
    static final int ITEM_REACH = 7;
    private SettingListAdapter adapter;
    private PackageManager packageManager;
    private WeatherManager weatherManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        packageManager = getPackageManager();
        // Must be set before initView, because getMenuList reads the location names from it.
        weatherManager = WeatherManager.getInstance(this);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_setting_title);
        tvTitle.setTextSize(DensityUtil.scaleSize(60));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, Axis.scaleY(83), 0, 0);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTitle.setLayoutParams(titleParams);
        ImageView settingIcon = (ImageView) findViewById(R.id.setting_icon);
        // Reuses the params from the XML layout, which must be RelativeLayout params or the cast
        // throws; only the margins and size are replaced.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingIcon.getLayoutParams();
        params.setMargins(Axis.scale(360), 0, Axis.scale(240), 0);
        params.width = Axis.scale(480);
        params.height = Axis.scale(480);
        settingIcon.setLayoutParams(params);
        CursorListView listView = (CursorListView) findViewById(R.id.list);
        listView.setItemWidth(Axis.scale(640));
        adapter = new SettingListAdapter(this);
        adapter.setData(getMenuList());
        listView.setAdapter(adapter);

        params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.setMargins(0, Axis.scale(240), 0, 0);
        params.width = Axis.scale(720);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listView.setLayoutParams(params);
        listView.setOnItemClickListener(this);
    }

    /**
     * Each entry is ((title, subtitle), menu id), added in a fixed order: screensaver, Wi-Fi,
     * weather, auto clean, system, about.
     */
    private List<Pair<Pair<String, String>, Integer>> getMenuList() {
        List<Pair<Pair<String, String>, Integer>> menuList = new ArrayList<>();

        String saverTime = ScreenSaverDialog.getScreenSaverString(this);
        menuList.add(Pair.create(Pair.create("屏保设置", saverTime), ITEM_SCREEN_SAVER));

        String networkName = getConnectedWifiName();
        menuList.add(Pair.create(Pair.create("WIFI网络", networkName), ITEM_WIFI));

        // Until the weather manager has all three names, the subtitle stays the updating
        // placeholder.
        String weatherInfo = "正在更新...";
        String provinceName = weatherManager.getProvinceName();
        String cityName = weatherManager.getCityName();
        String districtName = weatherManager.getDistrictName();
        // Repeated levels are collapsed with a full-width comma: province equal to city (ignoring
        // case) drops the city, and city equal to district drops the district, so A, A, B gives
        // A，B and A, B, B also gives A，B.
        if (provinceName != null && cityName != null && districtName != null) {
            weatherInfo = provinceName;
            if (!provinceName.equalsIgnoreCase(cityName)) {
                weatherInfo += "，" + cityName;
            }

            if (!cityName.equalsIgnoreCase(districtName)) {
                weatherInfo += "，" + districtName;
            }
        }
        menuList.add(Pair.create(Pair.create("天气设置", weatherInfo), ITEM_WEATHER));

        menuList.add(Pair.create(Pair.create("自动清理", ""), ITEM_AUTO_CLEAN));
        menuList.add(Pair.create(Pair.create("系统设置", ""), ITEM_SYSTEM));
        menuList.add(Pair.create(Pair.create("关于", ""), ITEM_ABOUT));
        return menuList;
    }

    /**
     * Returns the placeholder unless a network is active and connected. Wi-Fi gives the SSID plus
     * the dotted IPv4 address, Ethernet gives a fixed label, and any other connected type keeps
     * the placeholder.
     */
    private String getConnectedWifiName() {
        String netWorkName = "未连接";
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

                netWorkName = wifiInfo.getSSID();
                // getSSID wraps names that decode as UTF-8 in double quotes, so "Home" becomes
                // Home.
                if (netWorkName.startsWith("\"") && netWorkName.endsWith("\"")) {
                    netWorkName = netWorkName.substring(1, netWorkName.length() - 1);
                }

                // formatIpAddress reads the int in the little-endian byte order that WifiInfo
                // uses.
                String ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                netWorkName += " " + ipAddress;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                netWorkName = "有线网络";
            }
        }

        return netWorkName;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The menu id comes from the ViewHolder tagged on the row view by the adapter, so every
        // row must carry that tag.
        final SettingListAdapter.ViewHolder viewHolder = (SettingListAdapter.ViewHolder) view.getTag();
        switch (viewHolder.menuId) {
            case ITEM_ABOUT:
                AboutDialog aboutDialog = new AboutDialog(this, R.style.MainDialog);
                aboutDialog.show();
                break;
            case ITEM_AUTO_CLEAN:
                AutoCleanDialog autoCleanDialog = new AutoCleanDialog(this, R.style.MainDialog);
                autoCleanDialog.show();
                break;

            case ITEM_SCREEN_SAVER:
                ScreenSaverDialog screenSaverDialog = new ScreenSaverDialog(this, R.style.MainDialog, new ScreenSaverDialog.ScreenSaverSettingCallback() {
                    @Override
                    public void OnSettingChange(Context context, String delayTimeString, long delayTime) {
                        // Updates only the clicked row's subtitle in place, without rebuilding the
                        // list.
                        viewHolder.subTitle.setText(delayTimeString);
                    }
                });
                screenSaverDialog.show();
                break;

            case ITEM_WEATHER:
                WeatherSettingDialog weatherSettingDialog = new WeatherSettingDialog(this, R.style.MainDialog);
                weatherSettingDialog.show();
                // The listener is attached after show but still fires, because dismissal comes
                // later; rebuilding the whole menu picks up the newly chosen location.
                weatherSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 界面关闭时刷新数据
                        adapter.setData(getMenuList());
                        adapter.notifyDataSetChanged();
                    }
                });
                break;

            case ITEM_WIFI:
                startActivity(new Intent(this, WifiListActivity.class));
                // Settings closes once the Wi-Fi list opens, so going back from that list skips
                // this screen.
                finish();
                break;

            case ITEM_SYSTEM:
                MobclickAgent.onEvent(SettingActivity.this, "but_xitongshezhi");
                PackageInfo packageInfo = FolderManager.getInstance(SettingActivity.this).getSystemSettingPackageInfo();
                // Devices that report both a camera and a front camera open the settings package
                // found by FolderManager. Others try the stock settings component first and fall
                // back to that package only if starting it throws.
                if (isCamera()) {
                    if (packageInfo != null) {
                        Intent setting = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                        if (setting != null) {
                            startActivity(setting);
                        } else {
                            Toast.makeText(SettingActivity.this, "信息获取失败,请联系服务商", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(SettingActivity.this, "您的设备暂不支持打开系统设置！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // setAction replaces the action given to the constructor, so the intent
                        // carries ACTION_VIEW aimed directly at the settings component.
                        Intent setting = new Intent("/");
                        setting.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
                        setting.setAction("android.intent.action.VIEW");
                        startActivityForResult(setting, 0);
                    } catch (Exception e) {
                        if (packageInfo != null) {
                            Intent setting = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                            if (setting != null) {
                                startActivity(setting);
                            } else {
                                Toast.makeText(SettingActivity.this, "信息获取失败,请联系服务商", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            Toast.makeText(SettingActivity.this, "您的设备暂不支持打开系统设置！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. super is BaseActivity.onKeyDown, so digit-key app launches still
        // apply here and the idle timer is reset a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // 重置屏幕保护程序定时
        ScreensaverService.resetLastActiveTime();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public Handler handler;

    /**
     * True only when the device reports both a camera and a front camera; onItemClick uses it to
     * choose how to open system settings.
     */
    public boolean isCamera() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
