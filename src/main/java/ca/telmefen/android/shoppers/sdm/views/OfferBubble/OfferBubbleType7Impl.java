/*
 * Renders the seventh layout as a secondary bubble only, showing the whole part of the saving
 * value; getBubble returns null.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class OfferBubbleType7Impl extends OfferBubbleTypeAbs {

    public OfferBubbleType7Impl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }

    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        return null;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        // This secondary bubble stores its layout in the shared rootView field, not in
        // recondaryView, and replaces it on each call.
        rootView = ( RelativeLayout ) (( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.layout_offer_template7, null );
        SDMTextView bigNumber = ( SDMTextView ) rootView.findViewById( R.id.big_number );
        SDMTextView unit = ( SDMTextView ) rootView.findViewById( R.id.unit );
        SDMTextView text = ( SDMTextView ) rootView.findViewById( R.id.text );

        switch (offerStyle) {
            case HOME:
                bigNumber.setTextAppearance( mContext, R.style.OfferBubbleTypeSeven_Home_BigNumber );
                unit.setTextAppearance( mContext, R.style.OfferBubbleTypeSeven_Home_Unit );
                text.setTextAppearance( mContext, R.style.OfferBubbleTypeSeven_Home_Text );
                break;

            case FLYER:
                break;

            default:
        }

        sptPrice = splitPrice( savingValue );
        // For "10.00" the big number shows "10". The unit and text views keep their layout text
        // and only get HOME styling.
        bigNumber.setText( sptPrice[0] );

        return rootView;
    }
}
