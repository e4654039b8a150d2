package com.dalrovo.launcher.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.dalrovo.launcher.R;
import com.dalrovo.launcher.receiver.HomeWatcher;
import com.dalrovo.launcher.ui.HomeDialog;

import java.util.List;

/**
 * Runs in the background, watches the Home key and may show HomeDialog when the current home app
 * is not this package.
 */
public class homeCatch extends Service implements HomeWatcher.OnHomePressedListener{
	private HomeWatcher mHomeWatcher;
	private HomeDialog dialog;
	/**
	 * Static, so it is shared by every instance; getLauncherPackageName writes it on creation and
	 * on each Home press, and onHomePressed reads it.
	 */
	static ResolveInfo res = null;
	boolean io = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("service----->", "homeCatch ON");
		try {
			mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(this);
			mHomeWatcher.startWatch();
		} catch (Exception e) {
		}
		// Called for its side effect of filling res; an exception here leaves res null, so
		// onHomePressed falls back to getHomes.
		try {
			System.out.println(getLauncherPackageName(this));
		} catch (NullPointerException nex) {
			res = null;
		}
	}

	@Override
	public void onDestroy() {
		Log.i("service----->", "homeCatch OFF");
		mHomeWatcher.stopWatch();
		stopService(new Intent(this, homeCatch.class));
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onHomePressed() {
		io = true;
		String myPkgName;
		SharedPreferences sp;
		boolean showing;
		try {
			myPkgName= getPackageName();
			sp = getSharedPreferences("general_file", Activity.MODE_PRIVATE);
			// The last dialog is kept, so one still showing is not shown again.
			showing = dialog != null && dialog.isShowing();
			if (!showing) {
				// A Service has no activity window, so the dialog needs a system alert window type
				// to be shown from here.
				dialog = new HomeDialog(this, R.style.Dialog, 1920, 1080, 320);
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		} catch (Exception e) {
			return;
		}
		try {
			if (!showing) {
				// The default home app may have changed since the service was created.
				try {
					getLauncherPackageName(this);
				} catch (NullPointerException nex) {
					res = null;
				}
				if (res == null) {
					// With no resolved default, the first HOME activity found decides; none found,
					// or this package found, means no dialog.
					if (this.getHomes() == null || this.getHomes().equals(myPkgName))
						return;
					// The preference defaults to true, so the dialog keeps showing until the flag
					// is stored as false.
					if (sp.getBoolean("home_buzaitixing", true))
						dialog.show();
				} else {
					if (res.activityInfo.packageName.equals(myPkgName))
						return;
					if (sp.getBoolean("home_buzaitixing", true))
						dialog.show();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onHomeLongPressed() {
	}

	/**
	 * Returns the package of the first MAIN/HOME activity, or null when none match.
	 */
	private String getHomes() {
		String names = null;
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			if (names == null)
				names = ri.activityInfo.packageName;
		}
		return names;
	}

	public static ResolveInfo getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		try {
			res = context.getPackageManager().resolveActivity(intent, 0);
		} catch (SecurityException es) {
			res = null;
		} catch (NullPointerException nex) {
			res = null;
		}
		// When no default home is set, resolution can land on the system chooser in package
		// "android"; that counts as no launcher, and res is cleared.
		if (res.activityInfo == null || res.activityInfo.packageName.equals("android")) {
			res = null;
			return null;
		}
		return res;
	}
}
