/*
 * Reads and writes string sets under caller-chosen keys in one private preference file, copying in
 * both directions.
 */
package co.elsavia.core;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps sets of ids in the SDK's preferences.
 */
public class SharedPrefUtils {

    private static final String PREFS = "co.elsavia.core.SharedPrefUtils";

    public static Set<String> readGeofencesIdsFromSharedPrefs(Context context, String key) {
        Set<String> ids = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(key, null);
        // Null when nothing was stored; otherwise a copy the caller may change, since a set
        // returned by the preferences must not be modified.
        return ids == null ? null : new HashSet<>(ids);
    }

    public static void writeGeofencesIdsToSharedPrefs(Context context, String key, Set<String> ids) {
        // The ids must not be null, because the copy constructor rejects null.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(key, new HashSet<>(ids)).apply();
    }
}
