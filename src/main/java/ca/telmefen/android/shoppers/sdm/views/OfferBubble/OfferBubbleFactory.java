/*
 * Picks and builds the bubble subclass that renders an offer's saving badge, choosing it by a
 * numeric type code. Callers get an OfferBubbleTypeAbs back and then call getBubble or
 * getSecondaryBubble on it. Each subclass fills its own inflated layout from the saving fields
 * that the shared base constructor copies in.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.model.Offer;

public class OfferBubbleFactory {

    /**
     * Returns the bubble implementation matching the offer type (the promotion's type when isPromotion is set).
     */
    public static OfferBubbleTypeAbs getOfferBubble( Context context, Offer offer, boolean isPromotion ) {
        OfferBubbleTypeAbs result;

        if (null != offer) {
            int offerType = offer.OfferType;
            // When isPromotion is true, the code is read from offer.Promotion rather than the
            // offer itself, so the promotion's type picks the layout. The same flag is passed on
            // so the base class also reads the promotion's saving fields.
            switch (isPromotion ? offer.Promotion.OfferType : offerType) {

                case 1:
                    result = new OfferBubbleType1Impl( context, offer, isPromotion );
                    break;
                case 2:
                    result = new OfferBubbleType2Impl( context, offer, isPromotion );
                    break;
                case 3:
                    result = new OfferBubbleType3Impl( context, offer, isPromotion );
                    break;
                case 4:
                    result = new OfferBubbleType4Impl( context, offer, isPromotion );
                    break;
                case 5:
                    result = new OfferBubbleType5Impl( context, offer, isPromotion );
                    break;
                case 6:
                    result = new OfferBubbleType6Impl( context, offer, isPromotion );
                    break;
                case 7:
                    result = new OfferBubbleType7Impl( context, offer, isPromotion );
                    break;
                case 8:
                    result = new OfferBubbleType8Impl( context, offer, isPromotion );
                    break;
                case 9:
                    result = new OfferBubbleType9Impl( context, offer, isPromotion );
                    break;
                // Codes outside 1 to 9 fall to the catch-all implementation, whose two bubble
                // methods both return null.
                default:
                    result = new OfferBubbleTypeOtherImpl( context, offer, isPromotion );
            }
        } else {
            // A null offer also maps to the catch-all. The base constructor then substitutes an
            // empty Offer, and the promotion flag is forced off.
            result = new OfferBubbleTypeOtherImpl( context, null, false );
        }

        return result;
    }
}
