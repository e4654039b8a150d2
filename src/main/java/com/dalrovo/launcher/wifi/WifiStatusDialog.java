/*
 * Shows a dialog describing one scanned Wi-Fi network, built from a ScanResult and a WifiAdmin.
 * The public constructor copies the name, signal level and capability string out of the scan
 * result. onCreate then fills the labels in initView before wiring the buttons in setListener,
 * because the listeners use the button fields that initView assigns. Connection status and IP
 * address are read from the system when the dialog is created, not when it is constructed.
 */
package com.dalrovo.launcher.wifi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.util.DensityUtil;

/**
 * 点击已经连接的网络，提供查看网络状态或断开按钮
 */
public class WifiStatusDialog extends Dialog {
	/**
	 * Used both to read the current connection and to disconnect; only the public constructor sets
	 * it.
	 */
	private WifiAdmin mWifiAdmin;
	private Context context;
	private String wifiName;
	private int level;
	/**
	 * Raw ScanResult capabilities text, shown unchanged as the security level.
	 */
	private String securigyLevel;
	private Button txtBtnCancel,txtBtnDisConn;
	private ScanResult scanResult;
	
	/**
	 * Only stores display values; scanResult and mWifiAdmin are set by the public constructor that
	 * chains here.
	 */
	private WifiStatusDialog(Context context,int theme,String wifiName, int singlStren, String securityLevl) {
		super(context,theme);
		this.context = context;
		this.wifiName = wifiName;
		this.level = singlStren;
		this.securigyLevel = securityLevl;
	}
	
	public WifiStatusDialog(Context context,int theme, ScanResult scanResult,WifiAdmin wifiAdmin) {
		// level is the scan's RSSI in dBm, so it is usually negative, e.g. -55.
		this(context, theme, scanResult.SSID, scanResult.level,  scanResult.capabilities);
		this.scanResult = scanResult;
		this.mWifiAdmin = wifiAdmin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_view_status);
		this.setCanceledOnTouchOutside(false);
		initView();
		setListener();

		Window dialogWindow = getWindow();
		if(null!=dialogWindow) {
			// Width is 90% of DensityUtil.getScreenWidth(), truncated by the cast, so 1920 gives
			// 1728; height follows the content.
			dialogWindow.setLayout((int) (DensityUtil.getScreenWidth() * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private void setListener() {
		// Despite its name, this button disconnects when this network is the current one, blanks
		// its stored entry, then closes the dialog.
		txtBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//如果当前连接的是该热点则断开断开连接
				WifiInfo wifiInfo = mWifiAdmin.getManager().getConnectionInfo();
				if(null!=wifiInfo 
						&& ("\""+scanResult.SSID+"\"").equals(wifiInfo.getSSID())) {
					mWifiAdmin.disConnectionWifi(mWifiAdmin.getConnNetId());
				}
				//清空密码
				if(null!=scanResult) {
					SharedPreferences settings = context.getSharedPreferences("wifi", Context.MODE_PRIVATE);
					// Overwrites the value under the SSID key with an empty string rather than
					// removing the key; apply() writes in the background.
					settings.edit().putString(scanResult.SSID, "").apply();
				}
				WifiStatusDialog.this.dismiss();
			}
		});

		// This button only closes the dialog and changes nothing.
		txtBtnDisConn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WifiStatusDialog.this.dismiss();
			}
		});
		txtBtnCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Swaps between a blue highlight and grey so the focused button stands out during
				// focus navigation.
				if(b) {
					txtBtnCancel.setBackgroundColor(Color.parseColor("#53abf5"));
				}else{
					txtBtnCancel.setBackgroundColor(Color.parseColor("#cccccc"));
				}
			}
		});
		txtBtnDisConn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(b){
					txtBtnDisConn.setBackgroundColor(Color.parseColor("#53abf5"));
				}else{
					txtBtnDisConn.setBackgroundColor(Color.parseColor("#cccccc"));
				}
			}
		});
	}

	private void initView() {
		TextView txtWifiName = (TextView) findViewById(R.id.txt_wifi_name);
		TextView txtConnStatus = (TextView) findViewById(R.id.txt_conn_status);
		TextView txtSinglStrength = (TextView) findViewById(R.id.txt_signal_strength);
		TextView txtSecurityLevel = (TextView) findViewById(R.id.txt_security_level);
		TextView txtIpAddress = (TextView) findViewById(R.id.txt_ip_address);
		txtBtnCancel = (Button) findViewById(R.id.txt_btn_cancel);
		txtBtnDisConn = (Button) findViewById(R.id.txt_btn_disconnect);
		//设置wifi名称
		txtWifiName.setText(wifiName);
		//设置当前连接状态
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.DetailedState detailedState = wifiNetworkInfo.getDetailedState();
		WifiInfo wifiInfo = mWifiAdmin.getManager().getConnectionInfo();
		// Counts as connected only when the SSID matches and the DetailedState is CONNECTED; a
		// matching network still in OBTAINING_IPADDRESS shows as not connected with an unknown IP.
		if(null!=wifiInfo
				&& ("\""+scanResult.SSID+"\"").equals(wifiInfo.getSSID())
				&& NetworkInfo.DetailedState.CONNECTED.equals(detailedState)) {
			txtConnStatus.setText("已连接");
			txtIpAddress.setText(mWifiAdmin.ipIntToString(mWifiAdmin.getIpAddress()));
		}else {
			txtConnStatus.setText("未连接");
			txtIpAddress.setText("未知");
		}
		
		//设置信号强度
		txtSinglStrength.setText(WifiAdmin.singlLevToStr(this.level));
		//设置加密级别
		txtSecurityLevel.setText(securigyLevel);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
}
