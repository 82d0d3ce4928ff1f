package co.elsavia.estimote;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import co.elsavia.core.IVisitManager;
import co.elsavia.core.model.RVBeaconRegion;
import co.elsavia.core.model.RVCustomer;
import co.elsavia.core.model.RVGeofence;
import co.elsavia.core.model.RVRegion;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/*
 * VisitManager manages visits
 */
public class VisitManager implements IVisitManager, GeofenceManager.IGeofenceManagerListener, RegionManager.IRegionManagerListener {

    public static final String TAG = VisitManager.class.getSimpleName();

    private RVVisit mLatestVisit;
    private Context mContext;
    private IVisitListener mVisitListener;

    // Workers
    private RegionManager mRegionManager;
    private GeofenceManager mGeofenceManager;

    // Single-threaded queue for region events
    private ExecutorService mQueue;

    // A Handler and a Runnable to manage keep alive timer
    // We need to be able to cancel a scheduled handler
    static Handler keepAliveHandler = new Handler();
    static Runnable expireVisitRunnable = null;

    public VisitManager (Application application){
        Log.d(TAG, "Visit manager starts");

        // Acquire the application context
        mContext = application.getApplicationContext();

        mRegionManager = new RegionManager(mContext);
        mRegionManager.setListener(this);

        mGeofenceManager = new GeofenceManager(mContext);
        mGeofenceManager.setListener(this);

        mQueue = Executors.newSingleThreadExecutor();
    }

    /**
     * Create a new visit with default attributes
     */
    private RVVisit createNewVisit() {
        // Create a new visit with customer and timestamp set
        RVVisit visit = new RVVisit();
        visit.setCustomer(RVCustomer.getCustomer(mContext));
        visit.setTimeStamp(Calendar.getInstance().getTime());
        return visit;
    }

    /**
     * A new visit is created with the beacon region
     * if VisitListener does want it
     */
    private RVVisit createVisitWithBeaconRegion (RVBeaconRegion region) {
        // Prepare a potential unsaved visit
        RVVisit visit = createNewVisit();
        visit.setBeaconRegion(region);
        return (mVisitListener != null && mVisitListener.shouldCreateVisit(this, visit)) ? visit : null;
    }

    /**
     * A new visit is created with the geofence
     * if VisitListener does want it
     */
    private RVVisit createVisitWithGeofence(RVGeofence geofence) {
        // Prepare a potential unsaved visit
        RVVisit visit = createNewVisit();
        visit.setTouchpointId(geofence.getId());
        return (mVisitListener != null && mVisitListener.shouldCreateVisit(this, visit)) ? visit : null;
    }

    /**
     * A new visit is created with the region
     * if VisitListener does want it
     */
    private RVVisit createVisitWithRegion(RVRegion region) {
        return (region instanceof RVBeaconRegion)
                ? createVisitWithBeaconRegion((RVBeaconRegion) region) : createVisitWithGeofence((RVGeofence) region);
    }

