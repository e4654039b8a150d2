/*
 * Lists nearby Wi-Fi networks, with a switch row at position 0, and connects to the one the user
 * picks. A Handler repeats WifiAdmin.startScan every 20 seconds once onResume starts it. A
 * registered BroadcastReceiver turns scan, supplicant, network-state and connectivity broadcasts
 * into list refreshes. Clicks send open networks to connectSpecificAP and secured ones to a
 * password saved in the "wifi" preferences or to WifiConnDialog, while long clicks show
 * WifiStatusDialog. The receiver saves passwords that lead to a confirmed connection, the
 * isOpenWifiFromClose flag lets the first scan after Wi-Fi is switched on rejoin the last saved
 * network, and onDestroy unregisters the receiver and nulls the handler, which ends the scan loop.
 */
package com.dalrovo.launcher.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.activity.BaseActivity;
import com.dalrovo.launcher.activity.SettingActivity;
import com.dalrovo.launcher.adapter.WifiListAdapter;
import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.launcher.view.CursorListView;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends BaseActivity implements Handler.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = WifiListActivity.class.getSimpleName();

    /**
     * Created with this activity as its callback; its work is running scanWifiRunnable. onDestroy
     * sets it to null, and both the runnable and startScan check for that before posting.
     */
    public Handler handler = new Handler(this);

    private WifiAdmin mWifiAdmin;
    /**
     * Set in onDestroy so that broadcasts still queued for the receiver are ignored.
     */
    private boolean isDestroyed;

    //wifi列表，第一项为wifi开关
    private CursorListView wifiListView;
    private WifiListAdapter adapter;

    private TextView txtLoading;

    /**
     * True while the next scan results should trigger a reconnect to the last saved network. It is
     * set when Wi-Fi starts off or is switched off here, and cleared after one handled scan.
     */
    private boolean isOpenWifiFromClose;

    /**
     * The "wifi" preferences file maps each SSID to its password and also holds two fixed keys for
     * the last joined network and its password.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        sp = getSharedPreferences("wifi", MODE_PRIVATE);
        mWifiAdmin = new WifiAdmin(this);
        initView();
        // With Wi-Fi on, the loading text shows until the first scan result arrives; with Wi-Fi
        // off, the flag arms the reconnect for when it is turned on.
        if (mWifiAdmin.isWifiOpened(this)) {
            txtLoading.setVisibility(View.VISIBLE);
        } else {
            isOpenWifiFromClose = true;
        }
        // Registered after initView because the receiver touches adapter and txtLoading.
        initRegister();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_setting_title);
        tvTitle.setTextSize(DensityUtil.scaleSize(60));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, Axis.scaleY(83), 0, 0);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTitle.setLayoutParams(titleParams);

        ImageView settingIcon = (ImageView) findViewById(R.id.setting_icon);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingIcon.getLayoutParams();
        params.setMargins(Axis.scale(360), 0, Axis.scale(240), 0);
        params.width = Axis.scale(480);
        params.height = Axis.scale(480);
        settingIcon.setLayoutParams(params);

        wifiListView = (CursorListView) findViewById(R.id.list);
        wifiListView.setItemWidth(Axis.scale(640));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) wifiListView.getLayoutParams();
        params1.setMargins(0, Axis.scale(240), 0, 0);
        params1.width = Axis.scale(720);
        params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wifiListView.setLayoutParams(params1);
        wifiListView.setOnItemClickListener(this);
        wifiListView.setOnItemLongClickListener(this);

        // The adapter starts empty; its rows are filled by adapter.resetData in the scan-results
        // broadcast.
        adapter = new WifiListAdapter(this, new ArrayList<ScanResult>(), mWifiAdmin);
        wifiListView.setAdapter(adapter);

        txtLoading = (TextView) findViewById(R.id.tv_loading);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) txtLoading.getLayoutParams();
        params2.setMargins(Axis.scale(200), 0, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the Wi-Fi switch, so row n maps to scan result n-1. With 3 results, positions 1
        // to 3 map to indices 0 to 2, and any position above 3 is ignored.
        if (position == 0) {
            resetWifiState();
        } else {
            // Restarts the 20-second scan cycle from now, so a new scan runs right after the
            // click.
            startScan();
            List<ScanResult> datas = adapter.getDatas();
            if (position <= datas.size()) {
                ScanResult scanResult = datas.get(position - 1);

                String desc = "";
                String descOri = scanResult.capabilities;
                // PSK and WEP tags count. "[WPA2-PSK-CCMP][ESS]" gives WPA2, and
                // "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" gives WPA/WPA2. Capabilities with none of
                // these tags leave desc empty and take the open-network path.
                if (descOri.toUpperCase().contains("WEP")) {
                    desc = "WEP";
                }
                if (descOri.toUpperCase().contains("WPA-PSK")) {//判断是否为wpa加密
                    desc = "WPA";
                }
                if (descOri.toUpperCase().contains("WPA2-PSK")) {//判断是否为wpa2加密
                    desc = "WPA2";
                }
                if (descOri.toUpperCase().contains("WPA-PSK") && descOri.toUpperCase().contains("WPA2-PSK")) {
                    desc = "WPA/WPA2";
                }

                // Only whether desc is empty matters here: no WEP or PSK tag sends the network to
                // the direct-join path, and any tag sends it to the password path.
                if (desc.equals("")) { // 判断是否为密码加密
                    isConnectSelf(scanResult);
                } else {//有密码加密
                    isConnect(scanResult);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            List<ScanResult> datas = adapter.getDatas();
            if (position <= datas.size()) {
                // A long press on any network row shows its status dialog, connected or not. The
                // switch row does nothing, and returning true consumes the event.
                WifiStatusDialog mDialog = new WifiStatusDialog(this, R.style.PopDialog, datas.get(position - 1), mWifiAdmin);
                showDialog(mDialog);
            }
        }
        return true;
    }


    private WifiNetworkChangeListener mOnNetworkChangeListener = new WifiNetworkChangeListener() {

        @Override
        public void onNetWorkDisConnect() {
            Toast.makeText(WifiListActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNetWorkConnect() {

        }
    };


    private void showDialog(final WifiStatusDialog mStatusDialog) {
        // Skipped once the activity is finishing, so no dialog is shown over a closing screen.
        if (!isFinishing())
            mStatusDialog.show();
    }

    private void isConnect(ScanResult scanResult) {
        // A network that is already connected shows its status dialog instead of a prompt.
        if (mWifiAdmin.isConnect(scanResult)) {//是否已经连接过
            final WifiStatusDialog mStatusDialog = new WifiStatusDialog(this, R.style.PopDialog, scanResult, mWifiAdmin);
            showDialog(mStatusDialog);
            mStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else {//没有连接过就打开输入密码框
            // A password stored under the SSID is tried first without prompting. An empty result
            // means none is saved, and a failed connect falls back to the password dialog.
            String pw = sp.getString(scanResult.SSID, "");
            if (pw.equals("")) {
                WifiConnDialog mDialog = new WifiConnDialog(this, mWifiAdmin, scanResult, mOnNetworkChangeListener);
                if (!isFinishing())
                    mDialog.show();
            } else {
                //连接网络

                if (mWifiAdmin.connect(pw.trim(), scanResult)) {
                    mOnNetworkChangeListener.onNetWorkConnect();
                } else {
                    WifiConnDialog mDialog = new WifiConnDialog(this, mWifiAdmin, scanResult, mOnNetworkChangeListener);
                    if (!isFinishing())
                        mDialog.show();
                }
            }
        }
    }

    private void isConnectSelf(ScanResult scanResult) {
        if (mWifiAdmin.isConnect(scanResult)) {//是否已经连接
            showDialog(new WifiStatusDialog(this, R.style.PopDialog, scanResult, mWifiAdmin));
        } else {
            // Open networks are joined with no prompt; the receiver later refreshes the rows from
            // the state broadcasts.
            mWifiAdmin.connectSpecificAP(scanResult);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the scan loop. Nothing stops it until onDestroy, so it keeps
        // running while the activity is paused.
        startScan();
    }

    /**
     * 每20秒扫描一次wifi
     */
    private Runnable scanWifiRunnable = new Runnable() {
        public void run() {
            if (mWifiAdmin != null) {
                mWifiAdmin.startScan();
            }
            if (handler != null) {
                // Reposts itself every 20000 ms for as long as the handler exists, so a single
                // post starts an endless cycle.
                handler.postDelayed(this, 20000);
            }
        }
    };

    private void startScan() {
        if (handler != null) {
            // Removing pending posts first keeps a single cycle; without it, each resume or click
            // would add another chain and multiply the scan rate.
            handler.removeCallbacks(scanWifiRunnable);
            handler.post(scanWifiRunnable);
        }
    }

    private void resetWifiState() {
        if (mWifiAdmin.isWifiOpened(this)) {
            // Switching off arms the reconnect flag and clears the list. A result of 0 shows a
            // toast, and any other value resets WifiAdmin's status.
            int wifi = mWifiAdmin.setWifi(this, false);
            isOpenWifiFromClose = true;
            if (wifi == 0) {
                Toast.makeText(getApplicationContext(), "关闭wifi", Toast.LENGTH_SHORT).show();
            } else {
                mWifiAdmin.resetWifiStatus(this);
            }
            adapter.removeAll();
        } else {
            int wifi = mWifiAdmin.setWifi(this, true);
            Log.d("WifiActivity", "wifi:true" + wifi);
            // When enabling, result 1 shows a toast and skips the refresh. 2 turns the hotspot off
            // and calls setWifi once more, 0 shows a toast, and other values reset status; in each
            // of these cases the list then redraws and scanning restarts.
            if (wifi == 1) {
                Toast.makeText(getApplicationContext(), "请关闭有线连接", Toast.LENGTH_SHORT).show();
            } else {
                if (wifi == 0) {
                    Toast.makeText(getApplicationContext(), "开启wifi", Toast.LENGTH_SHORT).show();
                } else if (wifi == 2) {
                    mWifiAdmin.setWifiHotspot(false);
                    mWifiAdmin.setWifi(this, true);
                } else {
                    mWifiAdmin.resetWifiStatus(this);
                }
                if (mWifiAdmin.isWifiOpened(this)) {
                }
                adapter.notifyDataSetChanged();
                startScan();
            }
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // No message codes are handled. Returning false lets the Handler fall through to its own
        // handleMessage.
        if (handler != null) {
            switch (msg.what) {
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (newChangedReceiver != null) {
            unregisterReceiver(newChangedReceiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // After pending posts are cleared, the null handler makes later startScan calls and
            // the runnable's repost check do nothing.
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ScreensaverService.resetLastActiveTime();
        // Back without key repeat opens SettingActivity with this screen's tag and finishes; left
        // or right while the switch row is selected toggles Wi-Fi.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent it = new Intent(WifiListActivity.this, SettingActivity.class);
            it.putExtra("TAG", "WifiActivity");
            startActivity(it);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (wifiListView.getSelectedItemPosition() == 0) {
                resetWifiState();
            }
        }
        return false;
    }

    private void initRegister() {
        //wifi相关的广播
        IntentFilter filter = new IntentFilter();
        // Network-state and supplicant broadcasts report connect progress and authentication
        // errors; connectivity broadcasts reveal a wired link.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        //周期性扫描完成后会触发此广播
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy. The receiver field is initialised when the activity is
        // constructed, so it is non-null by the time onCreate runs.
        registerReceiver(newChangedReceiver, filter);
    }

    class WifiChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "just received message");

            // Broadcasts that arrive after onDestroy are dropped.
            if (isDestroyed) return;
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                //密码错误弹框提示
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    Toast.makeText(WifiListActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                    mWifiAdmin.getManager().disconnect();
                    mWifiAdmin.setCurWifiBean(null);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A wired connection resets Wi-Fi, empties the list and hides the loading text.
                if (mWifiAdmin.isEthernetCennected(WifiListActivity.this)) {
                    //当有线网络连接上时，重置wifi状态
                    mWifiAdmin.resetWifiStatus(WifiListActivity.this);
                    if (adapter != null) {
                        adapter.removeAll();
                    }
                    txtLoading.setVisibility(View.INVISIBLE);

                }

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    //网络连接失败
                    if (NetworkInfo.DetailedState.DISCONNECTED.equals(info.getDetailedState()) ||
                            // 如果状态是：正在连接
                            NetworkInfo.DetailedState.CONNECTING.equals(info.getDetailedState()) ||
                            NetworkInfo.DetailedState.AUTHENTICATING.equals(info.getDetailedState()) ||
                            NetworkInfo.DetailedState.OBTAINING_IPADDR.equals(info.getDetailedState())) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (NetworkInfo.DetailedState.CONNECTED.equals(info.getDetailedState())) {
                        //网络连接成功
                        WifiAdmin.WifiBean curWifiBean = mWifiAdmin.getCurWifiBean();
                        //将连接上的wifi存起来，其他手动连接的没有存
                        if (curWifiBean != null && ("\"" + curWifiBean.SSID + "\"").equals(mWifiAdmin.getManager().getConnectionInfo().getSSID())) {
                            sp.edit().putString(curWifiBean.SSID, curWifiBean.passWord)
                                    .putString("dangbeiLastWifi", curWifiBean.SSID)
                                    .putString("dangbeiLastPassword", curWifiBean.passWord)
                                    .apply();
                        }

                        //wifi处于关闭状态，修改wifi为打开状态
                        if (!mWifiAdmin.isWifiOpened(WifiListActivity.this)) {
                            mWifiAdmin.setIsWifiOpened(WifiListActivity.this, true);
                            startScan();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

                if (mWifiAdmin.isWifiOpened(context)) {
                    if (adapter != null) {

                        Log.d(TAG, "just received SCAN_RESULTS");

                        List<ScanResult> scanResults = mWifiAdmin.getScanResults();
                        // Each scan result replaces the adapter's contents as a whole and hides
                        // the loading text.
                        adapter.resetData(scanResults);
                        txtLoading.setVisibility(View.INVISIBLE);

                        // Runs once after Wi-Fi is switched on. Every scanned entry whose SSID
                        // equals the saved last network is joined with its saved password, or
                        // openly if none is stored, and the flag is cleared even when no entry
                        // matched.
                        if (isOpenWifiFromClose) {
                            String lastWifi = sp.getString("dangbeiLastWifi", "");
                            if (!TextUtil.isEmpty(lastWifi)) {

                                for (ScanResult scanResult : scanResults) {

                                    if (lastWifi.equals(scanResult.SSID)) {
                                        String lastPassword = sp.getString("dangbeiLastPassword", "");
                                        if (TextUtil.isEmpty(lastPassword)) {
                                            mWifiAdmin.connectSpecificAP(scanResult);
                                        } else {
                                            mWifiAdmin.connect(lastPassword, scanResult);
                                        }
                                    }

                                }
                            }

                            isOpenWifiFromClose = false;
                        }
                    }
                }
            }
        }
    }

    private BroadcastReceiver newChangedReceiver = new WifiChangeReceiver();
}
