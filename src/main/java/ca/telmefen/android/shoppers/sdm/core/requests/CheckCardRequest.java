/*
 * Prepares the check-card POST. Its JSON body holds the card number set through setCardNumbaer
 * plus the inherited language field, and the number is null until set.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class CheckCardRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public CheckCardRequest() {
        super("customer/v1/check-card", APIManager.Method.POST);
    }


    private class PostParams extends BasePostParams {
        public String CardNumber;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setCardNumbaer(String cardNumbaer) {
        postParams.CardNumber = cardNumbaer;
    }

}
