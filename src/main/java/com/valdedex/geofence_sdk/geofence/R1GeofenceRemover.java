/*
 * Removes geofences from Google Play services monitoring, either all those tied to a PendingIntent
 * or a list of ids. A remove call stores the request type and its target in fields. It then runs
 * the removal at once if the shared R1LocationClient is connected; otherwise it registers itself
 * for connection callbacks and connects, and onConnected performs the stored request. Result
 * callbacks report success or failure to the SDK's log listener and, on success, pass the
 * manager's current geofence list to the geofence listener. A call made while mInProgress is set
 * is logged and dropped.
 */
package com.valdedex.geofence_sdk.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;

import java.util.List;

class R1GeofenceRemover implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Context mContext;
    /**
     * Held in a field because the removal may run later from onConnected.
     */
    private List<String> mCurrentGeofences;
    /**
     * While true, new remove requests are rejected; it is set through setInProgressFlag and reset
     * when a connection fails.
     */
    private boolean mInProgress;
    private PendingIntent mCurrentIntent;
    /**
     * Selects which stored target continueRemoveGeofences uses.
     */
    private R1GeofenceUtils.REMOVE_TYPE mRequestType;
    private static OutputLogger logger = new OutputLogger(R1GeofenceRequester.class.getName());

    R1GeofenceRemover(Context context) {
        mContext = context;
        mCurrentGeofences = null;
        mInProgress = false;
    }
    public void setInProgressFlag(boolean flag) {
        mInProgress = flag;
    }
    public boolean getInProgressFlag() {
        return mInProgress;
    }
    public void removeGeofencesByIntent(PendingIntent requestIntent) {
        if(!mInProgress) {
            mRequestType = R1GeofenceUtils.REMOVE_TYPE.INTENT;
            // Overwrites any earlier stored intent, so a second call before the connection
            // completes replaces the first target.
            mCurrentIntent= requestIntent;
            if (R1LocationClient.getInstance().getLocationClient().isConnected()) {
                continueRemoveGeofences();
            } else{
                requestConnection();
            }
        }
        else{
            logger.error("Unsupported operation");
        }
    }

    public void removeGeofencesById(List<String> geofenceIds) {
        // A null or empty list ends here without touching the client.
        if (geofenceIds != null && geofenceIds.size() != 0) {
            if (!mInProgress) {
                mRequestType = R1GeofenceUtils.REMOVE_TYPE.LIST;
                mCurrentGeofences = geofenceIds;
                if (R1LocationClient.getInstance().getLocationClient().isConnected()) {
                    continueRemoveGeofences();
                } else {
                    requestConnection();
                }
            } else {
                logger.error("Unsupported error exception");
            }
        } else {
            logger.info("Nothing to removed.");
        }
    }
    private void requestConnection(){
        // Callbacks are registered before connect so onConnected reaches this object when the
        // connection completes.
        R1LocationClient.getInstance().getLocationClient().registerConnectionCallbacks(this);
        R1LocationClient.getInstance().getLocationClient().connect();
    }
    private void continueRemoveGeofences() {
        if (R1LocationClient.getInstance().getLocationClient() != null) {
            // The stored type picks the target saved by the public remove call.
            switch (mRequestType) {
                case INTENT:

                    LocationServices.GeofencingApi.removeGeofences(
                            R1LocationClient.getInstance().getLocationClient(),
                            mCurrentIntent).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // status code 0 means success
                            if (status.getStatusCode() == 0) {
                                // Reports the manager's map as it stands when the result arrives,
                                // not the removed geofences.
                                if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null){
                                    R1GeofenceSDKManager.getInstance().getR1GeofenceListener().onR1GeofencesRemoved(R1GeofenceManager.getInstance().getR1GeofenceListFromMap());
                                }
                                // A successful removal by intent also wipes the whole preferences
                                // store, since every geofence under that intent is gone.
                                R1GeofenceManager.getInstance().clearAllGeofenceFromStore();
                                R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent("Registration", "Region Removed Sucess", String.valueOf(status.getStatusCode())));
                                logger.debug("Geofences removal is successful");
                            } else{
                                R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent("Error", "Error removing fences", String.valueOf(status.getStatusCode())));
                                logger.debug("Geofences removal is failed");
                            }
                        }
                    });

                    break;
                case LIST:
                    LocationServices.GeofencingApi.removeGeofences(
                            R1LocationClient.getInstance().getLocationClient(),
                            mCurrentGeofences).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // Unlike the intent branch, the store is left alone here: the
                            // manager's sweep deletes the removed ids' keys before calling the
                            // remover.
                            if (status.getStatusCode() == 0) {
                                if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null){
                                    // In the reconcile flow the sweep has already taken the
                                    // removed ids out of the map, so the listener gets the
                                    // remaining geofences.
                                    R1GeofenceSDKManager.getInstance().getR1GeofenceListener().onR1GeofencesRemoved(R1GeofenceManager.getInstance().getR1GeofenceListFromMap());
                                }
                                R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent("Registration", "Region Removed Sucess", ""));

                            } else{
                                R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent("Registration", "Error removing fences", ""));
                            }
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the flag keeps later requests from being rejected.
        mInProgress = false;
        if (connectionResult.hasResolution()) {
            try {
                // The cast needs the Context given at construction to be an Activity; any other
                // Context throws ClassCastException.
                connectionResult.startResolutionForResult(
                        (Activity) mContext, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Without a resolution, the error code is broadcast locally for in-app receivers.
            Intent errorIntent = new Intent("com.valdedex.geofence_sdk.ACTION_CONNECTION_ERROR");
            errorIntent.addCategory("com.valdedex.geofence_sdk.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.valdedex.geofence_sdk.EXTRA_CONNECTION_ERROR_CODE",
                            connectionResult.getErrorCode());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(errorIntent);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs the request saved before connecting, then unregisters so later connections do not
        // repeat it.
        continueRemoveGeofences();
        R1LocationClient.getInstance().getLocationClient().unregisterConnectionCallbacks(this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
