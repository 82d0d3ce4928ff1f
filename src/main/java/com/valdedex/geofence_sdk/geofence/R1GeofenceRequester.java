/*
 * Collects geofences in a list, then registers them all in one request through the shared client
 * of R1LocationClient. addGeofences connects the client first if it needs to, and carries on from
 * onConnected. The list is guarded by this object's lock. Transitions are broadcast to
 * ReceiveTransitionsIntentReceiver through a single PendingIntent that is made lazily. The result
 * of each request goes to the SDK's event log listener.
 */
package com.valdedex.geofence_sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the SDK's geofences with Play services; their transitions come to
 * {@link ReceiveTransitionsIntentReceiver}. The counterpart of {@link R1GeofenceRemover}.
 */
class R1GeofenceRequester implements GoogleApiClient.ConnectionCallbacks {

	private static final String ACTION_RECEIVE_GEOFENCE = "com.valdedex.geofence_sdk.geofence.ACTION_RECEIVE_GEOFENCE";
	private static OutputLogger logger = new OutputLogger(R1GeofenceRequester.class.getName());

	private final Context mContext;
	/**
	 * Only clearGeofenceFromList empties this list, and registering does not, so a later
	 * addGeofences sends the same geofences again.
	 */
	private final List<Geofence> mGeofences = new ArrayList<Geofence>();
	private PendingIntent mRequestIntent;

	R1GeofenceRequester(Context context) {
		mContext = context;
	}

	public synchronized void addGeofenceToList(Geofence geofence) {
		mGeofences.add(geofence);
	}

	public synchronized void clearGeofenceFromList() {
		mGeofences.clear();
	}

	public PendingIntent getRequestPendingIntent() {
		if (mRequestIntent == null) {
			Intent intent = new Intent(mContext, ReceiveTransitionsIntentReceiver.class).setAction(ACTION_RECEIVE_GEOFENCE);
			// With request code 0 and FLAG_UPDATE_CURRENT, this action maps to the same system
			// PendingIntent each time. FLAG_MUTABLE lets Play services add the transition details.
			mRequestIntent = PendingIntent.getBroadcast(mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		}
		return mRequestIntent;
	}

	/**
	 * Registers the geofences of the list, once the location client is connected.
	 */
	public void addGeofences() {
		GoogleApiClient client = R1LocationClient.getInstance().getLocationClient();
		if (client.isConnected()) {
			continueAddGeofences();
		} else {
			// The callback is registered before connect() so that the connection is not missed;
			// onConnected then finishes the request.
			client.registerConnectionCallbacks(this);
			client.connect();
		}
	}

	private synchronized void continueAddGeofences() {
		// No request is sent for an empty list, because GeofencingRequest.Builder.build() throws
		// when it has no geofences.
		if (mGeofences.isEmpty()) {
			logger.info("No geofence to add");
			return;
		}
		// With INITIAL_TRIGGER_ENTER, a geofence that already contains the device reports an enter
		// at once. The request gets a copy of the list, so later edits to the list do not change
		// it.
		GeofencingRequest request = new GeofencingRequest.Builder()
				.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
				.addGeofences(new ArrayList<Geofence>(mGeofences)).build();
		LocationServices.GeofencingApi.addGeofences(R1LocationClient.getInstance().getLocationClient(), request,
				getRequestPendingIntent()).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				// The log event gets the status code as text, whether the request succeeded or
				// failed.
				R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
						R1LogEvent.EVENT_TYPE_REGISTRATION, status.isSuccess() ? "Regions Added" : "Error adding fences",
						String.valueOf(status.getStatusCode())));
			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Unregistering here keeps later reconnects of the shared client from sending the
		// geofences again.
		R1LocationClient.getInstance().getLocationClient().unregisterConnectionCallbacks(this);
		continueAddGeofences();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
