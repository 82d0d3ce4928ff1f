/*
 * Background service that receives geofence transition intents from Google Play services and
 * rebroadcasts them in-process for GeofenceManager. Each triggering geofence becomes one local
 * broadcast carrying its request id and an enter or exit action. Events with an error are logged
 * and dropped.
 */
package co.elsavia.estimote;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceTransitions extends IntentService {
    public static final String TAG = GeofenceTransitions.class.getSimpleName();

    public GeofenceTransitions() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(TAG);
    }

    private void broadcastGeofenceTransitionIntent(String eventName, String geofenceId) {
        Intent intent = new Intent();
        intent.setAction(eventName);
        intent.putExtra(GeofenceManager.GEOFENCE_EVENT.INTENT_EXTRA_GEOFENCE_ID, geofenceId);
        // Uses the application context and the local broadcast manager, so only receivers
        // registered in this process, such as GeofenceManager's, get the event.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error carries no usable transition, so nothing is broadcast.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "GeofencingEvent Error");
            return;
        }
        // any transition other than enter is reported as an exit
        boolean didEnter = geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER;
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // A null trigger list produces no broadcasts. Otherwise every geofence in one event gets
        // the same action, e.g. two fences entered together yield two enter broadcasts.
        if (triggeringGeofences != null) {
            for (Geofence geofence : triggeringGeofences) {
                broadcastGeofenceTransitionIntent(
                        didEnter ?
                                GeofenceManager.GEOFENCE_EVENT.ON_GEOFENCE_ENTER :
                                GeofenceManager.GEOFENCE_EVENT.ON_GEOFENCE_EXIT,
                        geofence.getRequestId()
                );
            }
        }
    }
}
