/*
 * Stand-in for the R1 Connect analytics emitter, whose service can't be had here: it reads the
 * SDK's settings (r1connect.properties), keeps those the app and the SDK read back and sends
 * nothing anywhere (events only go to the log).
 */
package com.valdedex.emitter;

import android.content.Context;
import android.util.Log;

import com.valdedex.emitter.utils.PropertiesLoader;

import java.util.HashMap;

public class R1Emitter {

    private static final String TAG = "{R1Connect}";

    private static R1Emitter sInstance;

    private String mApplicationId;
    private boolean mAnalyticsEnabled;
    private boolean mAdvertisingIdsDisabled;

    public static synchronized R1Emitter getInstance() {
        if (sInstance == null) {
            sInstance = new R1Emitter();
        }
        return sInstance;
    }

    /** Reads the SDK's settings from the application's r1connect.properties, if it has one. */
    public void connect(Context context) {
        PropertiesLoader.loadDefaultProperties(context);
    }

    public void startWithEmitterId(Context context, String applicationId, boolean start) {
        setApplicationId(applicationId);
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        mAnalyticsEnabled = enabled;
    }

    public void setEngageEnabled(boolean enabled) {
    }

    public void setMediationEnabled(boolean enabled) {
    }

    public void setBackgroundEnabled(Context context, boolean enabled) {
    }

    public void disableAllAdvertisingIds(boolean disabled) {
        mAdvertisingIdsDisabled = disabled;
    }

    public boolean isDisableAllAdvertisingIds() {
        return mAdvertisingIdsDisabled;
    }

    public void setEnableDefferedDeepLinkScheme(String scheme) {
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }

    public void emitEvent(String name, HashMap<String, Object> properties) {
        if (mAnalyticsEnabled) {
            Log.d(TAG, "event " + name + " " + properties);
        }
    }
}
