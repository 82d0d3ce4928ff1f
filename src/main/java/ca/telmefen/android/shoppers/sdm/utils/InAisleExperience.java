/*
 * Handles touchpoint enter and exit events from the nearby-experience library. On entry, a deck
 * that is not yet current is marked current. If the deck's meta holds a url, the customer id is
 * added to it as an id query parameter and the app flag shouldWebViewShowUp is set. A notification
 * is then sent that opens BeaconWebViewActivity, but only when the all-notifications preference is
 * on. The url and deck details are saved to preferences in either case. On exit the flag is
 * cleared and the saved fields are blanked.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.BeaconWebViewActivity;

import co.elsavia.core.NearbyExperience;
import co.elsavia.core.RoverConfig;
import co.elsavia.core.model.RVDeck;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;
import co.elsavia.core.ui.UiManager;

public class InAisleExperience extends NearbyExperience {

    @Override
    public void onEnterTouchpoint(Context context, RVVisit visit, RVTouchpoint touchpoint) {
        if (RoverConfig.isDebugLoggingEnabled(context)) {
            Log.d(TAG, "onEnterTouchpoints() is called from NearbyExperience");
        }

        if (touchpoint.hasDeck()) {
            String deckId = touchpoint.getDeckId();
            RVDeck deck = visit.getDeckWithId(deckId);
            if (deck != null) {
                // Only a deck that is not yet current is acted on, so repeated entries while it
                // stays current do nothing.
                if (!visit.isCurrentDeck(deck)) {
                    visit.addToCurrentDecks(deck);

                    // A deck without a url is still added to the current decks but triggers
                    // nothing else.
                    String url = (String) deck.getMeta().get("url");

                    if (url != null) {

                        SDMPreference pref = SDMPreference.getInstance(context);

                        // "page" becomes "page?id=42" and "page?a=1" becomes "page?a=1&id=42" for
                        // customer id 42. A "?" only at index 0 is not counted, so "?id=" is
                        // appended.
                        url += url.indexOf("?") > 0 ? "&id=" : "?id=";
                        url += visit.getCustomer().getCustomerId();

                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher);

                        ((SDMApplication) context.getApplicationContext()).shouldWebViewShowUp = true;

                        // The intent carries the final url, the deck title and the visited deck's
                        // notification, title, avatar url and id for the web view screen.
                        Intent intent = new Intent(context, BeaconWebViewActivity.class);
                        intent.putExtra("ROVER_WEBVIEW_CALLER", "NOTIFICATION");
                        intent.putExtra("WEBVIEW_URL", url);
                        intent.putExtra("WEBVIEW_TITLE", deck.getTitle());
                        intent.putExtra("ROVER_VISITED_DECK_NOTIFICATION", visit.getDeckWithId(deckId).getNotification());
                        intent.putExtra("ROVER_VISITED_DECK_TITLE", visit.getDeckWithId(deckId).getTitle());
                        intent.putExtra("ROVER_VISITED_DECK_AVATAR", visit.getDeckWithId(deckId).getAvatarUrl());
                        intent.putExtra("ROVER_VISITED_DECK_ID", visit.getDeckWithId(deckId).getId());
                        // The notification depends on the preference, but the data below is saved
                        // either way.
                        if (pref.getAllNotificationSetting())
                            UiManager.getInstance(context)
                                    .sendIndividualNotification(icon, visit.getDeckWithId(deckId), intent);

                        // Saves the same url and deck fields that were put in the intent.
                        pref.setRoverData(url,
                                deck.getTitle(),
                                visit.getDeckWithId(deckId).getNotification(),
                                visit.getDeckWithId(deckId).getTitle(),
                                visit.getDeckWithId(deckId).getAvatarUrl(),
                                visit.getDeckWithId(deckId).getId()
                        );

                    }
                }
            }
        }
    }

    @Override
    public void onExitTouchpoint(Context context, RVVisit visit, RVTouchpoint touchpoint) {
        // The library's own exit handling runs first, then the app's flag and saved fields are
        // cleared.
        super.onExitTouchpoint(context, visit, touchpoint);

        ((SDMApplication) context.getApplicationContext()).shouldWebViewShowUp = false;

        // Empty strings stand for no active deck in each of the six saved fields.
        SDMPreference.getInstance(context).setRoverData("", "", "", "", "", "");
    }
}
