/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): it adds its own parameters
 * (screen name, user id) to each hit and writes the hit to the log instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final Map<String, String> mParams = new HashMap<>();

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mParams);
        sent.putAll(hit);
        Log.i(TAG, "hit " + sent);
    }
}
