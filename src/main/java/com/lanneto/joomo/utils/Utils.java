/*
 * Static helpers for an Android app: starting activities with different back-stack flags, reading
 * the app's own package version, comparing dotted version strings, and small checks of the debug
 * flag, the platform level and text case.
 */
package com.lanneto.joomo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils {

	/**
	 * Starts an activity, bringing it to the top of the back stack if it is
	 * already there.
	 */
	public static void launchActivity(Context context, Class<?> cls) {
		launchActivity(context, new Intent(context, cls));
	}

	public static void launchActivity(Context context, Intent intent) {
		// The flag is added to the caller's own intent, so the intent passed in still carries
		// FLAG_ACTIVITY_CLEAR_TOP afterwards; with it, activities above an existing instance of
		// the target are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void launchActivityWithoutClearing(Context context, Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * Starts an activity as the root of a new task, clearing the current one.
	 */
	public static void launchNewActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// NEW_TASK lets any context, not only an activity, start it; CLEAR_TASK works only
		// together with NEW_TASK and finishes the task's existing activities first.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 ask for no extra data; a NameNotFoundException becomes null, which
			// getVersionName turns into "" and getVersionCode into 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Compares two dotted version names.
	 *
	 * @return 1 when the required version is newer than the current one, 0
	 *         when they are equal (or no version is required), -1 otherwise
	 */
	public static int versionCompare(String currentVersion, String requiredVersion) {
		// A null or blank requirement is met before the current version is even read.
		if (requiredVersion == null || requiredVersion.trim().length() == 0) {
			return 0;
		}
		// A null current version counts as no parts, so each of its parts compares as 0:
		// versionCompare(null, "1.2") returns 1.
		String[] current = currentVersion == null ? new String[0] : currentVersion.trim().split("\\.");
		String[] required = requiredVersion.trim().split("\\.");
		// The shorter list counts as padded with zeros, and parts compare as numbers, not text:
		// "1.2" against "1.2.0" gives 0, while "1.2" against "1.10" compares 2 with 10 and gives
		// 1.
		for (int i = 0; i < Math.max(current.length, required.length); i++) {
			int currentPart = i < current.length ? parseVersionPart(current[i]) : 0;
			int requiredPart = i < required.length ? parseVersionPart(required[i]) : 0;
			if (requiredPart != currentPart) {
				return requiredPart > currentPart ? 1 : -1;
			}
		}
		return 0;
	}

	private static int parseVersionPart(String part) {
		// Keeps the leading digits of a part and drops everything from the first non-digit:
		// "3beta" gives 3 and "rc1" gives "" and so 0. A run of digits beyond the int range makes
		// Integer.parseInt throw NumberFormatException.
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static String capitalizeFirstChar(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
