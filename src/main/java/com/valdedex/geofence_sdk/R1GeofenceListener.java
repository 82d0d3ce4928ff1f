package com.valdedex.geofence_sdk;

import android.location.Location;

import com.valdedex.geofence_sdk.geofence.R1Geofence;

import java.util.ArrayList;

/**
 * Told of the SDK's geofences: added, removed, entered and left, and of each
 * location update.
 */
public interface R1GeofenceListener {

	/**
	 * Adds and removes arrive as lists, while entries and exits name one geofence each.
	 */
	void onR1GeofencesAdded(ArrayList<R1Geofence> geofences);

	void onR1GeofencesRemoved(ArrayList<R1Geofence> geofences);

	void onR1GeofenceEntry(R1Geofence geofence);

	void onR1GeofenceExit(R1Geofence geofence);

	void onR1LocationUpdate(Location location);
}
