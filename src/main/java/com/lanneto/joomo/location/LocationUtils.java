package com.lanneto.joomo.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationUtils {

	/** The geocoding service; the system property "joomo.geocoding.url" points it elsewhere. */
	private static final String GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json";

	/**
	 * Whether the app may read the location and a location provider is on.
	 */
	public static boolean hasLocationAccessible(Context context) {
		boolean permitted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return permitted && manager != null
				&& (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
						|| manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Looks an address up with the geocoding service (a network call: not on
	 * the main thread).
	 *
	 * @return the position of the first match, or null when there is none
	 */
	public static LatLng getLocationFromString(String address) throws JSONException {
		String url = Uri.parse(System.getProperty("joomo.geocoding.url", GEOCODING_URL)).buildUpon()
				.appendQueryParameter("address", address).appendQueryParameter("sensor", "false").build().toString();
		JSONObject result = new JSONObject(read(url));
		JSONArray results = result.getJSONArray("results");
		if (results.length() == 0) {
			return null;
		}
		JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}

	private static String read(String url) throws JSONException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new JSONException("Geocoding failed: " + e.getMessage());
		}
	}
}
