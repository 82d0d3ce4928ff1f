/*
 * Renders the fifth layout as a secondary bubble only: getBubble returns null. getSecondaryBubble
 * fills a flag line from a format string with the saving unit, and fills a big number with the
 * whole part of the saving value. The type 8 bubble inflates the same layout.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class OfferBubbleType5Impl extends OfferBubbleTypeAbs {

    public OfferBubbleType5Impl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }

    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        return null;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        // The inflated layout is kept in the shared recondaryView field, which each call replaces.
        recondaryView = ( RelativeLayout ) (( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.layout_offer_template5, null );
        SDMTextView flag = ( SDMTextView ) recondaryView.findViewById( R.id.flag );
        SDMTextView bigNumber = ( SDMTextView ) recondaryView.findViewById( R.id.big_number );
        SDMTextView text = ( SDMTextView ) recondaryView.findViewById( R.id.text );

        switch (offerStyle) {
            case HOME:
                // HOME styling reuses the type 8 style set, which matches the shared layout.
                flag.setTextAppearance( mContext, R.style.OfferBubbleTypeEight_Home_Flag );
                bigNumber.setTextAppearance( mContext, R.style.OfferBubbleTypeEight_Home_BigNumber );
                text.setTextAppearance( mContext, R.style.OfferBubbleTypeEight_Home_Text );
                break;
            case FLYER:
                break;
            default:
        }

        try {
            bigNumber.setText( Integer.parseInt( savingValue ) );
        } catch (Exception e) {
            // A dotted value such as "3.00" fails integer parsing and shows only "3". A value
            // without a dot that still fails is shown whole.
            if (savingValue.contains( "." )) {
                String[] arr = savingValue.split( "\\." );
                if (arr.length > 0) {
                    bigNumber.setText( arr[0] );
                }
            } else {
                bigNumber.setText( savingValue );
            }
        }

        // The flag reads mOffer.SavingUnit directly rather than the promotion-aware savingUnit
        // field, so promotion bubbles show the offer's own unit.
        try {
            int unitInt = Integer.parseInt( mOffer.SavingUnit );
            flag.setText( mContext.getString( R.string.buy_2_get, unitInt ) );
        } catch (Exception e) {
            // The unit goes to R.string.buy_2_get as an Integer when it parses, and as the raw
            // string otherwise.
            flag.setText( mContext.getString( R.string.buy_2_get, mOffer.SavingUnit ) );
        }

        return recondaryView;
    }
}
