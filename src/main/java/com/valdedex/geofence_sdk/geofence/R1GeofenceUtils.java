package com.valdedex.geofence_sdk.geofence;

/**
 * This class holds only REMOVE_TYPE and has no members of its own.
 */
public class R1GeofenceUtils {

	/** How geofences are removed: all those of a request's intent, or a list of ids. */
	public enum REMOVE_TYPE {
		INTENT, LIST
	}
}
