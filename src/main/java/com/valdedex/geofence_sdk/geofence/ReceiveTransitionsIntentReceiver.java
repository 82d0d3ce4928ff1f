/*
 * Receives geofence and location broadcasts from Google Play services and turns them into SDK
 * events. onReceive sends intents that carry a geofencing error to handleError, sends the
 * receiver's own location action to updateLocation, and treats any other non-null action as a
 * geofence transition. Both event paths log through the SDK log listener, queue an event with
 * R1EventManager, call the app's geofence listener if one is set, and then ask R1NetworkManager to
 * process requests. setLocationAlarm and cancelLocationAlarm start and stop periodic fused
 * location updates that come back to this receiver, and they share the PendingIntent held in
 * mLocationIntent.
 */
package com.valdedex.geofence_sdk.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.event.R1EventManager;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;
import com.valdedex.geofence_sdk.network.R1NetworkManager;

import java.util.List;

public class ReceiveTransitionsIntentReceiver extends BroadcastReceiver {
	private Context mContext;

	private static final String ENTER_EVENT = "Enter";
	private static final String EXIT_EVENT = "Exit";
	private static final String UNKNOWN_EVENT = "Unknown";

	private static OutputLogger logger = new OutputLogger(
			ReceiveTransitionsIntentReceiver.class.getName());

