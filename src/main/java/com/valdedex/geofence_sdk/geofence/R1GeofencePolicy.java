package com.valdedex.geofence_sdk.geofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class R1GeofencePolicy
 *
 * Utility for applying and retrieving policy for geofences
 */
public class R1GeofencePolicy {

    private static R1GeofencePolicy sInstance;
    /**
     * Milliseconds. The default is 15 minutes, 900000 ms.
     */
    private volatile int mPollFreq = 1000 * 60 * 15;
    private volatile int mFlushTime;
    private volatile int mMaxQueueSize = 100000;
    private volatile int mMaxBatchSize = 1000;
    private boolean pollFrequencyUpdated;

    /**
     * Initializes the static instance of the class
     *
     * @return R1GeofencePolicy
     */
    public static synchronized R1GeofencePolicy getInstance(){
        if (sInstance == null){
            sInstance = new R1GeofencePolicy();
        }
        return sInstance;
    }

    /**
     * Applies the policy values from the given JSON object
     *
     * @param policyJSONObject
     * @throws org.json.JSONException
     */
    public void createPolicyForGeofence(JSONObject policyJSONObject) throws JSONException{
        // Frequencies arrive in seconds and are stored in milliseconds, e.g. "900" becomes 900000.
        // Matching the current value leaves the flag false. Values above 2147483 seconds overflow
        // int. A missing key throws JSONException, and fields assigned before the failure keep
        // their new values.
        if (this.mPollFreq != Integer.parseInt(policyJSONObject.getString("polling_frequency")) * 1000)
            this.pollFrequencyUpdated = true;
        else
            this.pollFrequencyUpdated = false;
        this.mPollFreq = Integer.parseInt(policyJSONObject.getString("polling_frequency")) * 1000;
        this.mFlushTime = Integer.parseInt(policyJSONObject.getString("queue_flush_frequency"))* 1000;
        this.mMaxQueueSize = Integer.parseInt(policyJSONObject.getString("max_queue_size"));
        this.mMaxBatchSize = Integer.parseInt(policyJSONObject.getString("batch_size"));
    }

    /**
     * Queue Flush Frequency
     *
     * @return integer
     */
    public int getFlushTime(){
        return this.mFlushTime;
    }
    /**
     * Queue Max Batch Size
     *
     * @return integer
     */
    public int getMaxBatchSize(){
        return this.mMaxBatchSize;
    }

    /**
     * Queue Max Size
     *
     * @return integer
     */
    public int getMaxQueueSize(){
        return this.mMaxQueueSize;
    }

    /**
     * Location Poll Frequency
     *
     * @return integer
     */
    public int getPollFreq(){
        return this.mPollFreq;
    }
    public boolean isPollFrequencyUpdated(){
        return this.pollFrequencyUpdated;
    }

    /**
    * Return string describing geofence policy
     *@return String
    **/
    @Override
    public String toString(){
        return "Poll Freq : " + mPollFreq + "\nFlush Time : " + mFlushTime + "\nMax Queue Size :" + mMaxQueueSize + "\nMax Batch Size : " +mMaxBatchSize;
    }
}
