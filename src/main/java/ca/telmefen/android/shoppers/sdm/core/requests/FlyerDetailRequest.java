/*
 * Builds an offer-detail POST request: the constructor fixes endpoint and method, setOfferId
 * writes into one parameter object, and getPostParams returns that same object.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class FlyerDetailRequest extends BaseRequest
        implements
        OfferDetailRequest {

    private PostParams postParams = new PostParams();

    public FlyerDetailRequest() {
        super("tprs/v1/get-offer-details?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String OfferId;
    }


    @Override
    public void setOfferId(String offerId) {
        // Overwrites any earlier id; a null id is stored unchanged.
        postParams.OfferId = offerId;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

}
