/*
 * Receives LocationManager's outcomes: each fix, a failure code, or a timeout.
 */
package com.lanneto.joomo.location;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);

	void OnGetLocationFailed(int errorCode);

	void OnTimeout();
}
