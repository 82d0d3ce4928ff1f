/*
 * Wraps the beacon library's BeaconManager as a single BeaconConsumer that turns beacon region
 * entries and exits into SDK events. initR1BeaconService must run first to set the context and the
 * library manager, and every other method does nothing or returns false while that manager is
 * null. After bindConsumer, the library calls onIBeaconServiceConnect, which starts monitoring the
 * beacon geofences held by R1GeofenceManager and installs a notifier. On each enter or exit the
 * notifier reads the last fused location if the location client is connected and queues an event.
 * It then asks R1NetworkManager to send, posts a local notification and informs the SDK listener.
 */
package com.valdedex.geofence_sdk.geofence;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.location.LocationServices;
import com.valdedex.beacon.BeaconConsumer;
import com.valdedex.beacon.BeaconManager;
import com.valdedex.beacon.MonitorNotifier;
import com.valdedex.beacon.Region;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.event.R1Event;
import com.valdedex.geofence_sdk.event.R1EventManager;
import com.valdedex.geofence_sdk.log.OutputLogger;
import com.valdedex.geofence_sdk.log.R1LogEvent;
import com.valdedex.geofence_sdk.network.R1NetworkManager;

import java.util.ArrayList;

public class R1BeaconManager implements BeaconConsumer {
    private static R1BeaconManager mInstance;
    private BeaconManager mIBeaconManager;
    private Context mContext;
    /**
     * Set when the library reports its service connected; volatile so readers on other threads see
     * the change made in onIBeaconServiceConnect.
     */
    private volatile boolean isBeaconServiceConnected;
    static OutputLogger logger = new OutputLogger(R1BeaconManager.class.getName());

    private R1BeaconManager() {
    }

    public static synchronized R1BeaconManager getInstance() {
        if (mInstance == null) {
            mInstance = new R1BeaconManager();
        }
        return mInstance;
    }

