/*
 * Singleton log listener that works only in demo mode: it prints the title of Error events at
 * error level and of Registration and Transition events at debug level under the tag DEMO, and
 * drops every other type.
 */
package com.valdedex.geofence_sdk.log;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

public class R1EventLogger implements R1EventLogListener{
	private static R1EventLogger mInstance = null;
	private static String TAG = "DEMO";
	
	/**
	 * Created lazily under the class lock, so concurrent first calls all get one instance.
	 */
	public static synchronized  R1EventLogger getInstance(){
		if(mInstance == null)
			mInstance = new R1EventLogger();
		
		return mInstance;
	}


	@Override
	public void onLogEventReceived(R1LogEvent logEvent) {
		if(R1GeofenceSDKManager.getInstance().isDemoMode()){
			if(logEvent.getLogType().equals(R1LogEvent.EVENT_TYPE_ERROR)||
			   logEvent.getLogType().equals(R1LogEvent.EVENT_TYPE_REGISTRATION)||
			   logEvent.getLogType().equals(R1LogEvent.EVENT_TYPE_TRANSITION)){
				if(logEvent.getLogType().equals(R1LogEvent.EVENT_TYPE_ERROR))
					android.util.Log.println(android.util.Log.ERROR, TAG, logEvent.getDemoLogEvent());
				else
					android.util.Log.println(android.util.Log.DEBUG, TAG, logEvent.getDemoLogEvent());
			}
		}
	}

}
