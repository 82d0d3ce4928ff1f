/*
 * Renders the second bubble layout as a split price, with the whole part in a large field and the
 * cents in a smaller one. The saving value is cut by splitPrice, the whole part is shrunk when
 * long, and a zero cents part is shown as "00". No secondary bubble is produced.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class OfferBubbleType2Impl extends OfferBubbleTypeAbs {

    public OfferBubbleType2Impl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }


    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        rootView = ( RelativeLayout ) (( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.layout_offer_template2, null );
        SDMTextView topFlag = ( SDMTextView ) rootView.findViewById( R.id.top_flag );
        SDMTextView bigNumber = ( SDMTextView ) rootView.findViewById( R.id.big_number );
        SDMTextView smallNumber = ( SDMTextView ) rootView.findViewById( R.id.small_number );
        SDMTextView unit = ( SDMTextView ) rootView.findViewById( R.id.unit );

        // The top flag is hidden for every style. The HOME branch below still styles it, but that
        // has no visible effect while it stays gone.
        topFlag.setVisibility( View.GONE );

        switch (offerStyle) {
            case HOME:
                topFlag.setTextAppearance( mContext, R.style.OfferBubbleTypeTwo_Home_TopFlag );
                bigNumber.setTextAppearance( mContext, R.style.OfferBubbleTypeTwo_Home_BigNumber );
                smallNumber.setTextAppearance( mContext, R.style.OfferBubbleTypeTwo_Home_SmallNumber );
                unit.setTextAppearance( mContext, R.style.OfferBubbleTypeTwo_Home_Unit );
                break;

            case FLYER:
                break;

            default:
        }

        sptPrice = splitPrice( savingValue );
        // A whole part of three or more characters, such as "100" from "100.99", is set to 27 in
        // unit 2 (TypedValue.COMPLEX_UNIT_SP) so it fits the bubble.
        if (sptPrice[0].length() >= 3) {
            bigNumber.setTextSize( 2, 27 );
        }
        bigNumber.setText( sptPrice[0] );

        // When the value has no dot, the array has one element and the small number keeps its
        // layout text.
        if (sptPrice.length > 1) {
            try {
                // Any part that parses to zero, such as "00", becomes "00". Other parts are shown
                // as written, so "5" from "3.5" stays "5".
                if (0 == Integer.parseInt( sptPrice[1] )) {
                    smallNumber.setText( "00" );
                } else {
                    smallNumber.setText( sptPrice[1] );
                }
            } catch (Exception e) {
                if (sptPrice[1].equals( "0" )) {
                    smallNumber.setText( "00" );
                } else {
                    smallNumber.setText( sptPrice[1] );
                }
            }
        }

        return rootView;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        return null;
    }
}
