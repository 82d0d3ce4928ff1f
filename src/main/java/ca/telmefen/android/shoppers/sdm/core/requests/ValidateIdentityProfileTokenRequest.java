/*
 * Builds a POST that validates an identity token and fetches the profile, sending the token
 * together with a platform field.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class ValidateIdentityProfileTokenRequest extends BaseRequest {

    private PostParams postParams = new PostParams();



    public ValidateIdentityProfileTokenRequest() {
        super("customer/v1/validate-identity-and-get-profile", APIManager.Method.POST);
    }


    public void setIdentityToken(String identityToken)
    {
        this.postParams.IdentityToken=identityToken;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String IdentityToken;
        /**
         * Fixed to "Android" by its initializer; no setter changes it.
         */
        public String Platform = "Android";
    }
}
