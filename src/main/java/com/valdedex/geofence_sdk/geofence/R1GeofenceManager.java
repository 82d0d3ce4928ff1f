/*
 * Keeps an in-memory map of geofences keyed by id, mirrors each one into SharedPreferences under
 * per-field keys, and reconciles both against server responses. initGeofenceManager must run
 * first: it builds the requester and remover, fetches the preferences and reloads cached
 * geofences, and the store methods read mR1Prefs without a null check. updateGeofencesFromResponse
 * marks every known geofence dirty and clears the mark for ids still present. It adds new ones to
 * the map, store and requester, then sweeps the dirty ones out and hands their ids to the remover.
 * Beacon-type entries skip the requester and go to R1BeaconManager through
 * updateBeaconRegistration, and the id list is saved as a delimited string so a later start can
 * rebuild the map.
 */
package com.valdedex.geofence_sdk.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.valdedex.geofence_sdk.R1LocalCache;
import com.valdedex.geofence_sdk.log.OutputLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class R1GeofenceManager
 * Represents a controller for managing the geofence map.
 */
public class R1GeofenceManager {
    public OutputLogger logger = new OutputLogger(this.getClass().getName());

    /**
     * Created lazily in getInstance; the class-level lock there stops concurrent first calls from
     * building two instances.
     */
    private static R1GeofenceManager sInstance;
    /**
     * A concurrent map lets the sweep in updateGeofences remove entries while iterating; each
     * value's dirty flag is the mark used by the reconcile pass.
     */
    private ConcurrentHashMap<String, R1Geofence> mR1GeofenceMap; // where string is id
    private R1GeofenceRequester mR1GeofenceRequester;
    private R1GeofenceRemover mR1GeofenceRemover;
    /**
     * Preference key for all persisted ids joined by DELIMITER, read back by
     * updateGeofencesFromLocalCache.
     */
    private static final String GEOFENCE_IDs = "id" ;
    /**
     * An id that contains this separator would be split into two ids on reload.
     */
    private final String DELIMITER = ":" ;

    /**
     * Assigned only by initGeofenceManager and null until then.
     */
    private SharedPreferences mR1Prefs;

    private R1GeofenceManager() {
        mR1GeofenceMap = new ConcurrentHashMap<String, R1Geofence>();
    }

