/*
 * Builds a POST to the mass-offer details endpoint and, through OfferDetailRequest, lets callers
 * set an offer id and send without knowing this concrete type.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class MassOfferDetailRequest extends BaseRequest implements OfferDetailRequest{

    private PostParams postParams = new PostParams();

    public MassOfferDetailRequest() {
        super("massoffers/v1/details?", APIManager.Method.POST);
    }


    /**
     * Satisfies OfferDetailRequest; the interface's request method is inherited from the base
     * class.
     */
    @Override
    public void setOfferId(String offerId)
    {
        this.postParams.OfferId=offerId;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }
    private class PostParams extends BasePostParams {
        public String OfferId;
    }
}
