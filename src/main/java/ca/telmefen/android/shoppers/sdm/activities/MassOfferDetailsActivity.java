/*
 * Mass-offer variant of the offer detail screen: it sets isMassOffer after the base onCreate,
 * unwraps a nested OfferDetails when one is present, fetches through a MassOfferDetailRequest, and
 * adds to the list directly. finishActivity also closes this activity once the base version has
 * run.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.os.Bundle;

import ca.telmefen.android.shoppers.sdm.core.requests.MassOfferDetailRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferDetailRequest;
import ca.telmefen.android.shoppers.sdm.model.Offer;

public class MassOfferDetailsActivity extends AbstractOfferDetailActivity {

    @Override
    public void finishActivity() {
        super.finishActivity();
        // finish() comes after the base finishActivity, so its work runs before this activity
        // closes.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMassOffer = true;
    }

    @Override
    protected Offer getOffer(Offer offer) {
        // Returns offer.OfferDetails only when both offer and its details are non-null; otherwise
        // it returns offer itself, which may be null.
        return offer!= null && offer.OfferDetails!= null? offer.OfferDetails:offer;
    }

    @Override
    protected OfferDetailRequest getOfferDetailRequest() {
        return new MassOfferDetailRequest();
    }

    @Override
    void doAddToList(Offer offer) {
        addToList(offer);
    }
}
