/*
 * Stand-in for the iBeacon library the R1 geofence SDK ships (see BeaconManager): told when a
 * monitored region is entered or left.
 */
package com.valdedex.beacon;

public interface MonitorNotifier {

    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
