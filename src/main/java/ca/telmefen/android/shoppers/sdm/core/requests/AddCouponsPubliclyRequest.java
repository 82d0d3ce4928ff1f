/*
 * Prepares the public add-coupons POST, which identifies the customer by card number rather than
 * by an auth token. The setters fill a single body object that BaseRequest turns into JSON when
 * request is called.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;

public class AddCouponsPubliclyRequest extends BaseRequest {

    public PostParams postParams = new PostParams();

    public AddCouponsPubliclyRequest() {
        super("coupons/v1/add-coupons-publicly?", APIManager.Method.POST);
    }

    private class PostParams extends BasePostParams {
        public String AppCardNumber;

        /**
         * A single string, unlike the list used by AddCouponsRequest; setCouponId replaces any
         * earlier value rather than appending to it.
         */
        public String CouponIds;

        /**
         * Stays false unless setIsCardNumberSecureL2C is called.
         */
        public boolean IsCardNumberSecureL2C = false;

        public Date LocalTimeStamp;

        public String SecureCardNumberToL2C;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setAppCardNumber(String AppCardNumber) {
        this.postParams.AppCardNumber = AppCardNumber;
    }

    public void setCouponId(String Couponid) {
        this.postParams.CouponIds = Couponid;
    }

    public void setIsCardNumberSecureL2C(boolean isCardNumberSecureL2C) {
        this.postParams.IsCardNumberSecureL2C = isCardNumberSecureL2C;
    }

    public void setLocalTimeStamp(Date localDate) {
        this.postParams.LocalTimeStamp = localDate;
    }

    public void setSecureCardNumber(String SecureCardNumberToL2C) {
        this.postParams.SecureCardNumberToL2C = SecureCardNumberToL2C;
    }

}
