/*
 * Extends BaseResponse with a Coupon list, float saving, dollar and point totals, and the
 * TPRsAvaiable flag.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.util.List;

public class CouponResponse extends BaseResponse {
    public List<Coupon> CouponList;
    public float AlreadySaving;
    public float PossibleSaving;
    public boolean TPRsAvaiable;
    public float DollarValue;
    public float PointValue;
}
