/*
 * Routes app logs to android.util.Log: d, debug and log write at debug level, info at info level.
 */
package com.weltatra.yizhiliao.util;

import android.util.Log;

/**
 * android.util.Log under the names the app uses.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
