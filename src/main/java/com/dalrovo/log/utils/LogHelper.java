/*
 * Wraps Android Log's i, d, e and w levels, turning a null message into an empty one. A message is
 * written only while enableDefaultLog is true; otherwise RETURN_NOLOG is returned.
 */
package com.dalrovo.log.utils;

import android.util.Log;

public class LogHelper {
	
	/**
	 * ~0 is -1, a result that tells callers nothing was logged.
	 */
	private static final int RETURN_NOLOG = ~0;
	
	public static boolean enableDefaultLog = false;

	public static int i(String tag, String msg)
	{
		if (msg == null) {
			msg = "";
		}
		return enableDefaultLog ? Log.i(tag, msg) : RETURN_NOLOG;
	}

	public static int d(String tag, String msg)
	{
		if (msg == null) {
			msg = "";
		}
		return enableDefaultLog ? Log.d(tag, msg) : RETURN_NOLOG;
	}

	public static int e(String tag, String msg)
	{
		if (msg == null) {
			msg = "";
		}
		return enableDefaultLog ? Log.e(tag, msg) : RETURN_NOLOG;
	}

	public static int w(String tag, String msg)
	{
		if (msg == null) {
			msg = "";
		}
		return enableDefaultLog ? Log.w(tag, msg) : RETURN_NOLOG;
	}
}
