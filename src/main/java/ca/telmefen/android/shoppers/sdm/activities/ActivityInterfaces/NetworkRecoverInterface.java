package ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces;

/**
 * Activities implement this to offer their own way out of a network error.
 */
public interface NetworkRecoverInterface {
    /**
     * Implement this if the activity can do some operation/UI to help the user recover from network
     * connection error.
     */
    public void recoverFromNetworkError();
}
