/*
 * Holds a process-wide queue of geofence events and turns its head into JSON batches for upload.
 * The addEventToList overloads build an event from a clone of the current event, set the type,
 * position and time, and pass it to addR1Event, which appends it and makes it the new current
 * event. createJSONArrayFromEventList serializes up to the batch size and flags those events, and
 * updateListAfterResponse then drops every flagged event. Access to the list is guarded by locking
 * on the list itself.
 */
package com.valdedex.geofence_sdk.event;

import android.location.Location;

import com.valdedex.geofence_sdk.R1Utils;
import com.valdedex.geofence_sdk.geofence.R1GeofencePolicy;
import com.valdedex.geofence_sdk.log.OutputLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1EventManager {
    public OutputLogger logger = new OutputLogger(this.getClass().getName());
    private static R1EventManager sInstance;
    /**
     * Oldest event first; every method here except clearR1LocationList and the size check in
     * removeR1Event locks on this list.
     */
    private ArrayList<R1Event> mR1EventList;
    /**
     * Volatile so readers of getR1CurrentEvent see the latest event added on another thread
     * without taking the list lock.
     */
    private volatile R1Event mR1CurrentEvent;

    private R1EventManager() {
        mR1EventList = new ArrayList<R1Event>();
        mR1CurrentEvent = new R1Event();
    }

    /**
     * Created lazily under the class lock, so callers on different threads share one instance.
     */
    public static synchronized R1EventManager getInstance() {
        if (sInstance == null) {
            sInstance = new R1EventManager();
        }
        return sInstance;
    }

    public void addEventToList(String eventType, Location location) {
        if (eventType != null) {
            // Fields that this overload does not set, such as region id, or speed when location is
            // null, keep whatever the clone holds.
            R1Event event = mR1CurrentEvent.clone();
            event.setType(eventType);
            if (location != null) {
                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setSpeed(String.valueOf(location.getSpeed()));
                event.setTimeStamp(R1Utils.getFormattedTime());
                event.setCourse(String.valueOf(location.getBearing()));
                event.setAltitude(String.valueOf(location.getAltitude()));
            }
            // Set outside the location branch so an event queued without a location still carries
            // a time.
            event.setTimeStamp(R1Utils.getFormattedTime());
            addR1Event(event);
        } else
            logger.error("Event not added to the list");
    }

    public void addEventToList(String eventType, Double latitude, Double longitude) {
        // Unlike the other overloads, a missing coordinate rejects the whole event.
        if (eventType != null && latitude != null && longitude != null) {
            R1Event event = mR1CurrentEvent.clone();
            event.setType(eventType);
            event.setLatitude(latitude);
            event.setLongitude(longitude);
            event.setTimeStamp(R1Utils.getFormattedTime());
            addR1Event(event);
        } else
            logger.error("Event not added to the list");
    }

    public void addEventToList(String eventType, String regionId, Location location) {
        if (eventType != null && regionId != null) {
            R1Event event = mR1CurrentEvent.clone();
            event.setType(eventType);
            event.setRegionId(regionId);
            if (location != null) {
                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setSpeed(String.valueOf(location.getSpeed()));
                event.setTimeStamp(R1Utils.getFormattedTime());
                event.setCourse(String.valueOf(location.getBearing()));
                event.setAltitude(String.valueOf(location.getAltitude()));
            }
            event.setTimeStamp(R1Utils.getFormattedTime());
            addR1Event(event);
        } else
            logger.error("Event not added to the list");
    }

    public void addR1Event(R1Event mR1EventToAdd) {
        synchronized (mR1EventList) {
            // The check runs before the add, so the list can reach max plus one: with max 100, a
            // size of 100 skips removal and the add makes 101. At 101 the oldest is dropped and
            // the size stays at 101.
            if (mR1EventList.size() > R1GeofencePolicy.getInstance().getMaxQueueSize()) {
                logger.debug("R1 Location queue is full. Deleting the first location object");
                mR1EventList.remove(0);
            }
            // Update the current location event
            mR1CurrentEvent = mR1EventToAdd;
            // The current event is swapped inside the lock, so it always matches the list's tail
            // at the moment of adding.
            mR1EventList.add(mR1EventToAdd);
        }
    }

    void clearR1LocationList() {
        mR1EventList.clear();
    }

    public JSONArray createJSONArrayFromEventList() {
        JSONArray jsonArray = new JSONArray();
        synchronized (mR1EventList) {
            // With 7 events queued and a batch size of 5, the first 5 are flagged and sent, and
            // the other 2 wait for a later batch.
            int size = Math.min(mR1EventList.size(), R1GeofencePolicy.getInstance()
                    .getMaxBatchSize());
            for (int i = 0; i < size; i++) {
                // Flagged before serialization, so updateListAfterResponse removes the event even
                // if a put below fails.
                mR1EventList.get(i).setInRequestQueue(true);
                JSONObject json = new JSONObject();
                try {
                    json.put("course", mR1EventList.get(i).getCourse());
                    json.put("type", mR1EventList.get(i).getType());
                    json.put("happened_at", mR1EventList.get(i).getTimeStamp());
                    json.put("altitude", mR1EventList.get(i).getAltitude());
                    json.put("speed", mR1EventList.get(i).getSpeed());
                    json.put("lat", mR1EventList.get(i).getLatitude());
                    json.put("lng", mR1EventList.get(i).getLongitude());
                    json.put("region_id", mR1EventList.get(i).getRegionId());
                } catch (JSONException e) {
                    // A failing put leaves the object with the fields set before it, and it is
                    // still appended.
                    e.printStackTrace();
                }
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }

    public R1Event getR1CurrentEvent() {
        return mR1CurrentEvent;
    }

    /**
     * True whenever anything is queued, including events already flagged for a request.
     */
    public boolean hasEventToProcess() {
        synchronized (mR1EventList) {
            if (mR1EventList.isEmpty())
                return false;
            else
                return true;
        }
    }

    public void removeR1Event(R1Event mR1EventToDelete) {
        if (mR1EventList.size() == 0) {
            logger.debug("Location queue size is 0. Nothing to remove");
            return;
        } else {
            synchronized (mR1EventList) {
                // ArrayList.remove(Object) drops only the first element equal to the argument.
                mR1EventList.remove(mR1EventToDelete);
            }
        }
    }

    public void updateListAfterResponse() {
        synchronized (mR1EventList) {
            Iterator<R1Event> mIterator = mR1EventList.iterator();
            while (mIterator.hasNext()) {
                R1Event event = mIterator.next();
                // Events added after the batch was built are unflagged and stay queued for the
                // next batch.
                if (event != null && event.isInRequestQueue()) {
                    mIterator.remove();
                }
            }
        }
    }
}
