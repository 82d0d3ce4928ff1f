/*
 * Builds a POST to the get-profile endpoint whose only parameter is the auth token, set through
 * setAuthToken and exposed by getPostParams.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class GetProfileRequest extends BaseRequest {


    private PostParams postParams = new PostParams();

    public GetProfileRequest() {
        super("customer/v1/get-profile?", APIManager.Method.POST);
    }


    public void setAuthToken(String authToken)
    {
        this.postParams.AuthToken=authToken;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    /**
     * AuthToken stays null if setAuthToken is never called.
     */
    private class PostParams extends BasePostParams {
        public String AuthToken;
    }
}
