/*
 * Stand-in for Google Analytics (Play services), whose only served build (8.4.0) needs a Play
 * services base that conflicts with the maps and location libraries (17.0.0): it hands out
 * trackers that keep their hits on the device (the log) and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A tracker configured by an XML resource (its tracking id...). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
