/*
 * Declares setting an offer id and sending with response and error listeners, so offer-detail
 * types can be swapped.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;

public interface OfferDetailRequest {

    public void request( APIResponseListener listener, APIResponseErrorListener errorListener );
    public void setOfferId(String offerId);
}
