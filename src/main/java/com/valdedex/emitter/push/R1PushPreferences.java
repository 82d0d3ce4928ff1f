/*
 * Stores three flags in the private preferences file r1_push_preferences: whether push is on,
 * whether that state is the application's own choice, and whether cookie mapping is on. One
 * instance per process is built on the application context. pushEnable and pushDisable leave the
 * not-default flag alone, so callers set it themselves.
 */
package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether push and cookie mapping are on, kept in the SDK's preferences; the
 * application's own choice (not the SDK's default) is remembered as such.
 */
public class R1PushPreferences {

	private static final String PREFERENCES = "r1_push_preferences";
	private static final String PUSH_ENABLED = "push_enabled";
	private static final String PUSH_ENABLED_NOT_DEFAULT = "push_enabled_not_default";
	private static final String COOKIE_MAPPING = "cookie_mapping";

	private static R1PushPreferences instance;

	private final SharedPreferences preferences;

	private R1PushPreferences(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The context of the first call builds the instance, and later contexts are ignored.
	 */
	public static synchronized R1PushPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new R1PushPreferences(context);
		}
		return instance;
	}

	public void pushEnable() {
		// apply() writes to disk in the background, but reads through this same preferences object
		// see the value at once.
		preferences.edit().putBoolean(PUSH_ENABLED, true).apply();
	}

	public void pushDisable() {
		preferences.edit().putBoolean(PUSH_ENABLED, false).apply();
	}

	public void setPushEnabledNotDefaultValue(boolean notDefault) {
		preferences.edit().putBoolean(PUSH_ENABLED_NOT_DEFAULT, notDefault).apply();
	}

	public void cookieMappingEnable() {
		preferences.edit().putBoolean(COOKIE_MAPPING, true).apply();
	}

	public void cookieMappingDisable() {
		preferences.edit().putBoolean(COOKIE_MAPPING, false).apply();
	}
}
