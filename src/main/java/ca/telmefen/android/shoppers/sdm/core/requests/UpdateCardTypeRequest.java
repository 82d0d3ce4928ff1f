/*
 * Builds a POST to the update-card-type endpoint carrying an auth token and a physical-card flag,
 * both set through setters on a private holder that getPostParams returns.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class UpdateCardTypeRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public UpdateCardTypeRequest() {
        super("customer/v1/update-card-type?", APIManager.Method.POST);
    }

    public void setAuthToken(String authToken) {
        this.postParams.AuthToken = authToken;
    }

    public void setPhysicalCard(boolean physicalCard) {
        this.postParams.PhysicalCard = physicalCard;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;
        /**
         * PhysicalCard is false unless setPhysicalCard(true) is called.
         */
        public boolean PhysicalCard;
    }
}
