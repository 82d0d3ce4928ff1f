/*
 * Prepares the clipped-coupons POST, authenticated by the token stored with setAuthToken. The body
 * has no other field besides the inherited language, and the token is null until set.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class CouponClippedRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public CouponClippedRequest() {
        super("coupons/v1/clipped?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setAuthToken(String token) {
        postParams.AuthToken = token;
    }

}
