package co.elsavia.core;

import android.app.Activity;
import android.content.Context;

import co.elsavia.core.model.RVCard;
import co.elsavia.core.model.RVLocation;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;

/**
 * The interface definition of the callback methods that occur within the Rover SDK. Any method
 * that is called within the lifecycle of an app experience can trigger any number of custom
 * actions and events that can be handled here.
 *
 *@see co.elsavia.core.MessageFeedExperience
 *@see co.elsavia.core.NearbyExperience
 *
 */
public interface IRoverExperience {

    /**
     * The action string is passed through as given; the shown implementations only log this call.
     */
    void onClickCard(Context context, RVVisit currentVisit, RVCard card, String action);

    void onCreateVisit(Context context, RVVisit currentVisit);

    void onDismissCardActivity(Context context);

    void onDisplayCard(Context context, RVVisit currentVisit, RVCard currentCard);

    void onDisplayCardListActivity(Context context, Activity currentActivity);

    void onEnterLocation(Context context, RVVisit currentVisit, RVLocation currentLocation);

    void onEnterTouchpoint(Context context, RVVisit currentVisit, RVTouchpoint currentTouchpoint);

    void onExitTouchpoint(Context context, RVVisit currentVisit, RVTouchpoint currentTouchpoint);

    /**
     * potentialExitTime is a long; none of the shown implementations read it.
     */
    void onPotentiallyExitLocation(Context context, RVVisit currentVisit, RVLocation currentLocation, long potentialExitTime);

    void onVisitExpire(Context context, RVVisit currentVisit);

    /**
     * Returning false stops the visit from being created; every shown implementation returns true.
     */
    boolean shouldCreateVisit(Context context, RVVisit currentVisit);

    void willDismissCardListActivity(Context context, Activity activityToDismiss);

    void willDisplayCardListActivity(Context context, Activity activityToDisplay);
}
