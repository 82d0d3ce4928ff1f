package co.elsavia.core;

import android.location.Location;

/**
 * Holds one listener at a time, since removeListener takes no argument and so cannot pick among
 * several.
 */
public interface ILocationManager {

    /**
     * Interface used to listen for location updates. Each <code>ILocationListener</code>
     * should be registered with a <code>ILocationManager</code> using its
     * <code>setListener</code> method.
     *
     */
    public interface ILocationListener {

        /**
         * Called when a location update is available.
         */
        public abstract void onLocationUpdate(Location location);

    }

    /**
     * Sets a <code>ILocationListener</code> on the <code>ILocationManager</code>
     * instance.
     */
    public void setListener(ILocationListener listener);

    /**
     * Removes a <code>ILocationListener</code> from the <code>ILocationManager</code>
     * instance.
     */
    public void removeListener();
}
