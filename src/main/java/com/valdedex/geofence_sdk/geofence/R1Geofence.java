/*
 * Describes one geofence from the SDK's list: either a circular area that can be turned into a
 * Google Play services Geofence or, for the beacon type, a beacon library Region. Identity is the
 * id alone, since equals and hashCode ignore every other field, so hash-based collections treat
 * two geofences with the same id as one. The dirty flag is only stored, read and copied by clone
 * here.
 */
package com.valdedex.geofence_sdk.geofence;

import com.google.android.gms.location.Geofence;
import com.valdedex.beacon.Region;

public class R1Geofence {
    private String mId;

    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private int mTransitionType;

    private Geofence mGeofence;

    private Region mRegion;

    private String mType;
    private String mName;

    public static final String GEOFENCE_TYPE_BEACON = "Beacon";

    private boolean dirty;

    /**
     * Transitions are always enter plus exit. type must be non-null, and for the beacon type major
     * and minor must parse as integers or Integer.parseInt throws NumberFormatException. Geofences
     * of any other type leave mRegion null.
     */
    public R1Geofence(String id, double latt, double longt, float radius, String type,
            String uuid, String minor, String major, String regionName) {
        this.mId = id;
        this.mLatitude = latt;
        this.mLongitude = longt;
        this.mRadius = radius;
        this.mTransitionType = com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
                | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;
        this.mType = type;
        this.mName = regionName;
        if (type.equals(GEOFENCE_TYPE_BEACON)) {
            mRegion = new Region(mId, uuid, Integer.parseInt(major),
                    Integer.parseInt(minor));
        }
    }

    public R1Geofence() {
    }

    /**
     * Shallow copy: the clone shares the same Region object, so a change to its monitored flag
     * shows in both. The built Geofence is not copied and stays null until toGeofence runs.
     */
    public R1Geofence clone() {
        R1Geofence copy = new R1Geofence();
        copy.mId = this.mId;
        copy.mLatitude = this.mLatitude;
        copy.mLongitude = this.mLongitude;
        copy.mName = this.mName;
        copy.mRadius = this.mRadius;
        copy.mRegion = this.mRegion;
        copy.mTransitionType = this.mTransitionType;
        copy.mType = this.mType;
        copy.dirty = this.dirty;
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        R1Geofence other = (R1Geofence) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }

    public Geofence getGeofence() {
        return mGeofence;
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getName() {
        return mName;
    }

    public float getRadius() {
        return mRadius;
    }

    public Region getRegion() {
        return mRegion;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Builds a never-expiring circular geofence keyed by the id and caches it for getGeofence,
     * which returns null until this is first called.
     */
    public Geofence toGeofence() {
        mGeofence = new Geofence.Builder()
                .setRequestId(getId())
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(getLatitude(), getLongitude(), getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        return mGeofence;
    }
}
