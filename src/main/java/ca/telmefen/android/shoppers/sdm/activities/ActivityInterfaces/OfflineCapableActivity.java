/*
 * Declares the pair of calls an implementing class uses to switch between online and offline
 * modes.
 */
package ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces;

public interface OfflineCapableActivity {
    public abstract void goOnline();
    public abstract void goOffline();
}
