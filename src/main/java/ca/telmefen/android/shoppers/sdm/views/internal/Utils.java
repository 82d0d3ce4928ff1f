/*
 * Holds a log tag and a helper that logs a warning naming a deprecated attribute and the one to
 * use instead.
 */
package ca.telmefen.android.shoppers.sdm.views.internal;

import com.lanneto.joomo.utils.LogUtility;

public class Utils {
    final static String LOG_TAG = "PullToRefresh";
    public static void warnDeprecation(String depreacted, String replacement) {
        LogUtility.w(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}
