package com.valdedex.geofence_sdk.log;

/**
 * Interface that passes events that can be used by the app to display the
 * status of geofence monitoring, connectivity with backend servers
 */
public interface R1EventLogListener {
	
	/**
	 * Called synchronously on the thread that created the event, including the broadcast
	 * receiver's.
	 */
	public void onLogEventReceived(R1LogEvent logEvent);
}
