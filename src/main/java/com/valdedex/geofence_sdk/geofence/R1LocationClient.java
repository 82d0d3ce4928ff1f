/*
 * Keeps one process-wide GoogleApiClient for the Play services location API. getInstance creates
 * the holder on its first call. getLocationClient builds the client from the SDK manager's
 * application context on its first call, returns that same object afterwards, and never connects
 * it.
 */
package com.valdedex.geofence_sdk.geofence;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

/**
 * The SDK's one client of Play services' location API.
 */
public class R1LocationClient {

	private static R1LocationClient sInstance;

	private GoogleApiClient mLocationClient;

	public static synchronized R1LocationClient getInstance() {
		if (sInstance == null) {
			sInstance = new R1LocationClient();
		}
		return sInstance;
	}

	public synchronized GoogleApiClient getLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(R1GeofenceSDKManager.getInstance().getApplicationContext())
					.addApi(LocationServices.API).build();
		}
		return mLocationClient;
	}
}
