package com.dalrovo.launcher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.Toast;

import com.dalrovo.launcher.ZMApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

final class AdbThread implements Runnable {
	private static Object lock = new Object();
	public Context context;
	public File apkFile;
	public String packageName;
	/**
	 * Set to false before the timer starts and to true once run ends by any route; the timer acts
	 * only while this is still false.
	 */
	public boolean response;
	/**
	 * Bound to the looper of the thread that constructs this object, so the toast posted from run
	 * shows on that thread, not on the worker thread.
	 */
	private Handler handler = new Handler();

	public AdbThread(Context context, File apkFile, String packageName) {
		this.context = context;
		this.apkFile = apkFile;
		this.packageName = packageName;
	}

	/**
	 * An absent package, or an installed version code different from version, means the adb
	 * install did not apply, so the system installer is opened and mode 1 saved. Equal codes save
	 * mode 2. Example: APK 12 against installed 11 gives mode 1. Nothing happens without an
	 * application instance.
	 */
	private void installAfterAdb(int version) {
		if (ZMApplication.getInstance() != null) {
			if (AppManager.getAPPInfo(context, packageName) == null) {
				AndroidUtil.setSilence(1);
				AndroidUtil.installNormal(context, apkFile, packageName);
			} else {
				int version2 = -1;
				PackageInfo info2 = AppManager.getAPPInfo(context, packageName);
				if (info2 != null) {
					version2 = info2.versionCode;
				}
				if (version != version2) {
					AndroidUtil.setSilence(1);
					AndroidUtil.installNormal(context, apkFile, packageName);
				} else {
					AndroidUtil.setSilence(2);
				}
			}
		}
	}

	@Override
	public void run() {
		// Read before the try so both catch blocks can still pass it to installAfterAdb; it is 0
		// if the archive cannot be parsed.
		int version = AndroidUtil.getApkVersion(context, apkFile.getAbsolutePath());
		try {
			if (ShellUtils.checkRootPermission()) {
				response = false;
				// Started before any shell command, so the fallback still fires if one of the
				// commands blocks.
				startTimer(context, apkFile, packageName, version);
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec("setprop persist.service.adb.enable 1");
				process.waitFor();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "excuted:setprop persist", Toast.LENGTH_SHORT).show();
					}
				});
				// Error text from setprop is only printed and does not change the flow.
				BufferedReader errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				StringBuilder errorMsg = new StringBuilder();
				String line;
				while ((line = errorResult.readLine()) != null) {
					errorMsg.append(line);
				}
				System.out.println(errorMsg.toString());

				process = runtime.exec("adb devices");
				process.waitFor();
				BufferedReader devicesResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
				BufferedReader devicesError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				StringBuilder devicesMsg = new StringBuilder();
				while ((line = devicesResult.readLine()) != null) {
					devicesMsg.append(line);
				}
				// Only the first error line is read. Any error output from adb devices skips the
				// adb install and falls through to the plain installAfterAdb call below.
				String errorLine = devicesError.readLine();
				if (errorLine == null) {
					// install over the emulator device if present, otherwise over a local adb connection
					if (devicesMsg.toString().indexOf("emulator-5554") < 0) {
						runtime.exec("adb connect 127.0.0.1").waitFor();
						runtime.exec("adb -s 127.0.0.1:5555 shell pm install -r " + apkFile.getAbsolutePath()).waitFor();
					} else {
						runtime.exec("adb -s emulator-5554 shell pm install -r " + apkFile.getAbsolutePath()).waitFor();
					}
					installAfterAdb(version);
					response = true;
					return;
				}
				devicesMsg.append(errorLine);
			}
			// Reached without root, or when adb devices reported an error; the version codes alone
			// then decide the outcome.
			installAfterAdb(version);
			response = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Only IO failures, such as exec being unable to start a program, lead to the version
			// check; other exceptions just end the attempt.
			if (e instanceof IOException) {
				installAfterAdb(version);
			}
			response = true;
		} catch (Throwable e) {
			response = true;
		}
	}

	// falls back to a normal install if the adb install has not finished within two minutes
	protected void startTimer(final Context context, final File file, final String packageName, final int version) {
		// The timer is skipped entirely when the saved can_sil value is exactly the string true.
		String canSilence = SaveSet.get(context, "can_sil");
		if (canSilence == null || !canSilence.equals("true")) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (!response) {
						PackageInfo info = AppManager.getAPPInfo(context, packageName);
						// A missing package counts as version 0, so an APK whose own version code
						// is 0 is treated as already installed.
						if (version != (info == null ? 0 : info.versionCode)) {
							AndroidUtil.installNormal(context, file, packageName);
							AndroidUtil.setSilence(1);
						} else {
							AndroidUtil.setSilence(2);
						}
					}
				}
			}, 120000L);
		}
	}
}
