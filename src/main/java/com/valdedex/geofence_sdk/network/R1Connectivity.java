/*
 * A singleton receiver for connectivity-change broadcasts. setContext stores the application
 * context and a listener, startListening registers for CONNECTIVITY_ACTION, onReceive passes each
 * broadcast's NetworkInfo to the listener, and stopListening unregisters. setContext has to run
 * first, since startListening does nothing without a context and hasActiveNetwork reads it
 * unchecked.
 */
package com.valdedex.geofence_sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the device's network and tells its listener when it connects or disconnects.
 */
public class R1Connectivity extends BroadcastReceiver {

	private static R1Connectivity sInstance;

	private Context mContext;
	private R1NetworkChangeListener mListener;
	/**
	 * Keeps start and stop paired, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean mListening;

	public static synchronized R1Connectivity getInstance() {
		if (sInstance == null) {
			sInstance = new R1Connectivity();
		}
		return sInstance;
	}

	public void setContext(Context context, R1NetworkChangeListener listener) {
		// Keeping the application context stops the registered receiver from holding an activity
		// alive.
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	public synchronized void startListening() {
		if (mContext != null && !mListening) {
			mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mListening = true;
		}
	}

	public synchronized void stopListening() {
		if (mListening) {
			mContext.unregisterReceiver(this);
			mListening = false;
		}
	}

	public boolean hasActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info != null && mListener != null) {
			mListener.onNetworkChange(info);
		}
	}
}
