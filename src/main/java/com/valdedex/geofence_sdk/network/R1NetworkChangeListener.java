/*
 * Callback by which R1Connectivity passes on each connectivity broadcast's NetworkInfo.
 */
package com.valdedex.geofence_sdk.network;

import android.net.NetworkInfo;

public interface R1NetworkChangeListener {

	void onNetworkChange(NetworkInfo networkInfo);
}
