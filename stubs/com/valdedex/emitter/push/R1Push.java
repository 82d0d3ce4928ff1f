/*
 * Stand-in for the R1 Connect push registration: the push service (its sender and the
 * device's registration) can't be had here, so nothing is ever registered or received. It
 * hands the SDK the application context its notifications are built with.
 */
package com.valdedex.emitter.push;

import android.content.Context;

public class R1Push {

    private static R1Push sInstance;

    private final Context mApplicationContext;

    private R1Push(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public static synchronized R1Push getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new R1Push(context);
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
