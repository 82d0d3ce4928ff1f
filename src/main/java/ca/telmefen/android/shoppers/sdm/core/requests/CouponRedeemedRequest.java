/*
 * Prepares the redeemed-coupons POST, which sends an auth token, the local timestamp and an
 * optional transaction id. Each stays null until its setter is called, and BaseRequest serialises
 * whatever is set when request runs.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;

public class CouponRedeemedRequest extends BaseRequest{

    private PostParams postParams= new PostParams();

    public CouponRedeemedRequest() {
        super("coupons/v1/redeemed?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;
        public Date LocalTimeStamp;
        /**
         * Unlike the other coupon requests, this body also carries a transaction id.
         */
        public String TransactionId;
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

    public void setTransactionId(String transactionId){
        postParams.TransactionId = transactionId;
    }
}
