/*
 * Prepares the forgot-password POST. The body sends the card number set through setCardNumber, a
 * fixed Android platform value and the inherited language field, and the card number is null until
 * set.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class ForgetPwdRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public ForgetPwdRequest() {
        super("customer/v1/forgot-password?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String CardNumber;
        public String Platform = "Android";
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setCardNumber(String cardNumber) {
        postParams.CardNumber = cardNumber;
    }

}
