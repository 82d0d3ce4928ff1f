/*
 * Prepares the delete-coupons POST, which has the same body as AddCouponsRequest: an auth token, a
 * list of coupon ids and a local timestamp.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;
import java.util.List;

public class DeleteCouponsRequest extends BaseRequest {

    private PostParams postParams= new PostParams();

    public DeleteCouponsRequest() {
        super("coupons/v1/delete-coupons?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;
        public List<String> CouponIds;
        public Date LocalTimeStamp;
    }

    /**
     * Does nothing until setCouponIds has supplied a list, so calling addCouponId alone leaves
     * CouponIds null; after that, it appends to the caller's list object.
     */
    public void addCouponId(String couponId){
        if(this.postParams.CouponIds != null){
            this.postParams.CouponIds.add(couponId);
        }
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setAuthToken(String token) {
        postParams.AuthToken = token;
    }

    public void setCouponIds(List<String> couponIds) {
        postParams.CouponIds = couponIds;
    }

    public void setLocalTimeStamp(Date localDate) {
        postParams.LocalTimeStamp = localDate;
    }

}
