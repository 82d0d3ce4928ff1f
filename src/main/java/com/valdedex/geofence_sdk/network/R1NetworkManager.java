/*
 * Batches the SDK's pending events with device details into one JSON POST sent through a Volley
 * queue, and applies the geofences and policies the server returns. processRequest is the entry
 * point, called directly or from onNetworkChange when connectivity returns. Under a lock it sets
 * isBusyProcessing and schedules a FlushTask on mFlushTimer, delayed by the policy flush time. The
 * task calls emitEvent, whose success callback clears the flag and calls processRequest again, so
 * flushes run one at a time until no events remain. initNetworkManager must run first, since it
 * supplies the context, request queue and app id the rest depends on.
 */
package com.valdedex.geofence_sdk.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.event.R1EventManager;
import com.valdedex.geofence_sdk.geofence.R1BeaconManager;
import com.valdedex.geofence_sdk.geofence.R1GeofenceManager;
import com.valdedex.geofence_sdk.geofence.R1GeofencePolicy;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1NetworkManager implements R1NetworkChangeListener {

    static OutputLogger logger = new OutputLogger("R1NetworkManager");

    public static final int MAX_RETRY = 3;
    private static final String REQUEST_TAG = "Valdedex_request";
    private static final String HOST_ROOT = "https://sdk.batchservice.example/api/batch.json";
    private static R1NetworkManager sInstance;
    /**
     * Shared lock object that makes the busy-flag check and set in processRequest a single step
     * across threads.
     */
    private static Object networkBusy = new Object();
    private static final Integer BAD_REQUEST_CODE = 400;
    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * True from the moment a flush is scheduled until the server's response or error arrives;
     * volatile because it is written from Volley callback threads and read under the lock.
     */
    private volatile boolean isBusyProcessing;
    /**
     * Single background thread on which every FlushTask runs; clearTimers cancels it and sets it
     * to null, after which triggerFlushTimer schedules nothing.
     */
    private Timer mFlushTimer;
    private String mAppId;

    private R1NetworkManager() {
        mFlushTimer = new Timer("FirstTimer");
    }

    public static synchronized R1NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new R1NetworkManager();
        }
        return sInstance;
    }

    /**
     * A 400 response turns geofencing off in the SDK manager; every other status code is ignored
     * here.
     */
    private void checkError(int statusCode) {
        if (statusCode == BAD_REQUEST_CODE) {
            R1GeofenceSDKManager.getInstance().disableGeofencingInSdk();
        }
    }

    private void clearTimers() {
        if (mFlushTimer != null) {
            mFlushTimer.cancel();
            mFlushTimer = null;
        }
    }

    /**
     * Collects device, SDK and advertising details as string pairs for the device_info section of
     * the payload.
     */
    private Map<String, String> createDeviceParams(Context context) {

        final Map<String, String> params = new HashMap<>();
        params.put("mobile_network_code",
                R1DeviceInfo.getNetworkOperator(context));
        params.put("operating_system_version",
                R1DeviceInfo.getSDKVersionNumber());
        params.put("mac", R1DeviceInfo.getMacAddress(context));
        params.put("locale", R1DeviceInfo.getLocale());
        params.put("mobile_country_code",
                R1DeviceInfo.getNetworkCountryIso(context));
        params.put("operating_system", "Android");
        params.put("manufacturer", R1DeviceInfo.getManufacturer());
        params.put("package", R1DeviceInfo.getPackageName(context));
        params.put("density", R1DeviceInfo.getScreenDensity(context));
        params.put("live", String.valueOf(R1GeofenceSDKManager.getInstance().isSDKLive()));
        params.put("sdk_build_number", "SDK_BUILD_NUMBER_THIS_VERSION_NOT_FROM_BUILD_SERVER");
        params.put("hardware_device_model", R1DeviceInfo.getModel());
        params.put("r1_daid", R1GeofenceSDKManager.getInstance().getGUUID());
        params.put("bluetooth_status", String.valueOf(R1BeaconManager.getInstance().isBluetoothOn()));


        // device_name is added only when both the host package name and the configured app id
        // equal these exact literals.
        if (context != null && (context.getPackageName().equals("com.valdedex.r1geofencedemo")) &&
                (R1GeofenceSDKManager.getInstance().getAppId().equals("YOUR_APP_ID"))) {
            params.put("device_name", R1DeviceInfo.getUsersName());
        }

        // Only one identifier branch runs: the advertising id with its limit-tracking flag, or
        // device_id when the ad id check is false.
        if (R1DeviceInfo.isAdIdImplemented(context)) {
            params.put("adv_id", R1DeviceInfo.getAdvertisementInfo(context).getId());
            params.put("opt_out", String.valueOf(R1DeviceInfo.getAdvertisementInfo(context).isLimitAdTrackingEnabled()));

        } else {
            params.put("device_id", R1DeviceInfo.getDeviceId(context));
        }


        // If the version name lookup throws, app_version is simply left out of the map.
        try {
            params.put("app_version", R1DeviceInfo.getVersionName(context,
                    R1DeviceInfo.getPackageName(context)));
        } catch (PackageManager.NameNotFoundException e) {
            // there was a problem fetching the version name
            // do nothing for now
        }

        return params;
    }

    /**
     * Builds the request body with device_info, application_id and events; a JSONException is only
     * printed, so the object may be returned with fewer keys.
     */
    private JSONObject createPostObject(final Context context) {
        JSONObject postObject = new JSONObject();

        try {
            postObject.put("device_info", new JSONObject(createDeviceParams(context)));
            postObject.put("application_id", mAppId);
            postObject.put("events", R1EventManager.getInstance().createJSONArrayFromEventList());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return postObject;
    }

    private void emitEvent() {

        // Nothing is sent until initNetworkManager has set mContext, although the payload itself
        // is built from the SDK manager's application context.
        if (mContext != null) {

            JSONObject emitedJson = createPostObject(R1GeofenceSDKManager.getInstance().getApplicationContext());

            try {
                R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                        "Server", "Send Events", emitedJson.toString(1)
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, getUrl(), emitedJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // The event list is updated before the body is examined, so this
                            // happens for every successful response, even one without regions.
                            R1EventManager.getInstance().updateListAfterResponse();
                            // log info
                            R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                                    "Server", "200 Server Response", null
                            ));
                            JSONArray obj = response.optJSONArray("regions");
                            JSONObject policyObject = response.optJSONObject("policies");
                            // Geofences, policies and the location alarm are refreshed only when
                            // the body carries a regions array; a policies object on its own is
                            // not applied.
                            if (obj != null) {
                                try {
                                    // logging geofences
                                    R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                                            "Server", "Received Geofences" + obj.length(), response.toString(1)
                                    ));

                                    try {
                                        R1GeofenceManager.getInstance().updateGeofencesFromResponse(obj);

                                        R1GeofencePolicy.getInstance().createPolicyForGeofence(policyObject);
                                        scheduleLocateTask();
                                        isBusyProcessing = false;
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // logging policies
                                    R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                                            "Server", "Received Policies", R1GeofencePolicy.getInstance().toString() + ""
                                    ));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Clearing the flag before calling processRequest lets the next batch
                            // be scheduled at once if events are still waiting.
                            isBusyProcessing = false;
                            processRequest();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                            "Error", "Server Error", error.getMessage()
                    ));

                    // On failure the flag is cleared but no new flush is scheduled here; the next
                    // processRequest call, such as on reconnect, restarts sending.
                    isBusyProcessing = false;
                    // networkResponse is null when no HTTP response arrived, such as on a timeout
                    // or lost connection, so no status check is done then.
                    if (error.networkResponse != null) {
                        checkError(error.networkResponse.statusCode);
                    }

                }
            }
            );

            // 20000 ms first timeout, up to 3 retries, backoff multiplier 2: each retry adds twice
            // the current timeout, giving 60000, 180000 and 540000 ms.
            final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 3, 2f);

            jsObjRequest.setRetryPolicy(retryPolicy);
            // The tag groups these requests in the queue under one name so they can be found or
            // cancelled together.
            jsObjRequest.setTag(REQUEST_TAG);
            getQueue().add(jsObjRequest);

        }

    }

    /**
     * Returns the existing queue, or creates one from mContext when none exists yet.
     */
    private RequestQueue getQueue() {

        if (mRequestQueue != null) {

            return getInstance().mRequestQueue;
        } else {
            mRequestQueue = Volley.newRequestQueue(mContext);
            return mRequestQueue;
        }

    }

    public String getUrl() {

        return HOST_ROOT;
    }

    /**
     * Cancels the receiver's location alarm, then sets it again with mContext, so each successful
     * region update re-arms it.
     */
    private void scheduleLocateTask() {
        R1GeofenceSDKManager.getInstance().getGeofenceReceiver().cancelLocationAlarm();
        R1GeofenceSDKManager.getInstance().getGeofenceReceiver().setLocationAlarm(mContext);
    }

    /**
     * Stores the context, request queue and app id used by later flushes, and registers this
     * object for connectivity callbacks.
     */
    public void initNetworkManager(Context context, String appID) {

        mContext = context;
        mRequestQueue = Volley.newRequestQueue(mContext);
        mAppId = appID;
        R1Connectivity.getInstance().setContext(mContext, this);
        R1Connectivity.getInstance().startListening();

    }

    public boolean isNetworkConnected() {
        return R1Connectivity.getInstance().hasActiveNetwork();
    }

    @Override
    public void onNetworkChange(NetworkInfo networkInfo) {

        // A connected network triggers processRequest so events held while offline get flushed; a
        // disconnection is only logged.
        if (networkInfo.isConnected()) {
            // notify the developer log event listener
            R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                    "App Events", "Network Connected", networkInfo.toString()
            ));
            processRequest();
        } else {
            // notify the developer log event listener
            R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                    "App Events", "Network Disconnected", networkInfo.toString()
            ));
        }
    }

    public void processRequest() {

        // Returns early while the SDK manager reports geofencing disabled, so no flush is
        // scheduled then.
        if (!R1GeofenceSDKManager.getInstance().isGeofencingEnabled()) {
            return;
        }
        synchronized (networkBusy) {

            logger.info("Is busy processing " + isBusyProcessing + "Events" + R1EventManager.getInstance().hasEventToProcess());
            // Because check and set happen under networkBusy, concurrent callers schedule at most
            // one flush; a call while busy or with no events does nothing.
            if (!isBusyProcessing && R1EventManager.getInstance().hasEventToProcess()) {
                isBusyProcessing = true;
                triggerFlushTimer();
            }
        }
    }

    private void triggerFlushTimer() {

        FlushTask flushTask = new FlushTask();
        if (mFlushTimer != null) {
            // The delay is the current policy's flush time in milliseconds, so a policy received
            // in a response changes the gap before the next batch.
            mFlushTimer.schedule(flushTask, R1GeofencePolicy.getInstance().getFlushTime());
        }
    }

    /**
     * Stops connectivity callbacks and cancels the flush timer; a cancelled Timer cannot be
     * reused, so later flushes are not scheduled.
     */
    public void cleanup() {
        R1Connectivity.getInstance().stopListening();
        clearTimers();
    }

    /**
     * Runs once on the timer thread for each schedule call, sending the current batch through the
     * singleton.
     */
    private class FlushTask extends TimerTask {

        @Override
        public void run() {

            if (mContext != null) {

                R1GeofenceSDKManager.getInstance().getLogEventListener().onLogEventReceived(new R1LogEvent(
                        "Server", "Flush queue", null
                ));
                R1NetworkManager.getInstance().emitEvent();
            }
        }
    }

}