    /**
     * Execute runnable on the main thread, using a semaphore to make sure it has done executing before
     * exiting the method, so we could block worker thread until main thread is done
     */
    private void executeOnMainThread(Runnable runnable, RVVisit visit) {
        // Execute runnable within synchronized block and semaphore
        // This way we make sure we only send these events one at a time
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            final Semaphore semaphore = new Semaphore(0, true);
            final RVVisit v = visit;
            Handler h = new Handler(mContext.getMainLooper());
            final Runnable r = runnable;
            h.post(new Runnable(){
                @Override
                public void run () {
                    synchronized (v) {
                        r.run();
                    }
                    semaphore.release();
                }
            });
            // Wait for the main thread to execute before we release worker thread so that
            // we do not execute more queue items (on worker thread) (execute subsequent runnables)
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                // There was an error
                Log.e(TAG, "Worker thread interrupted");
                semaphore.release();
            }
        }
    }

    /**
     * Expire the latest visit
     */
    private void expireVisit () {

        RVVisit visit = getLatestVisit();


        // Kill currently latest visit

        // ..On memory
        mLatestVisit = null;
        // ..On storage
        RVVisit.clearLatestVisit(mContext);

        mVisitListener.onVisitExpire(this, visit);

        // Mark current timer as killed
        mLatestVisit = null;
        expireVisitRunnable = null;

    }

    /**
     * Check whether we have a pending expiration timer
     */
    private boolean hasTimer() {
        return (expireVisitRunnable != null);
    }

    /**
     * Cancel the timer for expiring visits
     */
    private void invalidateTimer () {
        // Cancel the handler
        if (expireVisitRunnable != null) {
            keepAliveHandler.removeCallbacks(expireVisitRunnable);
        }
    }

    /**
     * Is the given visit still in the range of beacons
     */
    private boolean isVisitStillInRangeOfBeacons(RVVisit visit) {

        // Check if there is any touchpoint with region that says in range
        boolean retVal = false;
        for (RVTouchpoint point : visit.getCurrentTouchpoints()) {

            if (point.hasBeaconRegions()) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Schedule timer
     * @param minutes delay before the visit expires
     */
    private void scheduleTimer(long minutes) {

        // Get uptime in millis, the clock of the handler
        long now = SystemClock.uptimeMillis();

        // Get the delay trigger time
        final long futureTime = now + TimeUnit.MINUTES.toMillis(minutes);

        // Cancel a pending timer, then schedule a runnable that expires the visit
        invalidateTimer();
        expireVisitRunnable = new Runnable () {
            @Override
            public void run() {
                expireVisit();
            }
        };
        keepAliveHandler.postAtTime(expireVisitRunnable, futureTime);

    }

    @Override
    public RVVisit getLatestVisit() {

        // Check current latest visit on memory
        if (mLatestVisit != null){
            return mLatestVisit;
        }

        // Else, check most recently saved visit from storage
        mLatestVisit = RVVisit.getLatestVisit(mContext);


        // Make sure active regions are loaded
        if (mLatestVisit != null) {
            List<RVBeaconRegion> activeRegion = mRegionManager.getCurrentRegions();
            for (RVBeaconRegion region : activeRegion) {
                List<RVTouchpoint> touchpoints = mLatestVisit.getTouchpointsWithRegion(region);
                for (RVTouchpoint point : touchpoints) {
                    mLatestVisit.addToCurrentTouchpoints(point);
                }
            }

            Set<String> geofenceIds = mGeofenceManager.getCurrentGeofenceIds();
            for (String geofenceId : geofenceIds) {
                RVTouchpoint point = mLatestVisit.getTouchpointWithId(geofenceId);
                mLatestVisit.addToCurrentTouchpoints(point);
            }
        }

        return mLatestVisit;
    }

    @Override
    public boolean hasVisitListener() {
        return (mVisitListener != null);
    }

    @Override
    public boolean isMonitoringForGeofences() {
        return mGeofenceManager.isMonitoring();
    }

    /**
     * Triggered when we are in a new touchpoint
     */
    public void moveToTouchpoints(List<RVTouchpoint> touchpoints) {

        // Get latest visit
        final RVVisit visit = getLatestVisit();

        if (visit != null) {
            for (RVTouchpoint touchpoint : touchpoints) {
                visit.addToCurrentTouchpoints(touchpoint);
                final VisitManager self = this;
                executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVisitListener != null)
                            mVisitListener.onEnterTouchpoint(self, touchpoint, visit);
                    }
                }, visit);
            }
        }
    }

    @Override
    public void onEnterGeofence(GeofenceManager manager, String geofenceId) {
        RVGeofence geofence = new RVGeofence();
        geofence.setId(geofenceId);
        onEnterRegion(geofence);
    }

    /**
     * Triggered when we enter region
     */
    void onEnterRegion (final RVRegion region) {

        Runnable task = new Runnable() {
            public void run () {

                // Get current visit
                RVVisit visit = getLatestVisit();

                // Check whether the current visit is still the same
                if (visit != null && visit.isAlive() && visit.hasRegion(region)) {

                    // It is still the same, we just moved to another touchpoint within the same tracking session
                    // Get this touchpoint
                    List<RVTouchpoint> touchpoints = visit.getTouchpointsWithRegion(region);

                    // Find only points that are not already in candidate
                    touchpoints.removeAll(visit.getCurrentTouchpoints());

                    // Invalidate existing timer
                    invalidateTimer();

                    // Move to the touchpoint
                    moveToTouchpoints(touchpoints);

                    // Save regardless that's changed or not
                    RVVisit.setLatestVisit(mContext, visit);

                } else {

                    // It is a new visit
                    // We terminate current visit
                    // And save the new visit
                    RVVisit newVisit = createVisitWithRegion(region);

                    if (newVisit != null) {

                        // Check if we have any pending timer
                        if (hasTimer() || (visit != null && visit.isAlive())) {
                            invalidateTimer();
                            expireVisit();
                        }

                        mLatestVisit = newVisit;

                        // Get the touchpoints of this new visit
                        List<RVTouchpoint> touchpoints = newVisit.getTouchpointsWithRegion(region);

                        moveToTouchpoints(touchpoints);

                        // Save regardless that's changed or not
                        RVVisit.setLatestVisit(mContext, newVisit);
                    }

                }

            }
        };

        mQueue.execute(task);

    }

    @Override
    public void onEnterRegion(RegionManager manager, RVBeaconRegion region) {
        onEnterRegion((RVRegion) region);
    }

    @Override
    public void onExitGeofence(GeofenceManager manager, String geofenceId) {
        RVGeofence geofence = new RVGeofence();
        geofence.setId(geofenceId);
        onExitRegion(geofence);
    }

    /**
     * Triggered when we exit the region
     */
    void onExitRegion (final RVRegion region) {

        final VisitManager self = this;

        Runnable task = new Runnable() {
            public void run () {

                Boolean hasBeacon = (region instanceof RVBeaconRegion);

                // Get current visit
                final RVVisit visit = getLatestVisit();


                // Check whether the current visit is still the same
                if (visit != null && visit.hasRegion(region)) {

                    // It is the same

                    // Get this touchpoint
                    List<RVTouchpoint> touchpoints = visit.getTouchpointsWithRegion(region);
                    for (final RVTouchpoint touchpoint : touchpoints) {
                        // Move the point out of current touchpoints
                        visit.removeFromCurrentTouchpoints(touchpoint);
                        // Fire event to listener
                        executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mVisitListener.onExitTouchpoint(self, touchpoint, visit);
                            }
                        }, visit);

                        // Save regardless that's changed or not
                        RVVisit.setLatestVisit(mContext, visit);
                    }

                    if (hasBeacon) {

                        // Check if the visit is still in range of beacons
                        boolean activeBeacon = isVisitStillInRangeOfBeacons(visit);

                        if (visit != null && !activeBeacon){

                            // Don't have any active beacon here
                            if (visit != null) {visit.setLastBeaconDetectionTime(new Date());}

                            RVVisit.setLatestVisit(mContext, visit);

                            // Check if this visit is beacon triggered
                            // If so, we schedule a timer to invalidate this visit
                            if (visit != null && visit.isBeaconTriggered()){
                                // This visit should timeout
                                executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scheduleTimer(visit.getKeepAliveTime());
                                    }
                                }, visit);
                            }

                            // Generate event
                            if (visit != null) {
                                executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVisitListener.onPotentiallyExitLocation(self, visit);
                                    }
                                }, visit);
                            }
                        }

                    } else {

                        // Geofence
                        // If no touchpoint is left, then we consider this visit ends
                        // Single thread we can get current touchpoints => immediate consistency
                        if (visit != null && visit.getCurrentTouchpoints().size() == 0){
                            expireVisit();
                        }

                    }



                }

            }
        };

        mQueue.execute(task);
    }

    @Override
    public void onExitRegion(RegionManager manager, RVBeaconRegion region) {
        onExitRegion((RVRegion) region);
    }

    @Override
    public void removeVisitListener() {
        mVisitListener = null;
    }

    @Override
    public void restartGeofenceMonitoring() {
        mGeofenceManager.startMonitoring();
    }

    @Override
    public void setGeofencesToMonitorFor(List<RVGeofence> geofences) {
        mGeofenceManager.setMonitoredGeofences(geofences);
    }

    @Override
    public void setVisitListener(IVisitListener visitListener) {
        mVisitListener = visitListener;
    }

    @Override
    public void startMonitoring() {
        mRegionManager.startMonitoring();
        mGeofenceManager.startMonitoring();
    }

    @Override
    public void stopMonitoring() {
        mRegionManager.stopMonitoring();
        mGeofenceManager.stopMonitoring();
    }
}
