package com.valdedex.geofence_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdedex.geofence_sdk.geofence.R1BeaconManager;
import com.valdedex.geofence_sdk.geofence.R1GeofenceManager;
import com.valdedex.geofence_sdk.geofence.ReceiveTransitionsIntentReceiver;
import com.valdedex.geofence_sdk.log.R1EventLogListener;
import com.valdedex.geofence_sdk.log.R1EventLogger;
import com.valdedex.geofence_sdk.network.R1NetworkManager;

import java.util.UUID;

/**
 * The geofence SDK: started with the application id, it loads the geofences
 * known from the last time, watches beacons, sends its events in batches and
 * has the device located at the policy's frequency; it is turned off when the
 * application or the service says so.
 */
public class R1GeofenceSDKManager {

	private static final String DEMO_PACKAGE = "com.valdedex.r1geofencedemo";
	private static final String PREFERENCES = "r1_geofence_sdk";
	private static final String KEY_GUUID = "guuid";

	/** When the last location update arrived (milliseconds since the epoch). */
	public static long sLast_location_update;

	private static R1GeofenceSDKManager sInstance;

	private Context mContext;
	private String mAppId;
	private volatile boolean mGeofencingEnabled;
	private R1GeofenceListener mR1GeofenceListener;
	private final ReceiveTransitionsIntentReceiver mGeofenceReceiver = new ReceiveTransitionsIntentReceiver();

	private R1GeofenceSDKManager() {
	}

	public static synchronized R1GeofenceSDKManager getInstance() {
		if (sInstance == null) {
			sInstance = new R1GeofenceSDKManager();
		}
		return sInstance;
	}

	public void initGeofenceSDK(Context context, String appId) {
		mContext = context.getApplicationContext();
		mAppId = appId;
		mGeofencingEnabled = true;
		R1GeofenceManager.getInstance().initGeofenceManager(mContext);
		R1BeaconManager.getInstance().initR1BeaconService(mContext);
		R1NetworkManager.getInstance().initNetworkManager(mContext, appId);
		mGeofenceReceiver.setLocationAlarm(mContext);
	}

	public void disableGeofencingInSdk() {
		mGeofencingEnabled = false;
		mGeofenceReceiver.cancelLocationAlarm();
		R1GeofenceManager.getInstance().cleanup();
		R1BeaconManager.getInstance().cleanup();
		R1NetworkManager.getInstance().cleanup();
	}

	/**
	 * @return whether this is the SDK's demo application, which logs what the SDK does
	 */
	public boolean isDemoMode() {
		return mContext != null && DEMO_PACKAGE.equals(mContext.getPackageName());
	}

	public boolean isSDKLive() {
		return !isDemoMode();
	}

	public boolean isGeofencingEnabled() {
		return mGeofencingEnabled;
	}

	/**
	 * @return this install's identifier, made the first time it is asked for
	 */
	public synchronized String getGUUID() {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String guuid = preferences.getString(KEY_GUUID, null);
		if (guuid == null) {
			guuid = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_GUUID, guuid).apply();
		}
		return guuid;
	}

	public String getAppId() {
		return mAppId;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	public R1EventLogListener getLogEventListener() {
		return R1EventLogger.getInstance();
	}

	public R1GeofenceListener getR1GeofenceListener() {
		return mR1GeofenceListener;
	}

	public void setR1GeofenceListener(R1GeofenceListener listener) {
		mR1GeofenceListener = listener;
	}

	public ReceiveTransitionsIntentReceiver getGeofenceReceiver() {
		return mGeofenceReceiver;
	}
}
