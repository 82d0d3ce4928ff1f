/*
 * Renders the first bubble layout, showing only the whole-number part of the saving value in its
 * big number field, and offers no secondary bubble.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class OfferBubbleType1Impl extends OfferBubbleTypeAbs {

    public OfferBubbleType1Impl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }

    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        // Each call inflates a fresh layout with no parent and stores it in the shared rootView
        // field, replacing any earlier one.
        rootView = ( RelativeLayout ) (( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.layout_offer_template1, null );
        SDMTextView bigNumber = ( SDMTextView ) rootView.findViewById( R.id.big_number );
        SDMTextView percent = ( SDMTextView ) rootView.findViewById( R.id.percent );
        SDMTextView off = ( SDMTextView ) rootView.findViewById( R.id.off );

        // Only the HOME style overrides text appearances; FLYER and DETAILS keep whatever the
        // layout defines.
        switch (offerStyle) {
            case HOME:
                bigNumber.setTextAppearance( mContext, R.style.OfferBubbleTypeOne_Home_BigNumber );
                percent.setTextAppearance( mContext, R.style.OfferBubbleTypeOne_Home_Percent );
                off.setTextAppearance( mContext, R.style.OfferBubbleTypeOne_Home_Off );
                break;

            case FLYER:
                break;

            default:
        }

        // splitPrice cuts on the dot, so a saving value of "25.50" yields ["25","50"] and only
        // "25" is shown. The percent and off views keep their layout text.
        sptPrice = splitPrice( savingValue );
        bigNumber.setText( sptPrice[0] );

        return rootView;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        return null;
    }
}
