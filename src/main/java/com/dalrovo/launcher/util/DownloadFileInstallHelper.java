/*
 * Installs a finished download: the file path is derived from the entry's url through
 * DownloadConfig and passed to AndroidUtil.install with the package name and status 0.
 */
package com.dalrovo.launcher.util;

import android.content.Context;

import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.entities.DownloadEntry;

import java.io.File;

public class DownloadFileInstallHelper 
{
	
	public static synchronized void doInstallApk(Context context, DownloadEntry data)
	{
	
		doInstallApk(context, data, false, false);
	}
	
	/**
	 * Both overloads are synchronized on the class, so install requests are prepared one at a
	 * time; a null file means nothing is installed.
	 */
	public static synchronized void doInstallApk(Context context, DownloadEntry data, boolean isNeedNotifyUser, boolean isNoAdbInstall)
	{
		File file = DownloadConfig.getConfig().getDownloadFile(data.url,  context);
		if (file != null) {
				setInstallData(context, data.packName , file, 0, isNoAdbInstall);
		}
	}
	
	public static void  setInstallData(Context context, String packName, File file, int status, boolean isNoAdbInstall)
	{
		AndroidUtil.install(file, packName, status);
	
	}
	
  
}
