package com.valdedex.emitter.location;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How the SDK may locate the device: GPS or not, in the background or not, how
 * often and after which distance; kept in its preferences.
 */
public class LocationPreferences {

	private static final String PREFERENCES = "r1_location_preferences";
	private static LocationPreferences instance;

	private final SharedPreferences preferences;

	private LocationPreferences(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized LocationPreferences getLocationPreferences(Context context) {
		if (instance == null) {
			instance = new LocationPreferences(context);
		}
		return instance;
	}

	/**
	 * Turns all of the SDK's location off.
	 */
	public void stopAll(Context context) {
		preferences.edit().putBoolean("enabled", false).putBoolean("gps", false).putBoolean("background", false).apply();
	}

	public void setEnableGPSLocation(boolean enabled) {
		preferences.edit().putBoolean("gps", enabled).apply();
	}

	public void setBackgroundEnabled(boolean enabled) {
		preferences.edit().putBoolean("background", enabled).apply();
	}

	/**
	 * @param seconds time between two location updates
	 */
	public void setUpdateLocationTimeout(int seconds) {
		preferences.edit().putInt("update_time", seconds).apply();
	}

	/**
	 * @param meters distance that makes a location update
	 */
	public void setUpdateLocationDistance(int meters) {
		preferences.edit().putInt("update_distance", meters).apply();
	}
}
