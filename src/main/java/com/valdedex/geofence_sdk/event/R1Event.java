/*
 * Holds one location or region-transition event as a serializable value: position as doubles,
 * altitude, course, speed and timestamp as strings, plus an event type and an optional region id.
 * R1EventManager clones the latest event as a template for the next one, so any field a new event
 * does not set keeps the previous event's value. The inRequestQueue flag ties an event to the
 * batch built by R1EventManager.createJSONArrayFromEventList, and updateListAfterResponse removes
 * flagged events from the queue.
 */
package com.valdedex.geofence_sdk.event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class R1Event implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These are the values stored in mType through setType; callers of
     * R1EventManager.addEventToList pass one of them in as the event type.
     */
    public static final String EVENT_LOCATE = "Locate";
    public static final String EVENT_ENTER = "Enter";
    public static final String EVENT_EXIT = "Exit";
    private double mLatitude, mLongitude;
    /**
     * Altitude, course and speed are kept as text; R1EventManager fills them with String.valueOf
     * of the Location's numeric getters.
     */
    private String mAltitude, mCourse;
    private String mSpeed;
    private String mTimeStamp;
    private String mType;
    private String mRegionId;
    // This flag is used to determine which all messages need to be deleted from
    // the list after sending the post request
    private boolean inRequestQueue;

    public R1Event() {

    }

    /**
     * Builds a field-by-field copy through the setters; type and inRequestQueue are not copied, so
     * a clone starts with type null and the flag false until the caller sets them.
     */
    public R1Event clone() {
        R1Event mLocation = new R1Event();

        mLocation.setAltitude(mAltitude);
        mLocation.setCourse(mCourse);
        mLocation.setLatitude(mLatitude);
        mLocation.setRegionId(mRegionId);
        mLocation.setSpeed(mSpeed);
        mLocation.setTimeStamp(mTimeStamp);
        mLocation.setLongitude(mLongitude);
        return mLocation;
    }

    public String getAltitude() {
        return mAltitude;
    }

    public String getCourse() {
        return mCourse;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getRegionId() {
        return mRegionId;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getType() {
        return mType;
    }

    public boolean isInRequestQueue() {
        return inRequestQueue;
    }

    public void setAltitude(String altitude) {
        mAltitude = altitude;
    }

    public void setCourse(String mCourse) {
        this.mCourse = mCourse;
    }

    public void setInRequestQueue(boolean inRequestQueue) {
        this.inRequestQueue = inRequestQueue;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setRegionId(String mRegionId) {
        this.mRegionId = mRegionId;
    }

    public void setSpeed(String speed) {
        this.mSpeed = speed;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    public void setType(String type) {
        this.mType = type;
    }

    // Serialization
    private void readObject(ObjectInputStream aInputStream) throws IOException,
            ClassNotFoundException {
        // always perform the default de-serialization first
        aInputStream.defaultReadObject();
    }

    public final void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        // perform the default serialization for all non-transient, non-static
        // fields
        aOutputStream.defaultWriteObject();
    }
}
