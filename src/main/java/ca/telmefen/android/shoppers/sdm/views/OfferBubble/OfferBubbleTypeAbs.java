/*
 * Base for every offer bubble: it extends View and, through its offer constructor, copies the
 * saving value, unit and text from either the offer or its promotion into fields the subclasses
 * read. Subclasses implement getBubble and getSecondaryBubble. Each inflates a layout into
 * rootView or recondaryView and fills it from those fields, with splitPrice as the shared way to
 * cut a value on its dot.
 */
package ca.telmefen.android.shoppers.sdm.views.OfferBubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.model.Offer;

public abstract class OfferBubbleTypeAbs extends View {

    /**
     * Selects the per-screen styling; the subclasses shown restyle only for HOME.
     */
    public enum OFFER_STYLE {
        HOME, FLYER, DETAILS
    }

    private static String TAG = OfferBubbleTypeAbs.class.getSimpleName();

    Context mContext;
    Offer mOffer;
    RelativeLayout rootView;
    RelativeLayout recondaryView;
    /**
     * Holds the last splitPrice result, set by the subclass that computed it.
     */
    protected String[] sptPrice;
    protected String savingValue;
    protected String savingUnit;
    protected String savingText;
    protected boolean isPromotion;


    public OfferBubbleTypeAbs( Context context ) {
        super( context );
    }

    public OfferBubbleTypeAbs( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public OfferBubbleTypeAbs( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public OfferBubbleTypeAbs( Context context, Offer data, boolean isPromotion ) {
        super( context );
        mContext = context;
        this.isPromotion = isPromotion;

        if (data != null) {
            mOffer = data;
        } else {
            // A null offer is replaced by a default Offer, so the field reads below do not
            // dereference null.
            mOffer = new Offer();
        }


        // The promotion's fields are used only when isPromotion is set and a promotion exists.
        // Otherwise the offer's own fields are copied, even when isPromotion is true.
        if (isPromotion && mOffer.Promotion != null) {
            this.savingValue = mOffer.Promotion.SavingValue;
            this.savingUnit = mOffer.Promotion.SavingUnit;
            this.savingText = mOffer.Promotion.SavingText;
        } else {
            this.savingValue = mOffer.SavingValue;
            this.savingUnit = mOffer.SavingUnit;
            this.savingText = mOffer.SavingText;
        }

    }

    public abstract View getBubble( OFFER_STYLE offerStyle );

    public abstract View getSecondaryBubble( OFFER_STYLE offerStyle );

    /**
     * Trims and then splits on a literal dot, which the regex must escape. So " 3.49 " gives
     * ["3","49"] and "3" gives ["3"].
     */
    protected String[] splitPrice( String price ) {
        price = price.trim();
        return price.split( "\\." );
    }
}
