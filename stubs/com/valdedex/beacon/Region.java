/*
 * Stand-in for the iBeacon library the R1 geofence SDK ships (see BeaconManager): the beacons of
 * a proximity UUID, and of a major and minor when they are given.
 */
package com.valdedex.beacon;

public class Region {

    private final String mUniqueId;
    private final String mProximityUuid;
    private final Integer mMajor;
    private final Integer mMinor;
    private boolean mMonitored;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        mUniqueId = uniqueId;
        mProximityUuid = proximityUuid;
        mMajor = major;
        mMinor = minor;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public String getProximityUuid() {
        return mProximityUuid;
    }

    public Integer getMajor() {
        return mMajor;
    }

    public Integer getMinor() {
        return mMinor;
    }

    public boolean isMonitored() {
        return mMonitored;
    }

    public void setMonitored(boolean monitored) {
        mMonitored = monitored;
    }

    boolean matches(String uuid, int major, int minor) {
        return (mProximityUuid == null || mProximityUuid.equalsIgnoreCase(uuid))
                && (mMajor == null || mMajor == major) && (mMinor == null || mMinor == minor);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Region && mUniqueId.equals(((Region) other).mUniqueId);
    }

    @Override
    public int hashCode() {
        return mUniqueId.hashCode();
    }
}
