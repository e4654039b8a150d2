/*
 * Package lookups against the package manager, plus a file-name helper for download URLs. Both
 * lookups treat a null or empty name, and any lookup exception, as not installed.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalrovo.launcher.ZMApplication;

import java.util.UUID;

public class AppManager {
	/**
	 * Uses the application instance rather than a passed context; true only when
	 * getApplicationInfo succeeds.
	 */
	public static boolean checkAPP(String packageName) {
		boolean returnValue = false;
		if (packageName != null && !"".equals(packageName)) {
			try {
				ZMApplication.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				returnValue = true;
			} catch (Exception e) {
				returnValue = false;
			}
		}
		return returnValue;
	}
	/**
	 * Returns null when the package is absent; the install code compares the versionCode of the
	 * result.
	 */
	public static PackageInfo getAPPInfo(Context context, String packageName) {
		PackageInfo packageInfo = null;
		if (packageName != null && !"".equals(packageName)) {
			try {
				packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			} catch (Exception e) {
				packageInfo = null;
			}
		}
		return packageInfo;
	}
	/**
	 * Takes the text after the last slash. Example: a/b/app.apk gives app.apk, while a/b/ or a
	 * whitespace-only tail gives a random UUID plus .apk.
	 */
	public static String getFileName(String url) {
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		if (fileName == null || "".equals(fileName.trim())) {// 如果获取不到文件名称
			fileName = UUID.randomUUID() + ".apk";
		}
		return fileName;
	}
}
