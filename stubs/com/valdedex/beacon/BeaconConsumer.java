/*
 * Stand-in for the iBeacon library the R1 geofence SDK ships (see BeaconManager): what binds to
 * the beacon service.
 */
package com.valdedex.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {

    void onIBeaconServiceConnect();

    Context getApplicationContext();

    boolean bindService(Intent intent, ServiceConnection connection, int flags);

    void unbindService(ServiceConnection connection);
}
