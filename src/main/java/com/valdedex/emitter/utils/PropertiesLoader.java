/*
 * Reads the "r1connect.properties" asset and applies each key=value line to the SDK singletons:
 * R1Emitter, R1PushConfig, R1PushPreferences, LocationPreferences and R1GeofenceSDKManager. Lines
 * are handled in file order, so a setting that depends on app_id sees only what was read before
 * it. app_id and push.client_key are collected during the pass and given together to
 * R1PushConfig.setCredentials afterwards. The whole pass runs between
 * R1PushDBParameter.disableListeners and enableListeners. Any exception is printed and ends the
 * load.
 */
package com.valdedex.emitter.utils;

import android.content.Context;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.dbmobileconnect.R1PushDBParameter;
import com.valdedex.emitter.location.LocationPreferences;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.push.R1PushPreferences;
import com.valdedex.geofence_sdk.R1GeofenceSDKManager;
import com.valdedex.geofence_sdk.R1Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class PropertiesLoader {

    /**
     * Keys are matched against the trimmed text to the left of "=" in the properties file.
     */
    private static final String APP_ID_PROPERY = "app_id";
    private static final String SENDER_ID_PROPERY = "push.sender_id";
    private static final String APP_KEY_PROPERY = "push.client_key";
    private static final String ENABLE_PUSH = "push.enable";
    private static final String ENABLE_ANALYTICS = "analytics.enable";
    private static final String ENABLE_ENGAGE = "engage.enable";
    private static final String ENABLE_MEDIATION = "mediation.enable";
    private static final String ENABLE_GEOFENCING = "geofencing.enable";
    private static final String ENABLE_COOKIE_MAPPING = "cookieMapping";
    private static final String ENABLE_DEFFERED_DEEPLINK_SCHEME = "deferred_deeplink_scheme";
    private static final String DISABLE_ALL_ADVERTISING_IDS = "disableAllAdvertisingIds";
    private final static String LOCATION_DISABLE = "analytics.disable_sdk_location";
    private final static String LOCATION_ENABLE_GPS = "analytics.enable_gps";
    private final static String LOCATION_IN_BACKGROUND = "analytics.location_in_background";
    private final static String LOCATION_UPDATE_TIME = "analytics.location_update_time";
    private final static String LOCATION_UPDATE_DISTANCE = "analytics.location_update_distance";


    /**
     * Only "true", in any letter case, gives true. Null, "yes" and "1" all give false.
     */
    private static boolean convertToBoolean(String val) {
        return val != null && Boolean.parseBoolean(val);
    }

    /**
     * Null gives 0, and text that is not a number keeps the fallback 600. For example, "abc"
     * yields 600 and "90" yields 90.
     */
    private static long convertToLong(String val) {
        long result = 600;
        try {
            result = val != null ? Long.parseLong(val) : 0;
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Follows the same rule as convertToLong but with 100 as the fallback: null gives 0, "abc"
     * gives 100 and "30" gives 30. It feeds the location update time and distance.
     */
    private static int convertToInt(String val) {
        int result = 100;
        try {
            result = val != null ? Integer.parseInt(val) : 0;
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public static void loadDefaultProperties(Context context) {
        if (context != null) {
            BufferedReader r = null;
            InputStream src = null;
            try {
                // Only the asset root is searched, and without the file the method does nothing.
                if(Arrays.asList(context.getResources().getAssets().list("")).contains("r1connect.properties")) {
                    src = context.getAssets().open("r1connect.properties");
                }
                if(src != null){
                    r = new BufferedReader(new InputStreamReader(src));
                    String s;
                    String appId = null;
                    String clientKey = null;
                    String sa[];
                    // Listeners stay off while the values are written one by one, and they are
                    // turned back on after the credentials are stored.
                    R1PushDBParameter.disableListeners();
                    while ((s = r.readLine()) != null) {
                        // Lines whose trimmed text starts with "#" are comments. A blank line
                        // splits into one part and is skipped by the length check below.
                        if (!s.trim().startsWith("#")) {
                            sa = s.split("=");
                            // Exactly one "=" is required. "a=b=c" gives three parts, and "key="
                            // gives one part because trailing empty strings are dropped, so both
                            // lines are ignored.
                            if(sa.length == 2) {
                                String key = sa[0];
                                if (key != null)
                                {
                                    key = key.trim();
                                }
                                String value = sa[1];
                                if (value != null) {
                                    value = value.trim();
                                    if (SENDER_ID_PROPERY.equals(key)) {
                                        R1PushConfig.getInstance(context).setSenderId(value, true);
                                    } else if (APP_ID_PROPERY.equals(key)) {
                                        // Starts the emitter at once with this id, and also keeps
                                        // the id for geofencing and for the credentials.
                                        R1Emitter.getInstance().startWithEmitterId(context, value, true);
                                        appId = value;
                                    } else if (APP_KEY_PROPERY.equals(key)) {
                                        clientKey = value;
                                    } else if (DISABLE_ALL_ADVERTISING_IDS.equals(key)) {
                                        // Only "true" acts, and any other value leaves the
                                        // advertising id setting unchanged.
                                        if (value.equalsIgnoreCase("true")) {
                                            R1Emitter.getInstance().disableAllAdvertisingIds(true);
                                        }
                                    } else if (LOCATION_DISABLE.equals(key)) {
                                        if (value.equalsIgnoreCase("true")) {
                                            // Only "true" stops location, and "false" does nothing
                                            // rather than turning it back on.
                                            LocationPreferences.getLocationPreferences(context).stopAll(context);
                                        }
                                    } else if (LOCATION_ENABLE_GPS.equals(key)) {
                                        LocationPreferences.getLocationPreferences(context).setEnableGPSLocation(convertToBoolean(value));
                                    } else if (LOCATION_IN_BACKGROUND.equals(key)) {
                                        LocationPreferences.getLocationPreferences(context).setBackgroundEnabled(convertToBoolean(value));
                                    } else if (LOCATION_UPDATE_TIME.equals(key)) {
                                        // Parsed with convertToInt, so a non-numeric value sets
                                        // 100 instead of being skipped.
                                        LocationPreferences.getLocationPreferences(context).setUpdateLocationTimeout(convertToInt(value));
                                    } else if (LOCATION_UPDATE_DISTANCE.equals(key)) {
                                        LocationPreferences.getLocationPreferences(context).setUpdateLocationDistance(convertToInt(value));
                                    } else if(ENABLE_PUSH.equals(key)){
                                        // Push changes only for "true" or "false", and both cases
                                        // also call setPushEnabledNotDefaultValue(false). Any
                                        // other value leaves push as it was, and cookie mapping
                                        // below follows the same rule.
                                        if (value.equalsIgnoreCase("true")) {
                                            R1PushPreferences.getInstance(context).pushEnable();
                                            R1PushPreferences.getInstance(context).setPushEnabledNotDefaultValue(false);
                                        } else if (value.equalsIgnoreCase("false")){
                                            R1PushPreferences.getInstance(context).pushDisable();
                                            R1PushPreferences.getInstance(context).setPushEnabledNotDefaultValue(false);
                                        }
                                    } else if(ENABLE_COOKIE_MAPPING.equals(key)){
                                        if (value.equalsIgnoreCase("true")) {
                                            R1PushPreferences.getInstance(context).cookieMappingEnable();
                                        } else if (value.equalsIgnoreCase("false")){
                                            R1PushPreferences.getInstance(context).cookieMappingDisable();
                                        }
                                    } else if(ENABLE_GEOFENCING.equals(key)){
                                        if (value.equalsIgnoreCase("true") ) {
                                            if(R1Utils.isLocationPermissionAvailable(context)) {
                                                // Uses appId as read so far, so if app_id comes
                                                // after geofencing.enable in the file, null is
                                                // passed. Without location permission the call is
                                                // skipped with no message.
                                                R1GeofenceSDKManager.getInstance().initGeofenceSDK(context, appId);
                                            }
                                        } else if (value.equalsIgnoreCase("false")){
                                            R1GeofenceSDKManager.getInstance().disableGeofencingInSdk();
                                        }
                                    }  else if(ENABLE_ENGAGE.equals(key)){
                                        // Unlike push, any value other than "true" disables
                                        // engage, and the same holds for analytics and mediation.
                                        if (value.equalsIgnoreCase("true")) {
                                            R1Emitter.getInstance().setEngageEnabled(true);
                                        } else {
                                            R1Emitter.getInstance().setEngageEnabled(false);
                                        }
                                    }  else if(ENABLE_ANALYTICS.equals(key)){
                                        if (value.equalsIgnoreCase("true")) {
                                            R1Emitter.getInstance().setAnalyticsEnabled(true);
                                        } else {
                                            R1Emitter.getInstance().setAnalyticsEnabled(false);
                                        }
                                    }  else if(ENABLE_MEDIATION.equals(key)){
                                        if (value.equalsIgnoreCase("true")) {
                                            R1Emitter.getInstance().setMediationEnabled(true);
                                        } else {
                                            R1Emitter.getInstance().setMediationEnabled(false);
                                        }
                                    }  else if(ENABLE_DEFFERED_DEEPLINK_SCHEME.equals(key)){
                                            // The value is passed on as written, with no true or
                                            // false check.
                                            R1Emitter.getInstance().setEnableDefferedDeepLinkScheme(value);
                                    }
                                }
                            }
                        }
                    }
                    // Called when at least one of the two values was found, and a value that is
                    // missing is passed as null.
                    if (appId != null || clientKey != null)
                        R1PushConfig.getInstance(context).setCredentials(context, appId, clientKey, true);
                    // Reached only when the whole file has been read.
                    R1PushDBParameter.enableListeners();
                }
            } catch (Exception ex) {
                // Catches any Exception, including runtime errors thrown by the setters, so a
                // failure on one line stops the lines after it from being processed.
                ex.printStackTrace();
            } finally {
                if (r != null) {
                    try {
                        // Closing the reader also closes the asset stream it wraps.
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
