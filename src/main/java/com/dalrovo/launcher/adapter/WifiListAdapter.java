/*
 * Backs a Wi-Fi list with a header row at position 0, followed by one row per held scan result, so
 * row n shows element n-1. The constructor keeps the list reference it is given and does not copy
 * it. resetData, removeAll and notifyDataSetChanged change that list in place, so the caller sees
 * those changes. Every refresh goes through notifyDataSetChanged, which first moves the connected
 * network to the front. getView then reads the system connection info and network state for each
 * row to pick the status text, lock icon and signal icon.
 */
package com.dalrovo.launcher.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.Axis;
import com.dalrovo.launcher.util.DensityUtil;
import com.dalrovo.launcher.util.TextUtil;
import com.dalrovo.launcher.view.CursorListView;
import com.dalrovo.launcher.wifi.WifiAdmin;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	private List<ScanResult> wifilist_data;
	/**
	 * Returns the held list itself, not a copy.
	 */
	public synchronized List<ScanResult> getDatas(){return wifilist_data;}
	private Context context;
	private WifiAdmin wifiAdmin;
	private WifiManager mWifiManager;
	private ConnectivityManager cm;
	private static final String TAG = WifiListAdapter.class.getSimpleName();
	
	public WifiListAdapter(final Context context, final List<ScanResult> wifilist_date, WifiAdmin wifiAdmin) {
		this.context = context;
		this.wifiAdmin = wifiAdmin;
		wifilist_data = wifilist_date;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public synchronized void removeAll(){
		wifilist_data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds one row for the header, so an empty list still gives a count of 1.
		return wifilist_data.size() + 1;
	}
	
	/**
	 * Replaces the contents of the held list rather than its reference, then reorders it through
	 * notifyDataSetChanged.
	 */
	public synchronized void resetData(final List<ScanResult> wifilist_date){
		Log.d(TAG, "resetData " + wifilist_date.size());
		for(ScanResult bean:wifilist_date){
			Log.d(TAG, bean.SSID);
		}
		wifilist_data.clear();
		wifilist_data.addAll(wifilist_date);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a scan result, since the header row has no backing
		// element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		if ( mWifiManager != null){
			WifiInfo info = mWifiManager.getConnectionInfo();
			if (info != null){
				// move the currently connected network to the top of the list
				for (ScanResult bean:wifilist_data){
					// Connection info reports the SSID wrapped in double quotes, so the scan SSID
					// is quoted before comparing; for example, a scan SSID of Home matches "Home".
					if (("\"" + bean.SSID + "\"").equals(info.getSSID())){
						NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// Only a fully connected Wi-Fi network is moved to the front; a matching
						// network that is still connecting stays where it is.
						if (NetworkInfo.State.CONNECTED.equals(ni.getState())){// is Connected
							wifilist_data.remove(bean);
							wifilist_data.add(0, bean);
						}
						// Breaking right after the remove and add ends the for-each before its
						// iterator steps over the list it just changed.
						break;
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}
	
	@Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
		CursorListView listView = null;
		if (parent instanceof CursorListView){
			listView = (CursorListView)parent;
		}
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			// Item width and height come from the parent CursorListView and are set only when a
			// row is first inflated; recycled rows keep those sizes.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifiview, listView, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.background.getLayoutParams();
			layoutParams.width = listView.getItemWidth();
			layoutParams.height = listView.getItemHeight();
			viewHolder.background.setLayoutParams(layoutParams);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 is the header row: it shows no signal icon or lock, and its status text
		// reflects whether Wi-Fi is on, but only when wifiAdmin is present.
		if (position == 0){
			viewHolder.imgIcon.setVisibility(View.INVISIBLE);
			viewHolder.imgLock.setVisibility(View.GONE);
			viewHolder.tvTitle.setText("无线网络");
			if (wifiAdmin != null){
				viewHolder.tvConnect.setText(wifiAdmin.isWifiOpened(context)?"已开启":"已关闭");
			}

			viewHolder.tvConnect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow_gray,0,R.drawable.ic_right_arrow_gray,0);
		}else{
			viewHolder.imgIcon.setVisibility(View.VISIBLE);
			viewHolder.imgLock.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(wifilist_data.get(position -1).SSID);
			viewHolder.tvConnect.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			// Each later check overrides the one before it, so capabilities holding both WPA-PSK
			// and WPA2-PSK end as WPA/WPA2; with neither, encrypt stays empty and the lock is
			// hidden.
			String encrypt="";
			String tmpStr = wifilist_data.get(position-1).capabilities;
			if(tmpStr.toUpperCase().contains("WPA-PSK")){  
				encrypt="WPA";
				viewHolder.imgLock.setImageResource(R.drawable.lock);
           }
           if(tmpStr.toUpperCase().contains("WPA2-PSK")){  
        	   encrypt="WPA2";
        	   viewHolder.imgLock.setImageResource(R.drawable.lock);
           }
           if(tmpStr.toUpperCase().contains("WPA-PSK") && tmpStr.toUpperCase().contains("WPA2-PSK")){
        	   encrypt="WPA/WPA2";
        	   viewHolder.imgLock.setImageResource(R.drawable.lock);
           }
			if (TextUtil.isEmpty(encrypt)){
				viewHolder.imgLock.setVisibility(View.GONE);
			}else{
				viewHolder.imgLock.setImageResource(R.drawable.lock);
			}
			// Status text appears only on the row whose quoted SSID equals the current
			// connection's SSID; every other row gets a single space.
			String ssid = mWifiManager.getConnectionInfo().getSSID();
			String wantChk = "\"" + wifilist_data.get(position-1).SSID+"\"";
			if(ssid != null && ssid.equals(wantChk)){
				NetworkInfo.DetailedState netState = cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getDetailedState();
				if (NetworkInfo.DetailedState.AUTHENTICATING.equals(netState)){
					viewHolder.tvConnect.setText("正在验证身份信息...");
				}else if (NetworkInfo.DetailedState.CONNECTING.equals(netState)) {
					viewHolder.tvConnect.setText("正在连接...");
				}
				else if (NetworkInfo.DetailedState.OBTAINING_IPADDR.equals(netState)) {
					viewHolder.tvConnect.setText("正在连接...");
				}
				else if (NetworkInfo.DetailedState.CONNECTED.equals(netState)) {
					viewHolder.tvConnect.setText("已连接");
				} else if (NetworkInfo.DetailedState.DISCONNECTED.equals(netState) && 
						wifiAdmin.getCurWifiBean() != null && ("\"" + wifiAdmin.getCurWifiBean().SSID + "\"").equals(ssid)) {
					// A DISCONNECTED state while wifiAdmin's current target is this same network
					// is shown as still connecting, not as disconnected.
					viewHolder.tvConnect.setText("正在连接...");
				}else if (NetworkInfo.DetailedState.DISCONNECTED.equals(netState)) {
					viewHolder.tvConnect.setText("已断开连接");
				}else if (NetworkInfo.DetailedState.FAILED.equals(netState)) {
					viewHolder.tvConnect.setText("连接失败");
				} else {
					viewHolder.tvConnect.setText("正在连接...");
				}
			
			}else
				viewHolder.tvConnect.setText(" ");
			// Sorts the absolute RSSI into buckets: for example, -85 gives 85, which fails the
			// >100 test and passes >80, so the row gets wifi2; -40 falls through to wifi4.
			int level = wifilist_data.get(position-1).level;
			int imageId;
			if (Math.abs(level)>100) {
				imageId = R.drawable.wifi1 ;
			}  else if (Math.abs(level)>80) {
				imageId = R.drawable.wifi2 ;
			}  else if (Math.abs(level)>50) {
				imageId = R.drawable.wifi3 ;
			}else {
				imageId = R.drawable.wifi4 ;
			}
			viewHolder.imgIcon.setImageResource(imageId);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.tvConnect.getLayoutParams();
		// The right margin of the status text is 20 scaled units when the lock is hidden and 70
		// when it is shown, which leaves room for the lock.
		layoutParams.setMargins(0, 0, Axis.scaleX(viewHolder.imgLock.getVisibility() == View.GONE?20:70), 0);
		return convertView;
    }
	
/**
 * Caches the row's child views and applies their scaled sizes, margins and text sizes once per
 * inflated row.
 */
public class ViewHolder {
		
		public final TextView tvTitle;
		public final ImageView imgIcon;
		public final ImageView imgLock;
		public final TextView tvConnect;
		public final View background;
		
		public ViewHolder(View view) {
			tvTitle = (TextView)view.findViewById(R.id.tv_wifi_title);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
			layoutParams.setMargins(Axis.scaleX(10), 0, 0, 0);
			tvTitle.setLayoutParams(layoutParams);
			tvTitle.setTextSize(DensityUtil.scaleSize(30));
			tvConnect = (TextView)view.findViewById(R.id.tv_wifi_connect);
			layoutParams = (RelativeLayout.LayoutParams) tvConnect.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			tvConnect.setLayoutParams(layoutParams);
			tvConnect.setTextSize(DensityUtil.scaleSize(30));
			tvConnect.setCompoundDrawablePadding(Axis.scaleX(20));
			imgLock = (ImageView)view.findViewById(R.id.img_wifi_lock);
			layoutParams = (RelativeLayout.LayoutParams) imgLock.getLayoutParams();
			layoutParams.width = Axis.scaleX(16);
			layoutParams.height = Axis.scaleX(16);
			layoutParams.setMargins(0, 0, Axis.scaleX(16), 0);
			imgLock.setLayoutParams(layoutParams);
			imgIcon = (ImageView)view.findViewById(R.id.img_wifi_icon);
			layoutParams = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
			layoutParams.width = Axis.scaleX(32);
			layoutParams.height = Axis.scaleX(32);
			layoutParams.setMargins(0, 0, 0, 0);
			imgIcon.setLayoutParams(layoutParams);
			background = view.findViewById(R.id.imgBackground);
		}
		
	}
}
