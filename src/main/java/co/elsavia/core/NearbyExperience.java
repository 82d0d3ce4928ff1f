/*
 * Posts one notification per deck as the user enters touchpoints, and cancels it once the deck is
 * no longer referenced. The visit's set of current decks is the shared state. Entry adds the deck
 * before notifying, so a second touchpoint pointing at the same deck does not post it again. Exit
 * removes the deck only when isDeckReferencedByTouchpoints is false for its id. A deck with an
 * avatar URL has its bitmap fetched and its notification sent on a new thread; otherwise the
 * notification goes out at once with no icon. Visit expiry cancels the "IndividualNotifications"
 * group, and the other callbacks only log when debug logging is on.
 */
package co.elsavia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import co.elsavia.core.model.RVCard;
import co.elsavia.core.model.RVDeck;
import co.elsavia.core.model.RVLocation;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;
import co.elsavia.core.ui.UiManager;
import co.elsavia.core.ui.activity.CardListActivity;

public class NearbyExperience implements IRoverExperience {

    public static final String TAG = NearbyExperience.class.getSimpleName();

    @Override
    public void onClickCard(Context context, RVVisit currentVisit, RVCard card, String action) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onClickCard() is called from NearbyExperience");
        }
    }

    @Override
    public void onCreateVisit(Context context, RVVisit currentVisit) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onCreateVisit() is called from NearbyExperience");
        }
    }

    @Override
    public void onDismissCardActivity(Context context) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onDismissCardActivity() is called from NearbyExperience");
        }
    }

    @Override
    public void onDisplayCard(Context context, RVVisit currentVisit, RVCard card) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onDisplayCard() is called from NearbyExperience");
        }
    }

    @Override
    public void onDisplayCardListActivity(Context context, Activity currentActivity) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onDisplayCardListActivity() is called from NearbyExperience");
        }
    }

    @Override
    public void onEnterLocation(Context context, RVVisit currentVisit, RVLocation location) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onEnterLocation() is called from NearbyExperience");
        }
    }

    @Override
    public void onEnterTouchpoint(final Context context, final RVVisit currentVisit, RVTouchpoint touchpoint) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onEnterTouchpoints() is called from NearbyExperience");
        }

        if (touchpoint.hasDeck()) {
            final String currentDeckID = touchpoint.getDeckId();
            // Deck ids the visit does not hold are ignored, so getDeckWithId below is only called
            // for a known id.
            if (currentVisit.hasDeckWithId(currentDeckID)) {

                // The deck is fetched once for the current-deck check; later steps fetch it again
                // by the same id.
                RVDeck currentDeck = currentVisit.getDeckWithId(currentDeckID);
                if (!currentVisit.isCurrentDeck(currentDeck)) { // only handle decks not yet in the list of decks we know about

                    // Add the deck to the list of current decks that we know about
                    currentVisit.addToCurrentDecks(currentDeck);

                    // Create an intent to add to the notification
                    final Intent intent= new Intent(context, CardListActivity.class);
                    // Whatever reads this intent must use the same "IntentExtraDeckID" key to get
                    // the deck id back.
                    intent.putExtra("IntentExtraDeckID", currentDeckID);

                    final String iconUrl = currentVisit.getDeckWithId(currentDeckID).getAvatarUrl();
                    // TextUtils.isEmpty is true for both null and "", so either case takes the
                    // immediate branch without an icon.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // Loading a bitmap from a URL is network work, which Android does not
                        // allow on the main thread. The fetch and the send run on a new thread, so
                        // this method returns before the notification is posted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Fetch the avatar image and use it for the individual notification
                                Bitmap icon = UiManager.getInstance(context).getBitmapFromUrl(iconUrl);
                                // The deck is read again by id at send time, on the worker thread.
                                UiManager.getInstance(context).sendIndividualNotification(icon, currentVisit.getDeckWithId(currentDeckID), intent);
                            }
                        }).start();
                    } else {
                        // Send a notification as per normal
                        UiManager.getInstance(context).sendIndividualNotification(null, currentVisit.getDeckWithId(currentDeckID), intent);
                    }
                }
            }
        }
    }

    @Override
    public void onExitTouchpoint(Context context, RVVisit currentVisit, RVTouchpoint touchpoint) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onExitTouchpoints() is called from NearbyExperience");
        }

        if (touchpoint.hasDeck()) {
            String currentDeckID = touchpoint.getDeckId();
            if (currentVisit.hasDeckWithId(currentDeckID)) {
                // If isDeckReferencedByTouchpoints is still true for this id, the deck stays
                // current and its notification stays up.
                if (!currentVisit.isDeckReferencedByTouchpoints(currentDeckID)) {
                    // Removal lets a later entry pass the isCurrentDeck check again. For example,
                    // enter T with deck D and a notification is posted; exit T with D unreferenced
                    // and D is removed and its notification cancelled; enter T again and a new
                    // notification is posted.
                    currentVisit.removeFromCurrentDecks(currentVisit.getDeckWithId(currentDeckID));

                    // Cancel an individual notification when a user exits a touchpoint
                    UiManager.getInstance(context).cancelIndividualNotification(currentVisit.getDeckWithId(touchpoint.getDeckId()));
                }
            }
        }
    }

    @Override
    public void onPotentiallyExitLocation(Context context, RVVisit currentVisit, RVLocation currentLocation, long potentialExitTime) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onPotentiallyExitLocation() is called from NearbyExperience");
        }
    }

    @Override
    public void onVisitExpire(Context context, RVVisit currentVisit) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onVisitExpire() is called from NearbyExperience");
        }

        // The key must match the one the UiManager files individual notifications under, or
        // nothing is cancelled.
        UiManager.getInstance(context).cancelAllNotifications("IndividualNotifications");
    }

    @Override
    public boolean shouldCreateVisit(Context context, RVVisit currentVisit) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "shouldCreateVisit() is called from NearbyExperience");
        }

        // Returning true means no visit is ever blocked by this experience.
        return true;
    }

    @Override
    public void willDismissCardListActivity(Context context, Activity activityToDismiss) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "willDismissCardListActivity() is called from NearbyExperience");
        }
    }

    @Override
    public void willDisplayCardListActivity(Context context, Activity activityToDisplay) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "willDisplayCardListActivity() is called from NearbyExperience");
        }
    }

}
