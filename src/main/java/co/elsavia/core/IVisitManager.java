package co.elsavia.core;

import co.elsavia.core.model.RVGeofence;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;

import java.util.List;

/**
 * Tracks visits and geofences and reports changes to one IVisitListener.
 */
public interface IVisitManager {

    /**
     * Interface to be implemented to allow callbacks from the <code>IVisitManager</code> object
     * about specific changes in visits and decks.
     *
     */
    public interface IVisitListener {

        /**
         * Called when the user has entered a location.
         *
         * @param manager - the visit manager that is performing the callback
         * @param visit - the visit at which the enter location occurred
         */
        public abstract void onEnterLocation(IVisitManager manager, RVVisit visit);

        /**
         * Called when the user has entered a touchpoint.
         *
         * @param manager - the visit manager that is performing the callback
         * @param enteredTouchpoint - the touchpoint that has been entered
         * @param visit - the visit at which the enter touchpoint occurred
         */
        public abstract void onEnterTouchpoint(IVisitManager manager, RVTouchpoint enteredTouchpoint, RVVisit visit);

        /**
         * Called when the user has exited a touchpoint.
         *
         * @param manager - the visit manager that is performing the callback
         * @param exitedTouchpoint - the touchpoint that has been exited
         * @param visit - the visit at which the exit touchpoint occurred
         */
        public abstract void onExitTouchpoint(IVisitManager manager, RVTouchpoint exitedTouchpoint, RVVisit visit);

        /**
         * Called when the user may have potentially exited a location.
         *
         * @param manager - the visit manager that is performing the callback
         * @param visit - the visit at which the potential exit location occurred
         */
        public abstract void onPotentiallyExitLocation(IVisitManager manager, RVVisit visit);

        /**
         * Called when a visit is finished and is ready to be expired.
         *
         * @param manager - the visit manager that is performing the callback
         * @param visit - the visit that is about to be expired
         */
        public abstract void onVisitExpire(IVisitManager manager, RVVisit visit);

        /**
         * Called before a visit is started so that the implementation has a way to to exit
         * execution early under pre-determined conditions.
         *
         * @param manager - the visit manager that is performing the callback
         * @param visit - the visit that is about to be started
         * @return a boolean indicating whether the visit should be started
         */
        public abstract boolean shouldCreateVisit(IVisitManager manager, RVVisit visit);

    }

    public RVVisit getLatestVisit();

    /**
     * Lets a caller check for a listener before setting one, since a manager holds only one.
     */
    public boolean hasVisitListener();

    /**
     * Reports whether geofence monitoring is active, separate from the geofence list that
     * setGeofencesToMonitorFor takes.
     */
    public boolean isMonitoringForGeofences();

    /**
     * Removes a <code>IVisitListener</code> from the <code>IVisitManager</code>
     * instance.
     */
    public void removeVisitListener();

    public void restartGeofenceMonitoring();

    /**
     * Sets the geofences to watch; restartGeofenceMonitoring exists for when monitoring must begin
     * again.
     */
    public void setGeofencesToMonitorFor(List<RVGeofence> geofenceList);

    /**
     * Sets a <code>IVisitListener</code> on the <code>IVisitManager</code>
     * instance.
     */
    public void setVisitListener(IVisitListener listener);

    /**
     * Pairs with stopMonitoring, which ends what this starts.
     */
    public void startMonitoring();

    public void stopMonitoring();
}
