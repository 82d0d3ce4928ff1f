/*
 * Reacts to Rover SDK visit events by collecting deck cards into one grouped message feed. Most
 * callbacks only write a debug log, and only when RoverConfig.isDebugLoggingEnabled returns true
 * for the given context. On touchpoint entry, a deck that belongs to the current visit, is not yet
 * delivered and has cards gets its cards added to the UiManager singleton, and then one grouped
 * notification is posted whose intent targets CardListActivity. When the visit expires,
 * notifications under the "GroupedNotifications" key are cancelled, and shouldCreateVisit lets
 * every visit start.
 */
package co.elsavia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.elsavia.core.model.RVCard;
import co.elsavia.core.model.RVLocation;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;
import co.elsavia.core.ui.UiManager;
import co.elsavia.core.ui.activity.CardListActivity;

public class MessageFeedExperience implements IRoverExperience {

    public static final String TAG = MessageFeedExperience.class.getSimpleName();

    @Override
    public void onClickCard(Context context, RVVisit currentVisit, RVCard card, String action) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onClickCard() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onCreateVisit(Context context, RVVisit currentVisit) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onCreateVisit() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onDismissCardActivity(Context context) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onDismissCardActivity() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onDisplayCard(Context context, RVVisit currentVisit, RVCard card) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onDisplayCard() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onDisplayCardListActivity(Context context, Activity currentActivity) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onDisplayCardListActivity() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onEnterLocation(Context context, RVVisit currentVisit, RVLocation location) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onEnterLocation() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onEnterTouchpoint(Context context, RVVisit currentVisit, RVTouchpoint touchpoint) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onEnterTouchpoints() is called from MessageFeedExperience");
        }

        // A touchpoint with no deck produces nothing beyond the optional log line.
        if (touchpoint.hasDeck()) {
            String currentDeckID = touchpoint.getDeckId();
            // An id the visit does not hold is skipped here, so the lookups below only run for
            // decks the visit knows.
            if (currentVisit.hasDeckWithId(currentDeckID)) {
                // Both conditions must hold, so a delivered deck or one with no cards posts
                // nothing. This method does not mark the deck delivered itself, so whether
                // re-entering the touchpoint posts again depends on how isDelivered changes
                // elsewhere.
                if (!currentVisit.getDeckWithId(currentDeckID).isDelivered() && currentVisit.getDeckWithId(currentDeckID).hasCards()) {
                    // The cards are handed to the UiManager before the notification is posted;
                    // keep this order if the notification's target relies on those cards.
                    UiManager.getInstance(context).addCards(currentVisit.getCardsForDeck(currentDeckID));
                    // Unlike the per-deck notifications in the Nearby experiences, this intent
                    // carries no deck id extra; the visit and deck are passed to the UiManager
                    // instead.
                    UiManager.getInstance(context).sendGroupedNotification(currentVisit, currentVisit.getDeckWithId(currentDeckID), new Intent(context, CardListActivity.class));
                }
            }
        }
    }

    @Override
    public void onExitTouchpoint(Context context, RVVisit currentVisit, RVTouchpoint currentTouchpoint) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onExitTouchpoints() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onPotentiallyExitLocation(Context context, RVVisit currentVisit, RVLocation currentLocation, long potentialExitTime) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onPotentiallyExitLocation() is called from MessageFeedExperience");
        }
    }

    @Override
    public void onVisitExpire(Context context, RVVisit currentVisit) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onVisitExpire() is called from MessageFeedExperience");
        }

        // The key must match the one the UiManager files grouped notifications under, or nothing
        // is cancelled.
        UiManager.getInstance(context).cancelAllNotifications("GroupedNotifications");
    }

    @Override
    public boolean shouldCreateVisit(Context context, RVVisit currentVisit) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "shouldCreateVisit() is called from MessageFeedExperience");
        }

        // Returning true means this experience never stops a visit from being created.
        return true;
    }

    @Override
    public void willDismissCardListActivity(Context context, Activity activityToDismiss) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "willDismissCardListActivity() is called from MessageFeedExperience");
        }
    }

    @Override
    public void willDisplayCardListActivity(Context context, Activity activityToDisplay) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "willDisplayCardListActivity() is called from MessageFeedExperience");
        }
    }

}
