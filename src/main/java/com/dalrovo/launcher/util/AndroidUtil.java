/*
 * Chooses and performs an APK install. install reads a saved pair of values, ins and sil, and
 * dispatches to the system installer intent, to AdbThread, or to a root pm install. Config flags
 * choose the route when no application instance exists. The adb and pm routes save a new sil mode
 * through setSilence, so a later install that loads the saved values picks the method recorded
 * there. execRootCmdSilent runs one command in a su shell, and getApkVersion reads a version code
 * from an archive file.
 */
package com.dalrovo.launcher.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.config.Config;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

public class AndroidUtil {
	/**
	 * Cached copies of the saved ins and sil values. They are loaded from storage only while
	 * setted is still 0, and setSetted and setSilence write storage without updating them.
	 */
	private static int setted;
	private static int silence;
	/**
	 * Two rows of three uninstall status messages; the second row is the same text in traditional
	 * characters.
	 */
	public static String[][] lang = new String[2][];

	static {
		lang[0] = new String[] { "正在卸载", "已卸载", "正在卸载，请稍候" };
		lang[1] = new String[] { "正在卸載", "已卸載", "正在卸載，請稍候" };
	}



	public static void install(File file, String packageName,
			int installWay) {
		try {
			if (file != null && file.exists()) {
				if (ZMApplication.getInstance() != null) {

					// Forces ins 1 and sil 2 in storage; the cached fields pick this up only if
					// setted is still 0.
					if (Config.noInstaller) {
						setSetted(1);
						setSilence(2);
					}

					if (setted == 0) {
						String setStr1 = SaveSet.get(ZMApplication.getInstance(),
								"ins");
						if (setStr1 != null) {
							setted = Integer.parseInt(setStr1);
							String setStr2 = SaveSet.get(ZMApplication.getInstance(),
									"sil");
							if (setStr2 != null) {
								silence = Integer.parseInt(setStr2);
							}
						}
					}

					// Mode 1 opens the system installer. Mode 2 uses adb when Config.adb is set
					// and the root pm path otherwise. Mode 3 uses root pm. Any other positive
					// value installs nothing. With no saved choice (setted not 1, or silence 0),
					// adb is tried.
					if (setted == 1 && silence > 0) {
						if (silence == 1) {// normal
							installNormal(ZMApplication.getInstance(), file, packageName);
						} else {
							if (silence == 2) {// adb
								if (Config.adb) {
									adbInstall(ZMApplication.getInstance(), file, packageName);
								} else {
									pmInstall(ZMApplication.getInstance(), file,packageName);
								}
							} else {
								if (silence == 3) {// pm
									pmInstall(ZMApplication.getInstance(), file, packageName);
								}
							}
						}
					} else {
						adbInstall(ZMApplication.getInstance(), file, packageName);
					}

				} else {
					// Without an application instance, Config flags alone choose the route.
					if (Config.silenceInstall) {
						pmInstall(ZMApplication.getInstance(), file, packageName);
					} else {
						if (Config.noInstaller) {
							adbInstall(ZMApplication.getInstance(), file, packageName);
						} else {
							installNormal(ZMApplication.getInstance(), file, packageName);
						}
					}
				}

			}
		} catch (Exception e) {
			Toast.makeText(ZMApplication.getInstance(), "InstallCatch", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public static void installNormal(Context context, File file,
			String packageName) {

		if (file != null && file.exists()) {
			install(context, file);
		}
	}

	/**
	 * Opens the package installer through an ACTION_VIEW intent on a file URI.
	 * FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity. Start failures are
	 * only logged.
	 */
	private static void install(Context context, File file) {
		try {
			Uri packageUri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(packageUri,"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once; the install and the mode bookkeeping happen on the new thread.
	 */
	public static void adbInstall(final Context context, final File file,final String packageName) {
		AdbThread at = new AdbThread(context, file, packageName);
		new Thread(at).start();
	}

	/**
	 * Runs the root pm install off the calling thread, then asks the package manager. If the
	 * package is still absent, the system installer is opened and mode 1 saved; otherwise mode 3
	 * is saved.
	 */
	public static void pmInstall(final Application application, final File file,final String packageName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// quote the path so it is passed to the root shell as a single argument
					execRootCmdSilent("pm install -r -f '" + file.getAbsolutePath().replace("'", "'\\''") + "'");
					if (AppManager.getAPPInfo(application, packageName) == null) {
						installNormal(application, file, packageName);
						setSilence(1);
					} else {
						setSilence(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Writes the command and then exit into a su shell and waits for it. Returns 0 only if the
	 * first output line contains any space-separated word of the command. Otherwise, including
	 * after an exception, it returns -1.
	 */
	public static int execRootCmdSilent(String cmd) {
		int result = -1;
		DataOutputStream dos = null;
		try {
			Process p = Runtime.getRuntime().exec("su");
			dos = new DataOutputStream(p.getOutputStream());
			dos.writeBytes(cmd + "\n");
			dos.flush();
			dos.writeBytes("exit\n");
			dos.flush();
			p.waitFor();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str = br.readLine();
			if (str != null) {
				String[] strs = cmd.split(" ");
				for (int i = 0; i < strs.length; i++) {
					if (str != null && str.indexOf(strs[i]) >= 0) {
						return 0;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	public static void setSetted(int setted) {
		SaveSet.save(ZMApplication.getInstance(), "ins", setted + "");
	}

	public static void setSilence(int silence) {
		SaveSet.save(ZMApplication.getInstance(), "sil", silence + "");
	}

	/**
	 * Parses the archive without installing it; returns 0 when it cannot be read.
	 */
	public static int getApkVersion(Context context, String file) {
		int apkVersion = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			apkVersion = packageInfo.versionCode;
		}
		return apkVersion;
	}
}
