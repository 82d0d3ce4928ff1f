/*
 * A lazily created singleton wraps the system location service and serves an app listener and a
 * map listener from one request. startUpdates first clears any earlier request, then registers
 * each enabled GPS or network provider and, when an interval is set, posts the timeout. Each fix
 * cancels the timeout, and in single-fix mode it also ends the updates. The app listener gets
 * fixes, failures and the timeout; the map listener gets only fixes.
 */
package com.lanneto.joomo.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.LocationSource;

/**
 * Gets the device's location from the enabled providers and hands each fix to
 * a {@link LocationListener} and to a map (as its {@link LocationSource}).
 */
public class LocationManager implements LocationSource, android.location.LocationListener {

	/** Stop after the first fix. */
	public static final int MODE_SINGLE_FIX = 1;

	/**
	 * The codes passed to OnGetLocationFailed.
	 */
	public static final int ERROR_NO_PROVIDER = 1;
	public static final int ERROR_NO_PERMISSION = 2;

	private static LocationManager sLocationManager;

	private final android.location.LocationManager mSystemLocationManager;
	/**
	 * The timeout runs on the main thread, as do the updates requested with the main looper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * In milliseconds for postDelayed; zero or less arms no timeout.
	 */
	private long mTimeoutInterval;
	private int mMode;
	private LocationListener mListener;
	private OnLocationChangedListener mMapListener;
	/**
	 * Set only after registration succeeds, so stopUpdates calls removeUpdates only while updates
	 * run.
	 */
	private boolean mRequesting;

	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			LocationListener listener = mListener;
			// The updates end before the listener hears of the timeout.
			stopUpdates();
			if (listener != null) {
				listener.OnTimeout();
			}
		}
	};

	private LocationManager(Context context) {
		mSystemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManager getInstance(Context context) {
		if (sLocationManager == null) {
			// Keeps the application context, so the singleton holds no activity.
			sLocationManager = new LocationManager(context.getApplicationContext());
		}
		return sLocationManager;
	}

	public void setTimeoutInterval(long timeoutInterval) {
		this.mTimeoutInterval = timeoutInterval;
	}

	/**
	 * Sets who gets the fixes once updates run (see {@link #activate(OnLocationChangedListener)}).
	 */
	public void setLocationListener(int mode, LocationListener listener) {
		this.mMode = mode;
		this.mListener = listener;
	}

	/**
	 * Starts looking for the location; the listener gets the fix, a failure or,
	 * after the timeout interval, a timeout.
	 */
	public void activate(int mode, LocationListener listener) {
		setLocationListener(mode, listener);
		startUpdates();
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		mMapListener = onLocationChangedListener;
		startUpdates();
	}

	@Override
	public void deactivate() {
		stopUpdates();
		// Only the map listener is dropped; the app listener stays set for the next activate.
		mMapListener = null;
	}

	private void startUpdates() {
		// Clears any running request and pending timeout, so a second activate neither registers
		// twice nor leaves an old timeout posted.
		stopUpdates();
		boolean started = false;
		try {
			for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER,
					android.location.LocationManager.NETWORK_PROVIDER}) {
				if (mSystemLocationManager.isProviderEnabled(provider)) {
					// A minimum of zero time and zero distance asks for every update.
					mSystemLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
					started = true;
				}
			}
		} catch (SecurityException e) {
			stopUpdates();
			fail(ERROR_NO_PERMISSION);
			return;
		}
		if (!started) {
			// With no enabled provider, the listener is told and no timeout is posted.
			fail(ERROR_NO_PROVIDER);
			return;
		}
		mRequesting = true;
		if (mTimeoutInterval > 0) {
			mHandler.postDelayed(mTimeoutRunnable, mTimeoutInterval);
		}
	}

	private void fail(int errorCode) {
		if (mListener != null) {
			mListener.OnGetLocationFailed(errorCode);
		}
	}

	private void stopUpdates() {
		mHandler.removeCallbacks(mTimeoutRunnable);
		if (mRequesting) {
			mSystemLocationManager.removeUpdates(this);
			mRequesting = false;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// No new timeout is posted after a fix, so in continuous mode later silence is never
		// reported.
		mHandler.removeCallbacks(mTimeoutRunnable);
		LocationListener listener = mListener;
		OnLocationChangedListener mapListener = mMapListener;
		// Stopping before the callbacks lets a listener call activate from inside them without its
		// new request being removed.
		if (mMode == MODE_SINGLE_FIX) {
			stopUpdates();
		}
		if (mapListener != null) {
			mapListener.onLocationChanged(location);
		}
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
