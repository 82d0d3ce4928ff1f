/*
 * Prepares the coupon-list POST. Its body holds only the auth token, the device's local timestamp
 * and the inherited language, and both fields stay null until their setters run.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;

public class AllCouponRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public AllCouponRequest() {
        super("coupons/v1/coupon-list?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;

        public Date LocalTimeStamp;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setAuthToken(String token) {
        postParams.AuthToken = token;
    }

    public void setLocalTimeStamp(Date localDate) {
        postParams.LocalTimeStamp = localDate;
    }

}
