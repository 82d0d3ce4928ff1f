/*
 * Reads and writes one SharedPreferences file chosen by name and mode. Each method looks the file
 * up again through the Context rather than caching it. Each write opens its own editor and commits
 * it synchronously, so every put or remove is stored before the method returns. The typed getters
 * and putters are protected, so callers reach them through subclasses, while clear and removePref
 * are public.
 */
package com.lanneto.joomo.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * shared preference
 */
public class PreferenceHelper {
	private final Context mContext;
	private final String mPreName;
	/**
	 * Overwritten by every constructor; the two-argument constructor passes MODE_PRIVATE.
	 */
	private int mMode = Context.MODE_PRIVATE;

	public PreferenceHelper(Context context, String preName) {
		this(context, preName, Context.MODE_PRIVATE);
	}

	/**
	 * Create a new Preference helper
	 * 
	 * @param context
	 * @param preferenceName
	 * @param mode
	 */
	public PreferenceHelper(Context context, String preferenceName, int mode) {
		mPreName = preferenceName;
		mContext = context;
		mMode = mode;
	}

	/**
	 * Clear all preference keys
	 */
	public void clear() {
		// Clears only the keys in this named file; other preference files are untouched.
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Each getter returns defaultValue when the key is missing. A key stored with a different type
	 * makes SharedPreferences throw ClassCastException.
	 */
	protected boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		return pre.getBoolean(key, defaultValue);
	}

	/**
	 * String sets arrived in API 11; the annotation marks that level for lint without adding a
	 * runtime version test.
	 */
	@TargetApi(11)
	protected Set<String> getStringSet(String key, Set<String> defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName,
				mMode);
		return pre.getStringSet(key, defaultValue);
	}

	protected float getFloat(String key, float defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		return pre.getFloat(key, defaultValue);
	}

	protected int getInteger(String key, int defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		return pre.getInt(key, defaultValue);
	}

	protected long getLong(String key, long defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		return pre.getLong(key, defaultValue);
	}

	protected String getString(String key, String defaultValue) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		return pre.getString(key, defaultValue);
	}

	/**
	 * Each put writes a single key in its own commit, so storing several values costs one
	 * synchronous write apiece.
	 */
	protected void putBoolean(String key, boolean value) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	@TargetApi(11)
	protected void putStringSet(String key, Set<String> value) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName,
				mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	protected void putFloat(String key, float value) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	protected void putInteger(String key, int value) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected void putLong(String key, long value) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	protected void putString(String key, String value) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removing an absent key still commits, and later getters return their default for that key.
	 */
	public void removePref(String key) {
		SharedPreferences pre = mContext.getSharedPreferences(mPreName, mMode);
		SharedPreferences.Editor editor = pre.edit();
		editor.remove(key);
		editor.commit();
	}
}
