package com.valdedex.geofence_sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the SDK keeps the geofences it was given, to know them again after a restart.
 */
public class R1LocalCache {

	private static final String PREFERENCES = "r1_geofences";
	private static R1LocalCache sInstance;

	public static synchronized R1LocalCache getInstance() {
		if (sInstance == null) {
			sInstance = new R1LocalCache();
		}
		return sInstance;
	}

	public SharedPreferences getSharedPrefInstance() {
		return R1GeofenceSDKManager.getInstance().getApplicationContext()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
