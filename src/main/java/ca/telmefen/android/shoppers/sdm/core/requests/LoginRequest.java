/*
 * Builds a POST to the customer login endpoint from a card number and password held in a private
 * holder that getPostParams exposes.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class LoginRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public LoginRequest() {
        super("customer/v1/login?", APIManager.Method.POST);
    }


    /**
     * Fills CardNumber; the two setters may run in any order before sending.
     */
    public void setCardNumbaer(String cardNumbaer)
    {
        this.postParams.CardNumber=cardNumbaer;
    }

    public void setPassword(String password)
    {
        this.postParams.Password=password;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String CardNumber;
        public String Password;

    }
}
