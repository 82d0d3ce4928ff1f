/*
 * Renders the sixth bubble layout, which shows only the saving text, in upper case, in a single
 * message view. No secondary bubble is produced.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

public class OfferBubbleType6Impl extends OfferBubbleTypeAbs {

    public OfferBubbleType6Impl( Context context, Offer data, boolean isPromotion ) {
        super( context, data, isPromotion );
    }

    @Override
    public View getBubble( OFFER_STYLE offerStyle ) {
        rootView = ( RelativeLayout ) (( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.layout_offer_template6, null );
        SDMTextView savingMsg = ( SDMTextView ) rootView.findViewById( R.id.saving_msg );

        switch (offerStyle) {
            case HOME:
                savingMsg.setTextAppearance( mContext, R.style.OfferBubbleTypeSix_Home_SavingMessage );
                break;

            case FLYER:
                break;

            default:
        }

        // toUpperCase without a Locale uses the device's default locale, so the casing follows
        // that locale's rules. The text comes from the promotion when one was selected in the base
        // constructor.
        savingMsg.setText( savingText.toUpperCase() );

        return rootView;
    }

    @Override
    public View getSecondaryBubble( OFFER_STYLE offerStyle ) {
        return null;
    }
}