	/**
	 * Maps a Play services transition constant to the label used for events and notifications; any
	 * value other than enter or exit gives Unknown.
	 */
	private String getTransitionString(int transitionType) {
		switch (transitionType) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			return ENTER_EVENT;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			return EXIT_EVENT;
		default:
			return UNKNOWN_EVENT;
		}
	}

	/**
	 * Only enter and exit transitions go on; any other type is logged as an error, and nothing is
	 * queued or sent.
	 */
	private void handleEnterExit(Intent intent) {
		int transition;
		final List<Geofence> geofences;
		int transitionType = GeofencingEvent.fromIntent(intent)
				.getGeofenceTransition();
		switch (transitionType) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			geofences = GeofencingEvent.fromIntent(intent)
					.getTriggeringGeofences();
			transition = transitionType;
			break;
		default:
			if (logger != null) {
				logger.error("Invalid event");
			}
			return;
		}

		String transitionString = getTransitionString(transition);

		Location lastLocation = null;

		// lastLocation stays null when the location client is not connected, so in that case
		// events are queued without a position.
		if (R1LocationClient.getInstance().getLocationClient().isConnected()) {
			lastLocation = LocationServices.FusedLocationApi
					.getLastLocation(R1LocationClient.getInstance()
							.getLocationClient());
		}

		if (geofences != null) {
			for (int g = 0; g < geofences.size(); g++) {
				String geofenceId = geofences.get(g).getRequestId();
				// Branches on the label rather than the int; only enter or exit reach this point,
				// so the else branch handles exits.
				if (transitionString.equals(ENTER_EVENT)) {
					R1GeofenceSDKManager
							.getInstance()
							.getLogEventListener()
							.onLogEventReceived(
									new R1LogEvent(
											R1LogEvent.EVENT_TYPE_TRANSITION,
											R1LogEvent.LOG_ENTER_EVENT,
											geofenceId));
					R1EventManager.getInstance().addEventToList(ENTER_EVENT,
							geofenceId, lastLocation);
					if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null) {
						R1GeofenceSDKManager
								.getInstance()
								.getR1GeofenceListener()
								.onR1GeofenceEntry(
										R1GeofenceManager.getInstance()
												.getR1Geofence(geofenceId));
					}
				} else {
					R1GeofenceSDKManager
							.getInstance()
							.getLogEventListener()
							.onLogEventReceived(
									new R1LogEvent(
											R1LogEvent.EVENT_TYPE_TRANSITION,
											R1LogEvent.LOG_EXIT_EVENT,
											geofenceId));
					R1EventManager.getInstance().addEventToList(EXIT_EVENT,
							geofenceId, lastLocation);
					if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null) {
						R1GeofenceSDKManager
								.getInstance()
								.getR1GeofenceListener()
								.onR1GeofenceExit(
										R1GeofenceManager.getInstance()
												.getR1Geofence(geofenceId));
					}
				}
				// A notification is sent for each triggering fence after the listener calls, using
				// the fence's name looked up again from R1GeofenceManager.
				R1LocalNotification.getInstance()
						.sendNotification(
								geofenceId,
								transitionString,
								R1GeofenceManager.getInstance()
										.getR1Geofence(geofenceId).getName());
			}
		}

		// Called once per broadcast, after all fences are queued, so the queued events go out
		// together; it also runs when no triggering list came back.
		R1NetworkManager.getInstance().processRequest();
		if (logger != null) {
			logger.debug("Click notification to return to app");
		}
	}

	private void handleError(Intent intent) {
		GeofencingEvent.fromIntent(intent).getErrorCode();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		if (logger != null) {
			logger.info("Intent action " + intent.getAction());
		}

		// The error check comes first, so an error intent reaches neither handler; an intent with
		// a null action is dropped.
		if (GeofencingEvent.fromIntent(intent).hasError()) {
			handleError(intent);
		} else if (intent.getAction() != null) {
			// This literal matches the action set in setLocationAlarm, so the updates requested
			// there come back here.
			if (intent.getAction().equals("com.valdedex.geofence_sdk.geofence.ACTION_RECEIVE_LOCATION")) {
				updateLocation(intent);
			}
			else {
				handleEnterExit(intent);
			}
		}
	}

	public void updateLocation(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			try {
	            // Fused location updates delivered through a PendingIntent carry the fix in this
	            // extra; the catch below prints a bad cast or any other failure instead of letting
	            // it escape onReceive.
	            Location location = (Location) bundle.get("com.google.android.location.LOCATION");
				if (logger != null) {
					logger.info("Location is" + location);
				}
				if (location != null) {
					// Records the wall-clock time in milliseconds of the latest fix on the SDK
					// manager.
					R1GeofenceSDKManager.sLast_location_update = System.currentTimeMillis();
					// The detail joins the coordinates with no separator after the numbers:
					// latitude 1.5 and longitude 2.5 give "Lat 1.5Lng2.5".
					R1LogEvent event = new R1LogEvent(
							R1LogEvent.EVENT_TYPE_TRANSITION,
							R1LogEvent.LOG_LOCATION_UPDATED,
							("Lat " + location.getLatitude() + "Lng" + location
									.getLongitude()).toString());
					R1GeofenceSDKManager.getInstance()
							.getLogEventListener().onLogEventReceived(event);
					if(R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null){
		                    R1GeofenceSDKManager.getInstance().getR1GeofenceListener().onR1LocationUpdate(location);
		            }
					
					R1EventManager.getInstance().addEventToList("Locate",
							location);

					R1NetworkManager.getInstance().processRequest();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Held per receiver instance; cancelLocationAlarm can cancel only what this same instance set.
	 */
	private PendingIntent mLocationIntent;

	/**
	 * Has the device located at the policy's polling frequency; each location
	 * comes to this receiver (ACTION_RECEIVE_LOCATION).
	 */
	public void setLocationAlarm(Context context) {
		Intent intent = new Intent(context, ReceiveTransitionsIntentReceiver.class)
				.setAction("com.valdedex.geofence_sdk.geofence.ACTION_RECEIVE_LOCATION");
		// Request code 1 with FLAG_UPDATE_CURRENT reuses a matching pending intent; it has to be
		// mutable so the location provider can add the fix as an extra.
		mLocationIntent = PendingIntent.getBroadcast(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		final GoogleApiClient client = R1LocationClient.getInstance().getLocationClient();
		if (client.isConnected()) {
			requestLocationUpdates(client);
		} else {
			// A one-shot callback: it unregisters itself before requesting, so a later reconnect
			// does not request updates again.
			client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(Bundle bundle) {
					client.unregisterConnectionCallbacks(this);
					requestLocationUpdates(client);
				}

				@Override
				public void onConnectionSuspended(int cause) {
				}
			});
			client.connect();
		}
	}

	/**
	 * Does nothing while mLocationIntent is null. The poll frequency from R1GeofencePolicy becomes
	 * the update interval in milliseconds, at balanced power accuracy.
	 */
	private void requestLocationUpdates(GoogleApiClient client) {
		if (mLocationIntent != null) {
			LocationRequest request = LocationRequest.create()
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
					.setInterval(R1GeofencePolicy.getInstance().getPollFreq());
			LocationServices.FusedLocationApi.requestLocationUpdates(client, request, mLocationIntent);
		}
	}

	public void cancelLocationAlarm() {
		if (mLocationIntent != null) {
			GoogleApiClient client = R1LocationClient.getInstance().getLocationClient();
			if (client.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(client, mLocationIntent);
			}
			// The pending intent is cancelled and cleared even when the client is disconnected and
			// updates could not be removed, so a second call does nothing.
			mLocationIntent.cancel();
			mLocationIntent = null;
		}
	}
}
