/*
 * Builds a POST to the validate-identity-token endpoint with only the identity token, which
 * setIdentityToken writes into the holder getPostParams returns.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class ValidateIdentityTokenRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public ValidateIdentityTokenRequest() {
        super("customer/v1/validate-identity-token", APIManager.Method.POST);
    }


    public void setIdentityToken(String identityToken)
    {
        this.postParams.IdentityToken=identityToken;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    /**
     * Unlike the profile variant, this holder has no Platform field.
     */
    private class PostParams extends BasePostParams {
        public String IdentityToken;
    }
}
