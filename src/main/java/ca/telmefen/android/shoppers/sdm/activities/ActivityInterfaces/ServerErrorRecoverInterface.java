package ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces;

/**
 * Server-error counterpart of NetworkRecoverInterface; implementers offer their own recovery.
 */
public interface ServerErrorRecoverInterface {
	/**
	 * Implement this if the activity can do some operation/UI to help the user recover from a
	 * server error.
	 */
	public void recoverFromServerError();
}
