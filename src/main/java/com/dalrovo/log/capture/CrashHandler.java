/*
 * Collects a crash report and chains to the handler that was installed before it. Once init has
 * run, any thread's uncaught exception reaches uncaughtException. That method writes the app
 * version, device model, Android release, thread name and stack trace to LogFileStorage's single
 * report file, then hands the exception to the saved handler.
 */
package com.dalrovo.log.capture;

import android.content.Context;
import android.os.Build;

import com.dalrovo.log.utils.LogCollectorUtility;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the report of an uncaught exception for the next start, then lets the previous handler
 * end the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * One instance per process; the context from the first getInstance call is the one kept.
	 */
	private static CrashHandler instance;
	private final Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler(Context context) {
		mContext = context;
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	public void init() {
		// The previous handler is saved before this one is installed, so it can still be called
		// after the report is written.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stack = new StringWriter();
		ex.printStackTrace(new PrintWriter(stack));
		// When getVerName returns null, string concatenation writes the text "null" as the
		// version.
		LogFileStorage.getInstance(mContext).saveLogFile2Internal("version: " + LogCollectorUtility.getVerName(mContext)
				+ "\nmodel: " + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE
				+ "\nthread: " + thread.getName() + "\n" + stack);
		// With no previous handler, nothing here ends the process after the report is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