    /**
     * Initializes the static instance of the class
     *
     * @return R1GeofenceManager
     */
    public static synchronized R1GeofenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new R1GeofenceManager();
        }
        return sInstance;
    }

    /**
     * Initializes necessary managers helper classes
     *
     * @param context Specifies the application's current context
     * @see com.valdedex.geofence_sdk.R1LocalCache
     * @see com.valdedex.geofence_sdk.geofence.R1GeofenceRequester
     * @see com.valdedex.geofence_sdk.geofence.R1GeofenceRemover
     */
    public void initGeofenceManager(Context context) {

        if (logger != null)
            logger.info("Initializing Geofence Manager");
        mR1GeofenceRequester = new R1GeofenceRequester(context);
        mR1GeofenceRemover = new R1GeofenceRemover(context);
        // Preferences must be assigned before the cache reload below, which reads them directly.
        mR1Prefs = R1LocalCache.getInstance().getSharedPrefInstance();
        updateGeofencesFromLocalCache();
    }

    /**
     * Updates beacon monitoring
     *
     * @param shouldBind {@code true} Check if ready and registered for beacon monitoring
     * @param addItems Specifies the list of beacons
     * @see com.valdedex.geofence_sdk.geofence.R1BeaconManager
     */
    protected void updateBeaconRegistration( boolean shouldBind, ArrayList<R1Geofence> addItems){
        // Three outcomes: bind when not yet bound (addItems is not passed in that case), monitor
        // only the newly added beacons when already bound, or unbind when shouldBind is false.
        if (shouldBind) {
            if(!R1BeaconManager.getInstance().isBound()) {
                logger.info("Beacon: Binding consumer");
                R1BeaconManager.getInstance().bindConsumer();
            }
            else {
                logger.info("Beacon: Already bound - Monitoring list of new added beacon");
                R1BeaconManager.getInstance().monitorBeconList(addItems);
            }
        }
        else {
            logger.info("Beacon: Beacon not detected");
            R1BeaconManager.getInstance().unbindCosumer();
        }
    }

    /**
     * Cleanup removes all geofence from the store, clears the map and grequester of all geofences.
     * @see com.valdedex.geofence_sdk.geofence.R1GeofenceRequester
     */
    public void cleanup(){
        // The requester is null if initGeofenceManager never ran, hence the check below.
        clearAllGeofenceFromStore();
        clearR1GeofenceMap();
        if (mR1GeofenceRequester != null)
            mR1GeofenceRequester.clearGeofenceFromList();
    }

    /**
     * Clears all geofence data from the local store
     */
    void clearAllGeofenceFromStore() {
        if(mR1Prefs != null) {
            SharedPreferences.Editor editor = mR1Prefs.edit();
            // clear() removes every key in this preferences instance, including the id list, not
            // only geofence fields.
            editor.clear();
            editor.commit();
        }


    }
    /**
     *  Adds geofence to the local store
     *  @param id   Specifies geofence id
     *  @param geofence    Specifies geofence data to be put in store
     **/
    void addGeofenceToStore(String id, R1Geofence geofence) {
        SharedPreferences.Editor editor = mR1Prefs.edit();
        // Coordinates are narrowed from double to float, so a reload gives them back with float
        // precision, about seven significant digits.
        editor.putFloat(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_LATITUDE" ), (float) geofence.getLatitude());
        editor.putFloat(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_LONGITUDE" ), (float)geofence.getLongitude());
        editor.putFloat(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_RADIUS"), geofence.getRadius());
        editor.putInt(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_TRANSITION_TYPE"), geofence.getTransitionType());
        editor.putString(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_TYPE"), geofence.getType());
        editor.putString(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_NAME"), geofence.getName());
        // Beacon region keys are written only when a region exists; otherwise getGeofenceFromStore
        // falls back to its defaults for UUID, minor and major.
        if (geofence.getRegion() != null ) {
            editor.putString(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_UUID"), geofence.getRegion().getProximityUuid());
            editor.putInt(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_MINOR_VALUE"), geofence.getRegion().getMinor());
            editor.putInt(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_MAJOR_VALUE"), geofence.getRegion().getMajor());
        }
        editor.commit();
    }
    /**
     *  Removes geofence from the local store
     *  @param id   Specifies geofence id
     *  @param geofence    Specifies geofence data to be removed from store
     **/
    protected void removeGeofenceFromStore(String id, R1Geofence geofence) {
        // The geofence is passed so the method knows whether region keys were written; the sweep
        // passes the object it has just taken out of the map.
        SharedPreferences.Editor editor = mR1Prefs.edit();
        editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_LATITUDE" ));
        editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_LONGITUDE"));
        editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_RADIUS"));
        editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_TRANSITION_TYPE"));
        editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_TYPE"));
        if (geofence.getRegion() != null ) {
            editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_UUID"));
            editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_MINOR_VALUE"));
            editor.remove(getGeofenceFieldKey(id, "com.valdedex.geofence_sdk.KEY_MAJOR_VALUE"));
        }
        editor.commit();
    }
    /**
     *  Retrieves single geofence from the local store
     *
     *  @param geofenceId   Specifies geofence id
         **/
    protected R1Geofence getGeofenceFromStore(String geofenceId) {
        // -999 marks a missing key; -999.0F widens to exactly -999.0 as a double, so the
        // comparisons below still match after the float is held in a double.
        double latitude = mR1Prefs.getFloat(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_LATITUDE")
                , -999.0F);
        double longitude = mR1Prefs.getFloat(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_LONGITUDE")
                , -999.0F);
        float radius = mR1Prefs.getFloat(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_RADIUS"),
                -999.0F);
        int transitionType = mR1Prefs.getInt(
                getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_TRANSITION_TYPE"), -999);
        String type = mR1Prefs.getString(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_TYPE"), "");
        String UUID = mR1Prefs.getString(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_UUID"), "");
        int minorValue = mR1Prefs.getInt(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_MINOR_VALUE"), 0);
        int majorValue = mR1Prefs.getInt(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_MAJOR_VALUE"), 0);
        String name = mR1Prefs.getString(getGeofenceFieldKey(geofenceId, "com.valdedex.geofence_sdk.KEY_NAME"), "");

        // Only the four location fields decide validity: if any reads -999, as all do for an id
        // never stored, null is returned, while missing type, name or region keys still yield a
        // geofence.
        if (latitude != -999.0
                        && longitude != -999.0
                        && radius != -999.0F
                        && transitionType != -999) {
                    // Return a true R1Geofence object
                    return new R1Geofence(geofenceId, latitude, longitude, radius, type, UUID, String.valueOf(minorValue), String.valueOf(majorValue), name);
                } else {
                    // Otherwise, return null.
                    return null;
                }
    }

    /**
     * gets single geofence from local map
     * @param id geofence id
     */
    public R1Geofence getR1Geofence(String id) {
        return mR1GeofenceMap.get(id);
    }

    /**
     * gets geofence list data from local map
     */
    public ArrayList<R1Geofence> getR1GeofenceListFromMap() {
        // Returns a new list copied from the values, so callers can change it without touching the
        // map; its order follows map iteration and is not defined.
        ArrayList<R1Geofence> r1GeofenceArrayList = new ArrayList<R1Geofence>();
        r1GeofenceArrayList.addAll(mR1GeofenceMap.values());
        return r1GeofenceArrayList;
    }

    /**
     * gets beacon list data from local map
     */
    protected ArrayList<R1Geofence> getBeaconList() {

        Iterator<R1Geofence> geofenceIterator =  getR1GeofenceListFromMap().iterator();
        ArrayList<R1Geofence> r1BeaconArray = new ArrayList<R1Geofence>();
        while (geofenceIterator.hasNext()){
            R1Geofence geofence = geofenceIterator.next();
            // The type match is exact and case-sensitive.
            if (geofence.getType().equals("Beacon")) {
                r1BeaconArray.add(geofence);
            }
        }

        return r1BeaconArray;
    }

    /**
     * updates geofence list map, eventually listener to update entire list
     * @param responseArray JSONArray of geofence data
     */
    public void updateGeofencesFromResponse (JSONArray responseArray) throws JSONException, RemoteException{
        boolean shouldBind = false;
        ArrayList<R1Geofence> addItems = new ArrayList<R1Geofence>();

        // An empty array means the server has no geofences, so everything is dropped instead of
        // reconciled.
        if (responseArray.length() > 0) {
            // Mark phase: every known geofence starts dirty, and only ids found in the response
            // are cleared below.
            makeGeofenceListDirty();
            // Emptying the requester's pending list means addGeofences at the end registers only
            // the geofences new in this response.
            mR1GeofenceRequester.clearGeofenceFromList();
            logger.info("Geofence map has " + mR1GeofenceMap.size());

            for (int i = 0; i < responseArray.length(); i++) {
                String id = responseArray.getJSONObject(i).optString("id");
                // shouldBind becomes true for any beacon in the response, new or already known, so
                // an existing beacon keeps the consumer bound.
                if(responseArray.getJSONObject(i).optString("type").equals("Beacon")) {
                    shouldBind = true;
                }
                // A repeated id later in the same array also lands here, so a duplicate is added
                // only once.
                if (mR1GeofenceMap.containsKey(id)) {
                    mR1GeofenceMap.get(id).setDirty(false);
                }
                else {
                    R1Geofence r1Geofence = createR1GeofenceFromArr(responseArray.getJSONObject(i));
                    mR1GeofenceMap.put(r1Geofence.getId(), r1Geofence);
                    addGeofenceToStore(r1Geofence.getId(), r1Geofence);
                    logger.info("New Geofence  going to be added " + r1Geofence.getName());
                    if (!r1Geofence.getType().equals("Beacon")) {
                        // Only non-beacon geofences go to location services; beacons are collected
                        // for R1BeaconManager instead.
                        mR1GeofenceRequester.addGeofenceToList(r1Geofence.toGeofence());
                    }
                    else {
                        addItems.add(r1Geofence);
                    }
                }
            }
            // Sweep example: with A and B in the map and a response of B and C, A stays dirty and
            // is removed from map and store, [A] goes to the remover, and addGeofences registers
            // only C.
            mR1GeofenceRemover.removeGeofencesById(updateGeofences());
            mR1GeofenceRequester.addGeofences();

        }
        else {
            logger.info("Clearing all Geofences");
            // The map is cleared before the intent removal, so its success callback reports the
            // cleared map; that callback also clears the whole store.
            mR1GeofenceMap.clear();
            mR1GeofenceRemover.removeGeofencesByIntent(mR1GeofenceRequester.getRequestPendingIntent());
            mR1GeofenceRequester.clearGeofenceFromList();
            R1BeaconManager.getInstance().removeAllDevicesFromMonitor();
        }
        // Runs in both branches so the persisted id list matches the map's keys at this point.
        addGeofenceIdsToStore();
        // With no beacon in the response shouldBind stays false and the beacon consumer is
        // unbound.
        updateBeaconRegistration(shouldBind, addItems);
    }

    /**
     * mark geofences dirty from old request
     *
     */
    private void makeGeofenceListDirty() {
        for (Map.Entry<String, R1Geofence> entry : mR1GeofenceMap.entrySet()) {
            entry.getValue().setDirty(true);
        }
    }


    /**
     * removes dirty geofences from the map and the local store
     * @return ids of the removed geofences
     */
    ArrayList<String> updateGeofences() {
        ArrayList<String> removedList = new ArrayList<String>();
        // Removing during iteration is allowed because ConcurrentHashMap iterators are weakly
        // consistent and never throw ConcurrentModificationException.
        for (Map.Entry<String, R1Geofence> entry : mR1GeofenceMap.entrySet()) {
            if(entry.getValue().isDirty()) {
                removedList.add(entry.getValue().getId());
                mR1GeofenceMap.remove(entry.getValue().getId());
                // The entry's value is still held after removal from the map, so its region
                // decides which store keys are deleted.
                removeGeofenceFromStore(entry.getValue().getId(), entry.getValue());
            }
        }

        return removedList;
    }

    /**
     * updates geofence data from local cache and registered geofence
     *
     */
    public void updateGeofencesFromLocalCache() {
        // Null only when no id list has ever been written.
        String ids = mR1Prefs.getString(GEOFENCE_IDs, null);
        if (ids != null) {
            // Example: "7:9:" splits into ["7", "9"] because String.split drops trailing empty
            // strings.
            String[] strIDs = ids.split(DELIMITER);
            ArrayList<R1Geofence> addItems = new ArrayList<R1Geofence>();

            for (String id : strIDs) {
                R1Geofence geofence = getGeofenceFromStore(id);
                // Ids whose location fields are missing come back null and are skipped.
                if (geofence != null) {
                    mR1GeofenceMap.put(geofence.getId(), geofence);
                    if (geofence.getType().equals("Beacon")) {
                        addItems.add(geofence);
                    }
                }
                // This call sits inside the loop, so after the first beacon is found it runs again
                // for each later id with the list gathered so far.
                if (addItems.size() > 0) {
                    updateBeaconRegistration(true, addItems);
                }
            }

            logger.info("Beacon List from local cache " + addItems.size());
            logger.info("Geofence Map size after local cache update "+ mR1GeofenceMap.size());

        } else {
            logger.info("No geofences found in cache");
        }

    }

    /**
     * creates r1geofence from json data
     * @param jsonObject JSON Object containing geofence data
     */
    protected R1Geofence createR1GeofenceFromArr(JSONObject jsonObject) {
        String id = jsonObject.optString("id");
        String type = jsonObject.optString("type");
        // A missing or non-numeric lat, lng or radius makes the parse throw NumberFormatException,
        // which is not caught here.
        double latitude = Double.parseDouble(jsonObject.optString("lat"));
        double longitude = Double.parseDouble(jsonObject.optString("lng"));
        float radius = Float.parseFloat(jsonObject.optString("radius"));
        String uuid = jsonObject.optString("uuid");
        String minorValue = jsonObject.optString("minor_value");
        String majorValue = jsonObject.optString("major_value");
        // meta_data must be a JSON object; optJSONObject returns null otherwise and this line
        // throws NullPointerException.
        String name = jsonObject.optJSONObject("meta_data").optString("name");

        return new R1Geofence(id, latitude, longitude, radius, type, uuid, minorValue, majorValue, name);
    }

    /**
     * formats key field used to put data in geofence local store
     * @param id id of geofence to be persisted
     * @param field expected geofence fields
     */
    private String getGeofenceFieldKey(String id, String field) {
        // Example: id "42" with the radius field gives
        // "com.valdedex.geofence_sdk.KEY42_com.valdedex.geofence_sdk.KEY_RADIUS".
        return "com.valdedex.geofence_sdk.KEY" + id + "_" + field;
    }

    /**
     * adds all geofence ids persisted to local cache
     */
    private void addGeofenceIdsToStore() {
        SharedPreferences.Editor editor = mR1Prefs.edit();
        StringBuffer strBuff = new StringBuffer();
        Iterator<String> iterator = mR1GeofenceMap.keySet().iterator();

        while(iterator.hasNext()) {
            // Every id is followed by the delimiter, so ids 7 and 9 give "7:9:" in map iteration
            // order; split drops the trailing delimiter on reload.
            strBuff.append(iterator.next()).append(DELIMITER);
        }
        editor.putString(GEOFENCE_IDs, strBuff.toString());
        editor.commit();

    }

    /**
     * clears geofence map
     */
    void clearR1GeofenceMap() {
        if (mR1GeofenceMap != null)
            mR1GeofenceMap.clear();
    }
}
