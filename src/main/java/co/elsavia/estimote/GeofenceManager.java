/*
 * Registers a list of circular geofences with the Google Play services location APIs and turns the
 * resulting enter and exit broadcasts into listener callbacks. setMonitoredGeofences must come
 * before startMonitoring, which connects a GoogleApiClient, clears geofences tied to this
 * manager's PendingIntent and adds the new ones; stopMonitoring only clears them. Transitions
 * reach GeofenceTransitions, which rebroadcasts them locally to the receiver registered in the
 * constructor. That receiver keeps the ids of the geofences currently inside, in memory and in
 * shared preferences, so callbacks fire only on a real change of state.
 */
package co.elsavia.estimote;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.elsavia.core.SharedPrefUtils;
import co.elsavia.core.model.RVGeofence;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeofenceManager {
    public static final String TAG = GeofenceManager.class.getSimpleName();
    /**
     * Key under which the ids of geofences currently inside are persisted, so that state outlives
     * this object.
     */
    private static final String SHARED_PREFS_KEY_CURRENT_GEOFENCE_IDS = "co.elsavia.estimote.GeofenceManager:RoverCurrentGeofenceIds";
    /**
     * Passed to setNotificationResponsiveness, which takes milliseconds; alerts may be delayed by
     * up to this long.
     */
    private static final int GEOFENCE_NOTIFICATION_RESPONSIVENESS = 60000; // 60 seconds
    private Context mContext;
    /**
     * Loaded lazily from shared preferences by getCurrentGeofenceIds; read it through that method
     * so it is non-null when used.
     */
    private Set<String> mCurrentGeofenceIds;
    private GeofenceEventReceiver mGeofenceEventReceiver;
    private GoogleApiClient mGoogleApiClient;
    private boolean mIsMonitoring;
    private List<RVGeofence> mMonitoredGeofences;
    private IGeofenceManagerListener mListener;
    /**
     * Cached so that add and remove use the same PendingIntent, since removal matches geofences by
     * that intent.
     */
    private PendingIntent mPendingIntent;

    /**
     * Callbacks receive the manager and the request id, which is the RVGeofence id set in
     * getFences.
     */
    interface IGeofenceManagerListener {
        void onEnterGeofence(GeofenceManager geofenceManager, String rvGeofenceId);
        void onExitGeofence(GeofenceManager geofenceManager, String rvGeofenceId);
    }

    /**
     * Action names and extra key shared with GeofenceTransitions, which sends these broadcasts.
     */
    public static class GEOFENCE_EVENT {
        public static final String INTENT_EXTRA_GEOFENCE_ID = "co.elsavia.estimote.GeofenceManager.GEOFENCE_EVENT:INTENT_EXTRA_GEOFENCE_ID";
        public static final String ON_GEOFENCE_ENTER = "co.elsavia.estimote.GeofenceManager.GEOFENCE_EVENT:ON_GEOFENCE_ENTER";
        public static final String ON_GEOFENCE_EXIT = "co.elsavia.estimote.GeofenceManager.GEOFENCE_EVENT:ON_GEOFENCE_EXIT";
    }

    public GeofenceManager(Context context) {
        this.mContext = context;
        this.mGeofenceEventReceiver = new GeofenceEventReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(GEOFENCE_EVENT.ON_GEOFENCE_ENTER);
        filter.addAction(GEOFENCE_EVENT.ON_GEOFENCE_EXIT);

        // Registered with the local broadcast manager, so only broadcasts sent in-process, such as
        // those from GeofenceTransitions, reach the receiver.
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.mGeofenceEventReceiver, filter);
    }

    private PendingIntent getPendingIntent() {
        if (this.mPendingIntent != null) {
            return this.mPendingIntent;
        }
        Intent intent = new Intent(this.mContext, GeofenceTransitions.class);
        // Targets the GeofenceTransitions service with request code 0. FLAG_UPDATE_CURRENT reuses
        // a matching PendingIntent and updates its extras instead of creating another.
        this.mPendingIntent = PendingIntent.getService(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return this.mPendingIntent;
    }

    public Set<String> getCurrentGeofenceIds() {
        if (this.mCurrentGeofenceIds != null) {
            return this.mCurrentGeofenceIds;
        }
        // A missing stored value falls back to an empty set, so callers never see null.
        this.mCurrentGeofenceIds = SharedPrefUtils.readGeofencesIdsFromSharedPrefs(this.mContext, SHARED_PREFS_KEY_CURRENT_GEOFENCE_IDS);
        if (this.mCurrentGeofenceIds == null) {
            this.mCurrentGeofenceIds = new HashSet<>();
        }
        return this.mCurrentGeofenceIds;
    }

    public List<Geofence> getFences() {
        // Returns null, not an empty list, until setMonitoredGeofences is called; startMonitoring
        // treats both as nothing to monitor.
        if (this.mMonitoredGeofences == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        for (RVGeofence rvGeofence : this.mMonitoredGeofences) {
            // Each fence uses the RVGeofence id as its request id, never expires and reports both
            // entry and exit, so the id travels through GeofenceTransitions back to the listener.
            geofences.add(
                    new Geofence.Builder()
                    .setRequestId(rvGeofence.getId())
                    .setCircularRegion(rvGeofence.getLatitude(), rvGeofence.getLongitude(), rvGeofence.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setNotificationResponsiveness(GEOFENCE_NOTIFICATION_RESPONSIVENESS)
                    .build()
            );
        }
        return geofences;
    }

    public GeofenceEventReceiver getGeofenceEventReceiver() {
        return this.mGeofenceEventReceiver;
    }

    public List<RVGeofence> getMonitoredGeofences() {
        return this.mMonitoredGeofences;
    }

    public boolean isMonitoring() {
        return this.mIsMonitoring;
    }

    public void removeListener() {
        this.mListener = null;
    }

    public void setListener(IGeofenceManagerListener listener) {
        this.mListener = listener;
    }

    public void setMonitoredGeofences(List<RVGeofence> rvGeofences) {
        this.mMonitoredGeofences = rvGeofences;
    }

    public void startMonitoring() {
        // The flag is set even when there are no fences and the method returns before connecting.
        this.mIsMonitoring = true;
        final List<Geofence> geofences = getFences();
        if (geofences == null || geofences.size() == 0) {
            return;
        }

        this.mGoogleApiClient = new GoogleApiClient.Builder(this.mContext).addConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {
                    public void onConnected(Bundle bundle) {
                        // Clears whatever was registered earlier with the same PendingIntent
                        // before adding, so repeated starts replace fences rather than stack them.
                        // The add is issued without waiting for the removal result.
                        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getPendingIntent()).setResultCallback(
                                new ResultCallback<Status>() {
                                    public void onResult(@NonNull Status status) {
                                        Log.i(GeofenceManager.TAG, "removal statusCode: " + status.getStatusCode());
                                    }
                                });
                        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder().setInitialTrigger(1).addGeofences(geofences).build();
                        // Without fine location permission the add is skipped with no log or
                        // callback, leaving no fences registered after the removal above.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest, getPendingIntent()).setResultCallback(
                                    new ResultCallback<Status>() {
                                        public void onResult(@NonNull Status status) {
                                            Log.i(GeofenceManager.TAG, "addition statusCode: " + status.getStatusCode());
                                        }
                                    });
                        }
                        // Disconnects right after issuing the requests; their outcomes reach only
                        // the logging callbacks.
                        mGoogleApiClient.disconnect();
                    }

                    public void onConnectionSuspended(int i) {
                        Log.i(GeofenceManager.TAG, "GoogleApiConnection Suspended");
                    }
                }
        ).addOnConnectionFailedListener(
                new GoogleApiClient.OnConnectionFailedListener() {
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.e(GeofenceManager.TAG, "GoogleApiConnection Failed");
                    }
                }
        ).addApi(LocationServices.API).build();
        // Connecting is asynchronous: all geofence work happens in onConnected, and connection
        // failures are only logged.
        this.mGoogleApiClient.connect();
    }

    public void stopMonitoring() {
        // Builds a fresh client whose only job is to remove this manager's fences; the monitored
        // list and the stored inside ids are left as they are.
        this.mIsMonitoring = false;
        this.mGoogleApiClient = new GoogleApiClient.Builder(this.mContext).addConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {
                    public void onConnected(Bundle bundle) {
                        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getPendingIntent()).setResultCallback(
                                new ResultCallback<Status>() {
                                    public void onResult(@NonNull Status status) {
                                        Log.e(GeofenceManager.TAG, "statusCode: " + status.getStatusCode());
                                    }
                                }
                        );
                        mGoogleApiClient.disconnect();
                    }

                    public void onConnectionSuspended(int i) {
                        Log.i(GeofenceManager.TAG, "GoogleApiConnection Suspended");
                    }
                }
        ).addOnConnectionFailedListener(
                new GoogleApiClient.OnConnectionFailedListener() {
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.e(GeofenceManager.TAG, "GoogleApiConnection Failed");
                    }
                }
        ).addApi(LocationServices.API).build();
        this.mGoogleApiClient.connect();
    }

    /**
     * Deduplicates transitions against the stored inside set: an enter for an id already inside,
     * or an exit for one not inside, is dropped without a callback.
     */
    private class GeofenceEventReceiver extends BroadcastReceiver {
        public final String TAG = GeofenceEventReceiver.class.getSimpleName();

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String geofenceId = intent.getStringExtra(GEOFENCE_EVENT.INTENT_EXTRA_GEOFENCE_ID);
            // Calling getCurrentGeofenceIds in the condition loads the set before the field is
            // used directly on the next line.
            if (action.equals(GEOFENCE_EVENT.ON_GEOFENCE_ENTER) && !getCurrentGeofenceIds().contains(geofenceId)) {
                mCurrentGeofenceIds.add(geofenceId);
                // Persisted before the listener runs, so the stored state is already updated even
                // if the listener throws.
                SharedPrefUtils.writeGeofencesIdsToSharedPrefs(mContext, SHARED_PREFS_KEY_CURRENT_GEOFENCE_IDS, mCurrentGeofenceIds);
                if (mListener != null) {
                    mListener.onEnterGeofence(GeofenceManager.this, geofenceId);
                }

            } else if (action.equals(GEOFENCE_EVENT.ON_GEOFENCE_EXIT) && getCurrentGeofenceIds().contains(geofenceId)) {
                mCurrentGeofenceIds.remove(geofenceId);
                SharedPrefUtils.writeGeofencesIdsToSharedPrefs(mContext, SHARED_PREFS_KEY_CURRENT_GEOFENCE_IDS, mCurrentGeofenceIds);
                if (mListener != null) {
                    mListener.onExitGeofence(GeofenceManager.this, geofenceId);
                }
            }
        }
    }
}
