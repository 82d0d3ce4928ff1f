/*
 * Base for the app's screens: it runs the analytics emitter between onStart and onStop, launches
 * re-authentication on each resume of a ReAuthInterface screen, and sorts the API errors reported
 * to it as APIResponseErrorListener. onGlobalError routes network errors to going offline, the
 * offline recovery screen or a message, and server errors to the server error recovery screen or a
 * message, depending on which marker interfaces the subclass implements. When a recovery screen
 * returns RESULT_OK, onActivityResult brings the subclass back online and calls its recovery
 * method. With offlineAutoRecover set, a connectivity receiver lives between onResume and onPause.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ReAuthInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.analytics.RSDMAnalytics;
import ca.telmefen.android.shoppers.sdm.database.DatabaseHelper;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.ERROR_CODES;

/**
 * The app's screens: their database helper, action bar and progress dialog,
 * and what happens on the errors the API reports. Without a network, a screen
 * that can work offline goes offline, else the offline screen shows; a server
 * error shows the server error screen. Either returns RESULT_OK (request 10)
 * once the app can go on, and the screen recovers. Screens behind a
 * re-authentication ask for the password again after 20 minutes.
 */
public abstract class BaseActivity extends OrmLiteBaseActivity<DatabaseHelper> implements APIResponseErrorListener {

    protected static final int REQUEST_RECOVER = 10;
    /**
     * Request code that onActivityResult treats as the re-authentication result for
     * ReAuthInterface screens.
     */
    private static final int REQUEST_REAUTHENTICATION = 0;

    protected ActionBar actionBar;
    protected SDMProgressDialog progressDialog;
    /** Whether this screen finishes with RESULT_OK by itself once the network is back. */
    protected boolean offlineAutoRecover;

    /**
     * Every connectivity change is checked against SDMUtils.isNetworkWorking; a change that leaves
     * the network down is ignored and the screen stays open.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SDMUtils.isNetworkWorking(context)) {
                BaseActivity.this.setResult(RESULT_OK);
                BaseActivity.this.finish();
            }
        }
    };
    /**
     * Tracks registration so the receiver is registered at most once and unregistered only when
     * registered; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean mConnectivityReceiverRegistered;

    @Override
    protected void onStart() {
        super.onStart();
        RSDMAnalytics.getInstance(this).startEmitter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isFinishing check keeps a screen that is already closing, for instance one finished
        // by a failed re-authentication in onActivityResult, from starting another one.
        if (this instanceof ReAuthInterface && !isFinishing()) {
            SDMUtils.launchReAuthentication(this);
        }
        // Checked on each resume, so setting offlineAutoRecover after onResume takes effect at the
        // next resume.
        if (offlineAutoRecover && !mConnectivityReceiverRegistered) {
            registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mConnectivityReceiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        // Pairs with onResume, so no connectivity broadcast reaches a paused screen.
        if (mConnectivityReceiverRegistered) {
            unregisterReceiver(mConnectivityReceiver);
            mConnectivityReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        RSDMAnalytics.getInstance(this).stopEmitter(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recovery runs only for request 10 with RESULT_OK; goOnline comes first so an
        // offline-capable screen is back online before it recovers. A screen implementing both
        // recover interfaces gets only recoverFromNetworkError, even after the server error
        // screen.
        if (requestCode == REQUEST_RECOVER && resultCode == RESULT_OK) {
            if (this instanceof OfflineCapableActivity) {
                ((OfflineCapableActivity) this).goOnline();
            }
            if (this instanceof NetworkRecoverInterface) {
                ((NetworkRecoverInterface) this).recoverFromNetworkError();
            } else if (this instanceof ServerErrorRecoverInterface) {
                ((ServerErrorRecoverInterface) this).recoverFromServerError();
            }
        } else if (requestCode == REQUEST_REAUTHENTICATION && this instanceof ReAuthInterface && resultCode != RESULT_OK) {
            // Reached when request 0 comes back with anything but RESULT_OK on a ReAuthInterface
            // screen, such as a cancel, so the screen behind the re-authentication closes.
            finish();
        }
    }

    /**
     * TIMEOUT, NO_CONNECTION and NETWORK are the network errors; every other code falls through to
     * the server checks in onGlobalError.
     */
    private boolean isNetworkError(int errorCode) {
        return errorCode == ERROR_CODES.TIMEOUT.code || errorCode == ERROR_CODES.NO_CONNECTION.code
                || errorCode == ERROR_CODES.NETWORK.code;
    }

    /**
     * Starts the given recovery screen for request 10, telling it to recover by itself and whether
     * the network works right now; it slides in from the bottom while this screen gets no exit
     * animation.
     */
    private void showRecoveryScreen(Class<? extends OfflineActivity> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("EXTRA_OFFLINE_AUTO_RECOVER", true);
        intent.putExtra("isInternetConnectionAvailable", SDMUtils.isNetworkWorking(this));
        startActivityForResult(intent, REQUEST_RECOVER);
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * @return whether the error was dealt with here
     */
    @Override
    public boolean onGlobalError(String message, int errorCode, String errorData) {
        // Dismissed first for every error, even on a finishing screen, so the dialog does not stay
        // up after a failed request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isFinishing()) {
            return true;
        }
        // A screen that is both offline-capable and network-recoverable goes offline instead of
        // showing the offline screen; without either interface a timeout gets its own message and
        // other network errors the generic one.
        if (isNetworkError(errorCode)) {
            if (this instanceof OfflineCapableActivity) {
                ((OfflineCapableActivity) this).goOffline();
            } else if (this instanceof NetworkRecoverInterface) {
                showRecoveryScreen(OfflineActivity.class);
            } else {
                SDMUtils.showServerErrorMessage(this, getString(errorCode == ERROR_CODES.TIMEOUT.code
                        ? R.string.timeout_error_message : R.string.error_network));
            }
            return true;
        }
        // Server errors are SERVER, PARSE_ERROR or any code of 500 or more, so an HTTP 503 counts
        // here while a 404 matches neither group and returns false.
        if (errorCode == ERROR_CODES.SERVER.code || errorCode == ERROR_CODES.PARSE_ERROR.code || errorCode >= 500) {
            if (this instanceof ServerErrorRecoverInterface) {
                showRecoveryScreen(ServerErrorActivity.class);
            } else {
                SDMUtils.showServerErrorMessage(this, getString(R.string.error_server));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onError(boolean isHandled, String message, int errorCode, String errorData) {
        // Shows the generic server message with the code appended, such as ": 404", unless the
        // error was already handled or the screen is closing.
        if (!isHandled && !isFinishing()) {
            SDMUtils.showServerErrorMessage(this, getString(R.string.error_server) + ": " + errorCode);
        }
    }

    /** Tells the user the card number or the password is wrong. */
    public void showLoginError() {
        SDMUtils.showServerErrorMessage(this, getString(R.string.login_error));
    }
}
