/*
 * Base screen whose number keys 0 to 9 launch apps bound to them, reading a package name per key
 * from the Through preferences and counting each launch in the data preferences opened in
 * onCreate. Every key press first resets the screensaver idle timer.
 */
package com.dalrovo.launcher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dalrovo.launcher.screensaver.ScreensaverService;
import com.dalrovo.launcher.ui.UiState;
import com.dalrovo.launcher.util.SpUtil;

public class BaseActivity extends FragmentActivity {

	protected SharedPreferences dataShareP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataShareP = getSharedPreferences(SpUtil.SpName.DATA.getName(), Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A digit key is consumed only when its binding is non-empty: goIntentApp returns true just
	 * for an empty name, which negates to false and falls through to super. For example KEYCODE_3
	 * with through3 set to an installed package launches it and returns true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重置屏幕保护程序定时
		ScreensaverService.resetLastActiveTime();
		PackageManager pk = getPackageManager();
		if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through1", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through2", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through3", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through4", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through5", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through6", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through7", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through8", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through9", "")) || super.onKeyDown(keyCode, event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
			return !goIntentApp(pk, SpUtil.getString(SpUtil.SpName.Through, "through0", "")) || super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only for an empty package name, meaning nothing is bound. A package with no
	 * launch intent shows a toast, and a launch or an exception also returns false, so the caller
	 * treats all of these as handled. A null name throws inside the try and ends in the catch,
	 * returning false.
	 */
	private boolean goIntentApp(PackageManager pk, String s) {
		try {
			if (s.length() == 0)
				return true;
			Intent intent = pk.getLaunchIntentForPackage(s);
			if (intent == null) {
				Toast.makeText(this, "应用已卸载", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				setOpenNum(s);
				startActivity(intent);
				// Reached only after startActivity returns; if it throws, this flag is not set.
				UiState.isOne = true;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The count is stored under the package name itself, so 4 becomes 5, and the same name is
	 * recorded as lastOpen; apply writes asynchronously. Needs dataShareP, so it only works after
	 * onCreate.
	 */
	private void setOpenNum(String s) {
		int openNum = dataShareP.getInt(s, 0) + 1;
		SharedPreferences.Editor editor = dataShareP.edit();
		editor.putInt(s, openNum);
		editor.putString("lastOpen", s);
		editor.apply();
	}

}
