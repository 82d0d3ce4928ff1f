/*
 * Renders the third bubble layout, which pairs the saving unit, followed by a slash, with a price
 * split into whole and fractional parts. The split first tries integer parsing and otherwise works
 * on the string directly, padding a one-digit fraction to two digits. No secondary bubble is
 * produced.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class OfferBubbleType3Impl extends OfferBubbleTypeAbs {

    public OfferBubbleType3Impl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }

    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        rootView = ( RelativeLayout ) (( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.layout_offer_template3, null );
        SDMTextView amount = ( SDMTextView ) rootView.findViewById( R.id.amount );
        SDMTextView bigNumber = ( SDMTextView ) rootView.findViewById( R.id.big_number );
        SDMTextView smallNumber = ( SDMTextView ) rootView.findViewById( R.id.small_number );

        switch (offerStyle) {
            case HOME:
                amount.setTextAppearance( mContext, R.style.OfferBubbleTypeThree_Home_Amount );
                bigNumber.setTextAppearance( mContext, R.style.OfferBubbleTypeThree_Home_BigNumber );
                break;

            case FLYER:
                break;

            default:
        }

        // The unit is shown with a trailing slash, so a unit of "2" reads "2/".
        amount.setText( savingUnit + "/" );

        // Integer.parseInt accepts only whole numbers, so any value with a dot, such as "4.99",
        // throws here and is handled by the string branch below.
        try {
            int numberSale = Integer.parseInt( savingValue );
            double decimal = Double.parseDouble( savingValue ) - numberSale;

            bigNumber.setText( numberSale );
            smallNumber.setText( String.valueOf( decimal * 100 ) );

        } catch (Exception e) {
            // With a dot present, the part before it becomes the big number and the part after it
            // the small number.
            if (savingValue.contains( "." )) {
                String[] arr = savingValue.split( "\\." );
                if (arr.length > 0) {
                    bigNumber.setText( arr[0] );

                    // A fraction of "0" is hidden, and a single digit is padded, so "2.5" shows
                    // "50". Longer fractions such as "99" are shown as written.
                    if (arr[1].equals( "0" )) {
                        smallNumber.setText( "" );
                    } else if (arr[1].length() == 1) {
                        smallNumber.setText( arr[1] + "0" );
                    } else {
                        smallNumber.setText( arr[1] );
                    }
                }
            } else {
                // A value with no dot that still failed to parse, such as plain text, is shown
                // whole with an empty fraction.
                bigNumber.setText( savingValue );
                smallNumber.setText( "" );
            }
        }
        return rootView;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        return null;
    }
}
