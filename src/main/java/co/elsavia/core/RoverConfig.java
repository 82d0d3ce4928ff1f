/*
 * Holds the SDK's settings in fields until save writes them all to one private preference file;
 * the static getters read that file, so they see only what the last save stored. The service
 * address comes instead from manifest meta-data, falling back to a built-in default.
 */
package co.elsavia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Rover's settings. The app sets them once (see Rover.setup) and every part of
 * the SDK reads them back from the preferences. The Rover service's address is
 * the app's manifest meta-data "co.elsavia.ApiUrl".
 */
public class RoverConfig {

    private static final String PREFS = "co.elsavia.core.RoverConfig";
    private static final String DEFAULT_API_URL = "https://api.elsavia.co/v1/";

    protected String mAppId;
    protected int mNotificationIconId;
    protected String mNotificationSummaryText;
    protected String mNotificationActionButtonOpenText;
    protected String mNotificationActionButtonDismissText;
    protected boolean mDebugLogging;

    private static SharedPreferences preferences(Context context) {
        // The application context makes every Context, activity or service, reach the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setNotificationIconId(int iconId) {
        mNotificationIconId = iconId;
    }

    public void setNotificationSummaryText(String text) {
        mNotificationSummaryText = text;
    }

    public void setNotificationActionButtonOpenText(String text) {
        mNotificationActionButtonOpenText = text;
    }

    public void setNotificationActionButtonDismissText(String text) {
        mNotificationActionButtonDismissText = text;
    }

    public void enableDebugLogging(boolean enabled) {
        mDebugLogging = enabled;
    }

    protected SharedPreferences.Editor save(Context context) {
        // Writes all six values each time, so a field never set overwrites a stored one with null,
        // 0 or false.
        SharedPreferences.Editor editor = preferences(context).edit()
                .putString("appId", mAppId)
                .putInt("notificationIconId", mNotificationIconId)
                .putString("notificationSummaryText", mNotificationSummaryText)
                .putString("notificationOpenText", mNotificationActionButtonOpenText)
                .putString("notificationDismissText", mNotificationActionButtonDismissText)
                .putBoolean("debugLogging", mDebugLogging);
        // apply commits in memory at once and writes to disk in the background; keys added later
        // to the returned editor need another apply or commit.
        editor.apply();
        return editor;
    }

    protected static String getString(Context context, String key) {
        // Null for a key never saved.
        return preferences(context).getString(key, null);
    }

    public static boolean isDebugLoggingEnabled(Context context) {
        return preferences(context).getBoolean("debugLogging", false);
    }

    public static String getAppId(Context context) {
        return getString(context, "appId");
    }

    public static int getNotificationIconId(Context context) {
        int id = preferences(context).getInt("notificationIconId", 0);
        // 0, the value when no icon was saved, falls back to the app's own icon.
        return id != 0 ? id : context.getApplicationInfo().icon;
    }

    public static String getNotificationSummaryText(Context context) {
        return getString(context, "notificationSummaryText");
    }

    public static String getNotificationOpenText(Context context) {
        return getString(context, "notificationOpenText");
    }

    public static String getNotificationDismissText(Context context) {
        return getString(context, "notificationDismissText");
    }

    public static String getApiUrl(Context context) {
        try {
            // Reads the meta-data key named in the class comment from the app's own manifest; a
            // missing meta-data bundle or key, or a package not found, leads to the default.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("co.elsavia.ApiUrl") != null) {
                return info.metaData.getString("co.elsavia.ApiUrl");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the default below
        }
        return DEFAULT_API_URL;
    }
}
