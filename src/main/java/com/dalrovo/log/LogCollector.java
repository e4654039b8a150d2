/*
 * Installs a crash handler once and later sends any stored crash log. init must run first because
 * it sets the shared context that the other methods pass to LogFileStorage. upload asks
 * LogFileStorage for a pending log file and reads it as UTF-8 text. It reports that text to
 * MobclickAgent, posts it through BmobAdapter with the app version name, and deletes the file only
 * when the post succeeds.
 */
package com.dalrovo.log;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.launcher.util.OkHttpManager;
import com.dalrovo.launcher.www.BmobAdapter;
import com.dalrovo.log.capture.CrashHandler;
import com.dalrovo.log.capture.LogFileStorage;
import com.dalrovo.log.utils.Constants;
import com.dalrovo.log.utils.LogCollectorUtility;
import com.dalrovo.log.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * LogCollector captures uncaught exceptions and uploads the stored crash log.
 */
public class LogCollector {

	/**
	 * Set only by the first init call with a non-null context; upload treats null here as init not
	 * yet called.
	 */
	private static Context mContext = null;

	/**
	 * Makes init run once, so the crash handler is installed a single time and any later context
	 * is ignored.
	 */
	private static boolean isInit = false;

	private static final String TAG = "LogCollector";

	/**
	 * initialize the LogCollect and install the crash handler
	 * 
	 * @param context
	 */
	public static void init(Context context) {		
		// A null context changes nothing, so a later call with a real context can still
		// initialize.
		if (context != null && !isInit) {
			mContext = context;
			CrashHandler crashHandler = CrashHandler.getInstance(mContext);
			crashHandler.init();
			isInit = true;
		}
	}

	/**
	 * didCrashHappen returns false if there is no crash log to upload
	 * 
	 * @return
	 */
	public static boolean didCrashHappen() {
		// Uses the context stored by init, so it should be called after init.
		File uploadFile = LogFileStorage.getInstance(mContext).getUploadLogFile();
		if(uploadFile != null) {
			return true;
		}
		return false;
	}

	/**
	 * upload the crash error report file
	 * 
	 * @param callback
	 *            onSuccess when upload successfully
	 */
	public static void upload(final OkHttpManager.OkHttpCallback callback) {
		// Without init there is no context for storage or network checks, so the failure goes to
		// the callback instead.
		if (mContext == null) {
			callback.onError("LogCollector please check if init() or not");
			return;
		}

		if (!LogCollectorUtility.isNetworkConnected(mContext)) {
			callback.onError("LogCollector failed to upload crash log because network not connected");
		} else {
			final File uploadFile = LogFileStorage.getInstance(mContext).getUploadLogFile();
			if (uploadFile != null) {
				final String crashStack = getCrashStack(uploadFile);
				// The crash text goes to MobclickAgent before the post, so it is sent there
				// whether or not the post succeeds.
				reportError(mContext, crashStack);
				String mVerName = LogCollectorUtility.getVerName(mContext);
				BmobAdapter.postCrashError(uploadFile.getName(), crashStack, mVerName, new OkHttpManager.OkHttpCallback() {
					@Override
					public void onError(String e) {
						callback.onError(crashStack);
					}

					@Override
					public void onSuccess(String result) {
						// The file is deleted only after a successful post, so a failed post
						// leaves it for the next upload call.
						LogFileStorage.getInstance(mContext).deleteUploadLogFile();
						callback.onSuccess(result);
					}
				});
			} else {
				// No pending log still counts as success, with an empty result string.
				callback.onSuccess("");
			}
		}
	}

	/**
	 * Reads the whole file into a buffer sized by available() and decodes it as UTF-8; returns
	 * null if opening or reading fails.
	 */
	private static String getCrashStack(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			int length = in.available();

			byte[] buff = new byte[length];
			in.read(buff);

			String res = EncodingUtils.getString(buff, "UTF-8");
			in.close();

			return res;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @param context
	 * @param e
	 *            Throwable
	 */
	public static void reportError(Context context, Throwable e) {
		MobclickAgent.reportError(context, e);
	}

	/**
	 * @param context
	 * @param error
	 *            String
	 */
	public static void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}

	/**
	 * Turns on both the global DEBUG flag and LogHelper output together.
	 */
	public static void setDebugMode(boolean debug)
	{
		Constants.DEBUG = debug;
		LogHelper.enableDefaultLog = debug;
	}
}
