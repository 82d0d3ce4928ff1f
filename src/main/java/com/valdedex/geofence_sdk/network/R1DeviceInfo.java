/*
 * Static readers of device, network and app facts, drawn from system services, Build,
 * Settings.Secure, the package manager, the default Locale and Play services' advertising-id
 * client. Every value comes back as a String except the ad-id pair, which returns Play services'
 * info object or a boolean. The telephony and Wi-Fi readers give an empty string when that service
 * or its connection info is missing.
 */
package com.valdedex.geofence_sdk.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * What the SDK tells its service about the device.
 */
public class R1DeviceInfo {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getNetworkOperator(Context context) {
		return telephony(context) == null ? "" : telephony(context).getNetworkOperator();
	}

	public static String getNetworkCountryIso(Context context) {
		return telephony(context) == null ? "" : telephony(context).getNetworkCountryIso();
	}

	public static String getSDKVersionNumber() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi == null || wifi.getConnectionInfo() == null ? "" : wifi.getConnectionInfo().getMacAddress();
	}

	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getScreenDensity(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	public static String getUsersName() {
		// Build.DEVICE is the hardware's code name, not anything about a user.
		return Build.DEVICE;
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID is a 64-bit value written as hex; it survives app reinstalls but not a
		// factory reset.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersionName(Context context, String packageName) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when no package of that name is installed; flag 0 requests
		// no extra package details.
		return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
	}

	/**
	 * @return whether Play services give this device an advertising id
	 */
	public static boolean isAdIdImplemented(Context context) {
		return getAdvertisementInfo(context) != null;
	}

	/**
	 * @return the advertising id and whether ad tracking is limited, or null (a blocking call)
	 */
	public static AdvertisingIdClient.Info getAdvertisementInfo(Context context) {
		try {
			// Any exception ends as null: Play services missing or out of date, an I/O error, or a
			// call on the main thread, which the library refuses.
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			return null;
		}
	}
}
