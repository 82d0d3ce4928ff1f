/*
 * Flyer variant of the offer detail screen: it uses the offer unchanged, fetches details through a
 * FlyerDetailRequest, and adds to the list by calling addToList directly.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import ca.telmefen.android.shoppers.sdm.core.requests.FlyerDetailRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferDetailRequest;
import ca.telmefen.android.shoppers.sdm.model.Offer;

public class FlyerOfferDetailsActivity extends AbstractOfferDetailActivity {

    @Override
    protected Offer getOffer(Offer offer) {
        return offer;
    }

    @Override
    protected OfferDetailRequest getOfferDetailRequest() {
        return new FlyerDetailRequest();
    }

    @Override
    void doAddToList(Offer offer) {
        addToList(offer);
    }
}
