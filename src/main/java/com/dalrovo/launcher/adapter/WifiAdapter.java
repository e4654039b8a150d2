/*
 * Feeds a ListView of scanned Wi-Fi networks, placed under one leading header row that reports
 * whether Wi-Fi is on. The header takes position 0, so getCount adds one and each network row
 * reads wifilist_data at position - 1. notifyDataSetChanged moves the network the device is
 * connected to to the front of the shared list, and resetData and removeAll both go through it.
 * getView labels each row with its security type and a signal-strength icon. The row matching the
 * current connection also gets a status text taken from the connection's detailed state.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.launcher.wifi.WifiAdmin;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference: resetData and removeAll clear it in place, so the caller's list changes
     * too.
     */
    private List<ScanResult> wifilist_data;
    /**
     * When this is null, the header skips its on/off text.
     */
    private WifiAdmin wifiAdmin;
    private WifiManager mWifiManager;
    private ConnectivityManager cm;

    public WifiAdapter(Context context, List<ScanResult> wifilist_date, WifiAdmin wifiAdmin) {
        this.context = context;
        this.wifiAdmin = wifiAdmin;
        wifilist_data = wifilist_date;
        // Looked up once and used on every refresh and bind to compare the current connection with
        // each scan result.
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public synchronized List<ScanResult> getDatas() {
        return wifilist_data;
    }

    public synchronized void removeAll() {
        wifilist_data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header: three scan results give a count of 4, and position 2 binds
        // wifilist_data.get(1).
        return wifilist_data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a ScanResult, because position 0 has no scan
        // result behind it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies list into the held list instead of replacing the reference, then reorders it through
     * notifyDataSetChanged.
     */
    public synchronized void resetData(List<ScanResult> list) {
        wifilist_data.clear();
        wifilist_data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        // Moves the scan result whose SSID matches the current connection to index 0, but only
        // when the Wi-Fi network state is CONNECTED. A network that is still connecting keeps its
        // place.
        if (mWifiManager != null) {
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

            if (mWifiInfo != null) {
                for (ScanResult scanResult : wifilist_data) {
                    // WifiInfo.getSSID returns the name wrapped in double quotes, so the bare scan
                    // SSID is quoted before the comparison; Home is compared as Home with quotes
                    // around it.
                    if (("\"" + scanResult.SSID + "\"").equals(mWifiInfo.getSSID())) {
                        if (NetworkInfo.State.CONNECTED.equals(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState())) {
                            wifilist_data.remove(scanResult);
                            wifilist_data.add(0, scanResult);
                        }
                        // Leaving the loop right after the remove and insert stops iteration over
                        // a list that was just modified, which would otherwise throw
                        // ConcurrentModificationException. Only the first match is moved.
                        break;
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wifi, parent, false);

            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Axis.scaleY(122)));

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        @SuppressWarnings("unused")
        SharedPreferences sp_chooseapp = context.getSharedPreferences("data",
                Context.MODE_PRIVATE);

        if (position == 0) {
            // The header hides the signal icon with INVISIBLE so it keeps its space and the title
            // lines up with network rows, while the lock is removed with GONE.
            viewHolder.imgIcon.setVisibility(View.INVISIBLE);
            viewHolder.imgLock.setVisibility(View.GONE);
            viewHolder.tvTitle.setText("无线网络");
            if (wifiAdmin != null)
                viewHolder.tvConnect.setText(wifiAdmin.isWifiOpened(context) ? "已开启" : "已关闭");
            // Arrows are added as compound drawables on the header only. Network rows clear them
            // below, because convert views are reused between the header and network rows.
            viewHolder.tvConnect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow_gray, 0, R.drawable.ic_right_arrow_gray, 0);
        } else {
            // Visibility is reset on every bind for the same reuse reason; otherwise a view last
            // used as the header would keep its hidden icon.
            viewHolder.imgIcon.setVisibility(View.VISIBLE);
            viewHolder.imgLock.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(wifilist_data.get(position - 1).SSID);
            viewHolder.tvConnect.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            String WifiInfo = "";
            String capabilities = wifilist_data.get(position - 1).capabilities;

            // Security is read from the upper-cased capabilities string.
            // "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" matches both checks and ends as WPA/WPA2. An
            // open network matches neither, so WifiInfo stays empty and the lock is hidden.
            if (capabilities.toUpperCase().contains("WPA-PSK")) {
                WifiInfo = "WPA";
                viewHolder.imgLock.setImageResource(R.drawable.lock);
            }
            if (capabilities.toUpperCase().contains("WPA2-PSK")) {
                WifiInfo = "WPA2";
                viewHolder.imgLock.setImageResource(R.drawable.lock);
            }
            if (capabilities.toUpperCase().contains("WPA-PSK") && capabilities.toUpperCase().contains("WPA2-PSK")) {
                WifiInfo = "WPA/WPA2";
                viewHolder.imgLock.setImageResource(R.drawable.lock);
            }

            if (TextUtil.isEmpty(WifiInfo)) {
                viewHolder.imgLock.setVisibility(View.GONE);
            } else {
                viewHolder.imgLock.setImageResource(R.drawable.lock);
            }

            // Status text appears only on the row whose quoted SSID equals the current connection;
            // every other row gets a single space.
            String currentSSID = mWifiManager.getConnectionInfo().getSSID();

            String ssid = "\"" + wifilist_data.get(position - 1).SSID + "\"";

            if (currentSSID != null && currentSSID.equals(ssid)) {
                NetworkInfo.DetailedState detailedState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState();

                if (NetworkInfo.DetailedState.AUTHENTICATING.equals(detailedState)) {
                    viewHolder.tvConnect.setText("正在验证身份信息...");
                } else if (NetworkInfo.DetailedState.CONNECTING.equals(detailedState)) {
                    viewHolder.tvConnect.setText("正在连接...");
                } else if (NetworkInfo.DetailedState.OBTAINING_IPADDR.equals(detailedState)) {
                    viewHolder.tvConnect.setText("正在连接...");
                } else if (NetworkInfo.DetailedState.CONNECTED.equals(detailedState)) {
                    viewHolder.tvConnect.setText("已连接");
                } else if (NetworkInfo.DetailedState.DISCONNECTED.equals(detailedState)) {
                    // A DISCONNECTED state still reads as connecting when the SSID matches the
                    // network held by wifiAdmin.getCurWifiBean().
                    if (wifiAdmin.getCurWifiBean() != null && ("\"" + wifiAdmin.getCurWifiBean().SSID + "\"").equals(currentSSID)) {
                        viewHolder.tvConnect.setText("正在连接...");
                    } else {
                        viewHolder.tvConnect.setText("已断开连接");
                    }
                } else if (NetworkInfo.DetailedState.FAILED.equals(detailedState)) {
                    viewHolder.tvConnect.setText("连接失败");
                } else {
                    // Any other detailed state, such as SCANNING or BLOCKED, is shown as
                    // connecting.
                    viewHolder.tvConnect.setText("正在连接...");
                }
            } else {
                viewHolder.tvConnect.setText(" ");
            }

            // level is the scan's signal strength in dBm, normally negative, and is bucketed by
            // its absolute value. -65 gives 65, which is above 50 but not above 80, so wifi3 is
            // used; -45 falls through to wifi4.
            int level = wifilist_data.get(position - 1).level;

            int imgRes;

            if (Math.abs(level) > 100) {
                imgRes = R.drawable.wifi1;
            } else if (Math.abs(level) > 80) {
                imgRes = R.drawable.wifi2;
            } else if (Math.abs(level) > 50) {
                imgRes = R.drawable.wifi3;
            } else {
                imgRes = R.drawable.wifi4;
            }

            viewHolder.imgIcon.setImageResource(imgRes);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.tvConnect.getLayoutParams();
        // The connect text sits at the right edge, where the lock icon also sits. Its right margin
        // widens from 20 to 70 scaled units when the lock is visible, so the two do not overlap.
        layoutParams.setMargins(0, 0, Axis.scaleX(viewHolder.imgLock.getVisibility() == View.GONE ? 20 : 70), 0);

        // The divider is hidden on the last row; with three networks that row is position 3.
        viewHolder.vLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Sizes and places each child in code with RelativeLayout rules, replacing any layout params
     * from the XML. One holder is built per inflated row and stored as that row's view tag.
     */
    public class ViewHolder {
        public final ImageView imgIcon;
        public final TextView tvTitle;
        public final TextView tvConnect;
        public final ImageView imgLock;
        public final View vLine;

        public ViewHolder(View itemView) {
            imgIcon = itemView.findViewById(R.id.img_wifi_icon);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Axis.scaleX(55), Axis.scaleY(55));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(Axis.scaleX(20), 0, Axis.scaleX(10), 0);
            imgIcon.setLayoutParams(layoutParams);

            tvTitle = itemView.findViewById(R.id.tv_wifi_title);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.img_wifi_icon);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.setMargins(Axis.scaleX(10), 0, 0, 0);
            tvTitle.setLayoutParams(layoutParams2);
            tvTitle.setTextSize(DensityUtil.scaleSize(30));

            imgLock = itemView.findViewById(R.id.img_wifi_lock);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(Axis.scaleX(31), Axis.scaleY(44));
            layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams4.setMargins(0, 0, Axis.scaleX(20), 0);
            imgLock.setLayoutParams(layoutParams4);

            tvConnect = itemView.findViewById(R.id.tv_wifi_connect);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvConnect.setLayoutParams(layoutParams3);
            tvConnect.setTextSize(DensityUtil.scaleSize(30));
            tvConnect.setCompoundDrawablePadding(Axis.scaleX(20));

            vLine = itemView.findViewById(R.id.v_wifi_line);
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Axis.scaleY(2));
            layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams5.setMargins(Axis.scaleX(20), 0, Axis.scaleX(20), 0);
            vLine.setLayoutParams(layoutParams5);
        }
    }
}
