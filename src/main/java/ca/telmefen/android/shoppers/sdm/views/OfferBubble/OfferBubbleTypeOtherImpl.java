/*
 * Catch-all bubble for unknown type codes and null offers. Both bubble methods return null, so
 * callers receive no view from it.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.View;

import ca.telmefen.android.shoppers.sdm.model.Offer;

public class OfferBubbleTypeOtherImpl extends OfferBubbleTypeAbs {

    public OfferBubbleTypeOtherImpl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }

    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        return null;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        return null;
    }
}
