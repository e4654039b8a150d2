/*
 * Keeps at most one crash report, in "log/crash_log.txt" under the app's private files directory.
 * CrashHandler writes the report with saveLogFile2Internal. The uploader finds it through
 * getUploadLogFile, which gives null when none is pending, and removes it with
 * deleteUploadLogFile.
 */
package com.dalrovo.log.capture;

import android.content.Context;

import com.dalrovo.log.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The file the last crash report is kept in until it is uploaded. Its name goes into the upload
 * URL unencoded, so it holds only URL-safe characters.
 */
public class LogFileStorage {
	private static final String TAG = "LogFileStorage";
	private static final String UPLOAD_LOG_FILE = "crash_log.txt";
	private static LogFileStorage instance;
	private final File logDir;

	private LogFileStorage(Context context) {
		logDir = new File(context.getFilesDir(), "log");
	}

	public static synchronized LogFileStorage getInstance(Context context) {
		if (instance == null) {
			// The application context is kept when there is one, so the singleton does not hold on
			// to an activity.
			instance = new LogFileStorage(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public File getUploadLogFile() {
		File file = new File(logDir, UPLOAD_LOG_FILE);
		// Null means no report is waiting.
		return file.exists() ? file : null;
	}

	public boolean deleteUploadLogFile() {
		return new File(logDir, UPLOAD_LOG_FILE).delete();
	}

	/**
	 * Replaces any earlier report with this one.
	 */
	public boolean saveLogFile2Internal(String report) {
		try {
			// The directory is created on every save because the first report may find it missing;
			// an existing directory is left as it is.
			logDir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(logDir, UPLOAD_LOG_FILE));
			out.write(report.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			// The failure is only logged; the caller gets false and no report is kept for this
			// crash.
			LogHelper.e(TAG, "failed to save the crash report " + e);
			return false;
		}
	}
}