    /**
     * Returns false and binds nothing.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return false;
    }

    /**
     * Checks the library's monitored set first, so a region already being monitored is not started
     * twice; a RemoteException is only printed.
     */
    private void startMonitorRegion(Region region) {
        try {
            if (mIBeaconManager != null && !mIBeaconManager.getMonitoredRegions().contains(region))
                mIBeaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void bindConsumer() {
        if (mIBeaconManager != null)
            mIBeaconManager.bind(this);
    }

    /**
     * Stops monitoring every region before unbinding, while the manager is still bound.
     */
    public void cleanup() {
        removeAllDevicesFromMonitor();
        unbindCosumer();
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Keeps the first library manager obtained; later calls replace the context but not the
     * manager.
     */
    public void initR1BeaconService(Context context) {
        mContext = context;
        if (mIBeaconManager == null)
            mIBeaconManager = BeaconManager.getInstanceForApplication(mContext);
    }

    public boolean isBeaconServiceConnected() {
        return isBeaconServiceConnected;
    }

    public boolean isBluetoothOn() {
        return mIBeaconManager != null ? mIBeaconManager.checkAvailability() : false;
    }

    public boolean isBound() {
        return mIBeaconManager != null ? mIBeaconManager.isBound(this) : false;
    }

    public boolean isDeviceSupportingBeacon() {
        return mIBeaconManager != null ? mIBeaconManager.isDeviceSupported() : false;
    }

    /**
     * Starts each region at most once, guarded both by the region's own monitored flag and by the
     * library's set. The listener still receives the whole list, including regions that were
     * already monitored.
     */
    protected void monitorBeconList(ArrayList<R1Geofence> mBeaconList) {
        if (mBeaconList != null) {
            for (R1Geofence geofence : mBeaconList) {
                if (geofence.getRegion() != null && !geofence.getRegion().isMonitored()) {
                    logger.info("Beacon:" + "Since service connected. Adding regions to be monitored "
                            + geofence.getRegion().getUniqueId());
                    startMonitorRegion(geofence.getRegion());
                    geofence.getRegion().setMonitored(true);
                }
            }
            if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null)
                R1GeofenceSDKManager.getInstance().getR1GeofenceListener()
                        .onR1GeofencesAdded(mBeaconList);
        }
    }

    @Override
    public void onIBeaconServiceConnect() {
        isBeaconServiceConnected = true;
        logger.info("Beacon:" + "Bluetooth Service Connected");
        // Starts monitoring the beacon geofences that R1GeofenceManager holds at connect time.
        monitorBeconList(R1GeofenceManager.getInstance().getBeaconList());
        if (mIBeaconManager != null) {
            mIBeaconManager.setMonitorNotifier(new MonitorNotifier() {
                @Override
                public void didEnterRegion(Region region) {
                    logger.info("Beacon:" + "Enter beacon region " + region.getProximityUuid());
                    R1GeofenceSDKManager.getInstance().getLogEventListener()
                            .onLogEventReceived(new R1LogEvent("Transition", "Enter Fired:",
                            R1GeofenceManager.getInstance()
                                    .getR1Geofence(region.getUniqueId()).getName()));
                    Location location = null;
                    // The last fused location is read only while the client is connected;
                    // otherwise the event is queued with a null location and takes its position
                    // from the previous event.
                    boolean isConnected = R1LocationClient.getInstance().getLocationClient()
                            .isConnected();
                    if (isConnected) {
                        location = LocationServices.FusedLocationApi.getLastLocation(R1LocationClient
                                .getInstance().getLocationClient());
                    }
                    // Queues the entry with the region's unique id as region id, then asks the
                    // network manager to send the queue straight away.
                    R1EventManager.getInstance().addEventToList(R1Event.EVENT_ENTER,
                            region.getUniqueId(), location);
                    R1NetworkManager.getInstance().processRequest();
                    R1LocalNotification.getInstance().sendNotification(region.getUniqueId(),
                            R1Event.EVENT_ENTER,
                            R1GeofenceManager.getInstance().getR1Geofence(region.getUniqueId()).getName());
                    if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null)
                        R1GeofenceSDKManager.getInstance()
                                .getR1GeofenceListener()
                                .onR1GeofenceEntry(
                                        R1GeofenceManager.getInstance().getR1Geofence(
                                                region.getUniqueId()));

                }

                @Override
                public void didExitRegion(Region region) {
                    logger.info("Beacon:" + "Exit from beacon region " + region.getProximityUuid());
                    // The log step runs only when the id maps to a known geofence, and the
                    // notification below has the same guard; the event is queued and the send
                    // requested either way.
                    if (region.getUniqueId() != null
                            && R1GeofenceManager.getInstance().getR1Geofence(region.getUniqueId()) != null) {
                        R1GeofenceSDKManager.getInstance().getLogEventListener()
                                .onLogEventReceived(new R1LogEvent("Transition", "Exit Fired:",
                                R1GeofenceManager.getInstance()
                                        .getR1Geofence(region.getUniqueId()).getName()));
                    }
                    Location location = null;
                    boolean isConnected = R1LocationClient.getInstance().getLocationClient()
                            .isConnected();
                    if (isConnected) {
                        location = LocationServices.FusedLocationApi.getLastLocation(R1LocationClient
                                .getInstance().getLocationClient());
                    }
                    R1EventManager.getInstance().addEventToList(R1Event.EVENT_EXIT,
                            region.getUniqueId(), location);
                    R1NetworkManager.getInstance().processRequest();
                    R1Geofence exitGeofence = R1GeofenceManager.getInstance()
                            .getR1Geofence(region.getUniqueId());
                    if (exitGeofence != null)
                        R1LocalNotification.getInstance().sendNotification(region.getUniqueId(),
                                R1Event.EVENT_EXIT,
                                exitGeofence.getName());
                    // The listener receives null here when the id maps to no geofence.
                    if (R1GeofenceSDKManager.getInstance().getR1GeofenceListener() != null)
                        R1GeofenceSDKManager.getInstance()
                                .getR1GeofenceListener()
                                .onR1GeofenceExit(
                                        R1GeofenceManager.getInstance().getR1Geofence(
                                                region.getUniqueId()));

                }

                @Override
                public void didDetermineStateForRegion(int state, Region region) {

                }
            });
        }
    }

    void removeAllDevicesFromMonitor() {
        if (mIBeaconManager != null) {
            try {
                mIBeaconManager.removeAllMonitoredRegions();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the library to background scanning only when the Bluetooth availability check is
     * true; otherwise the mode is left unchanged.
     */
    public void scanInBackgroundMode() {
        if (mIBeaconManager != null && mIBeaconManager.checkAvailability())
            mIBeaconManager.setBackgroundMode(mInstance, true);
    }

    /**
     * Same availability check as background mode, but turns background scanning off.
     */
    public void scanInForegroundMode() {
        if (mIBeaconManager != null && mIBeaconManager.checkAvailability())
            mIBeaconManager.setBackgroundMode(mInstance, false);
    }

    /**
     * Stops both monitoring and ranging for the region; a RemoteException is printed and
     * swallowed.
     */
    void stopMonitorRegion(Region region) {
        try {
            if (mIBeaconManager != null) {
                mIBeaconManager.stopMonitoringBeaconsInRegion(region);
                mIBeaconManager.stopRangingBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only while bound, so a second cleanup call does not unbind again.
     */
    public void unbindCosumer() {
        if (mIBeaconManager != null && mIBeaconManager.isBound(this))
            mIBeaconManager.unBind(this);
    }

    @Override
    public void unbindService(ServiceConnection connection) {

    }
}
