/*
 * Per-class logger that writes to Android's log only while the SDK manager reports demo mode. Each
 * public level method passes its level index to doLog, which prefixes a fixed-width level label, a
 * millisecond timestamp and the thread id, and tags the line "R1SDK|" plus the class name.
 */
package com.valdedex.geofence_sdk.log;

import android.annotation.SuppressLint;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class OutputLogger {

	/**
	 * Levels are indexes into both android_level_map and level_strings, so all three must stay in
	 * the same order.
	 */
	public static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4;
	private static final String blank_padding = " ";
	private static final int android_level_map[] = new int[] {
			android.util.Log.VERBOSE, android.util.Log.DEBUG,
			android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR };
	private static Object outputLock = new Object();
	public static final String[] level_strings = new String[] { "TRACE ",
			"DEBUG ", "INFO  ", "WARN  ", "ERROR " };
	private String mClassname;
	private static boolean IsDebugMode = false;
	private SimpleDateFormat tsf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");
	private static final String R1_TAG = "R1SDK";

	public OutputLogger(String classname) {
		mClassname = classname;
	}

	private void doLog(String str, int level) {
		if (R1GeofenceSDKManager.getInstance().isDemoMode()) {
			Date date = new Date();
			String padding = "";
			String timestamp = "";
			// SimpleDateFormat is not thread-safe, so formatting happens under the shared lock;
			// the second block below serialises printing across all loggers.
			synchronized (outputLock) {
				timestamp = tsf.format(date);
			}
			if (mClassname.length() < blank_padding.length()) {
				int length = mClassname.length();
				padding = blank_padding.substring(length);
			}
			str = level_strings[level]
					+ timestamp
					+ "000 | ["
					+ Thread.currentThread().getId()
					+ "] "
					+ padding
					+ " | "
					+ str;
			synchronized (outputLock) {
				android.util.Log.println(android_level_map[level], R1_TAG + "|"
						+ mClassname, str);
			}
		}
	}

	public void trace(String str) {
		doLog(str, TRACE);
	}

	public void debug(String str) {
		doLog(str, DEBUG);
	}

	public void info(String str) {
		doLog(str, INFO);
	}

	public void warn(String str) {
		doLog(str, WARN);
	}

	public void error(String str) {
		doLog(str, ERROR);
	}
}
