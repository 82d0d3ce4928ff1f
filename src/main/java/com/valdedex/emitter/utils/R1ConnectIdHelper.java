package com.valdedex.emitter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valdedex.emitter.R1Emitter;

import java.util.UUID;

public class R1ConnectIdHelper {

    private final static String UNIQUE_IDENTIFIER = "com.valdedex.mobileconnect.android_id";

    /**
     * This is google Advertising ID
     *
     * @param context
     * @return Advertising ID or null on error
     */
    public static String getAdvId(Context context) {
        String advId = null;
        // When all advertising ids are disabled, Play services is not queried and null is
        // returned.
        if (!R1Emitter.getInstance().isDisableAllAdvertisingIds()) {
            // Catching Throwable also covers errors such as a missing Play services library; every
            // failure yields null.
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advId = adInfo.getId();
            } catch (Throwable e) {
                // Ignore
            }
        }
        return advId;
    }

    /**
     * This id is null when an Advertising ID is available or advertising ids are disabled
     *
     * @param context
     * @return Android Id or null
     */
    public static String getAid(Context context) {
        String advId = getAdvId(context);
        String aid = null;
        // getAdvId is already null when ids are disabled; this check keeps the Android ID from
        // being read in that case as well.
        if (advId == null && !R1Emitter.getInstance().isDisableAllAdvertisingIds()) {
            aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return aid;
    }


    /**
     * Returns a value to use as a device ID.
     *
     * @return Advertising ID if exist
     * Or Android Id if exist
     * Or null
     */
    public static synchronized String getDpid(Context context) {
        // When no advertising id exists, getAid queries it a second time before falling back to
        // the Android ID.
        String advId = getAdvId(context);
        if (advId != null) return advId;
        String aid = getAid(context);
        if (aid != null) return aid;

        return null;
    }

    /**
     * Get the value of the "limit ad tracking" setting.
     *
     * @param context the application context
     * @return the current limit ad tracking setting
     */
    public static boolean getOptOut(Context context) {
        boolean adLimit = false;
        // Not gated by the disable flag. Any failure reports false.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adLimit = adInfo.isLimitAdTrackingEnabled();
        } catch (Throwable e) {
            // Ignore
        }

        return adLimit;
    }

    public static String getR1Daid(Context context) {
        String result = null;
        if (context != null) {
            // Same preferences file and key as setR1Daid; both must stay in step.
            SharedPreferences settings = context.getSharedPreferences("r1_push_prefs", Context.MODE_PRIVATE);
            if (settings != null) {
                result = settings.getString(UNIQUE_IDENTIFIER, null);
                // If the unique identifier is not available
                if (result == null) {
                    // Generate a new UUID
                    result = UUID.randomUUID().toString().toUpperCase();
                    // Save it as future device identifier
                    setR1Daid(context, result);
                }
            }
        }
        return result;
    }


    private static void setR1Daid(Context context, String uniqueIdentifier) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("r1_push_prefs", Context.MODE_PRIVATE);
            if (settings != null) {
                // Save unique identifier in preferences
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putString(UNIQUE_IDENTIFIER, uniqueIdentifier);
                    // commit writes synchronously, so the id is stored before getR1Daid returns.
                    editor.commit();
                }
            }
        }
    }
}
