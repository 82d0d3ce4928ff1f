/*
 * Builds the view helper for a coupon: any non-null coupon gets a CouponTypeTitle, and a null
 * coupon yields null, which callers must check.
 */
package ca.telmefen.android.shoppers.sdm.views.Coupons;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.views.Coupons.CouponTypes.CouponTypeTitle;

public class CouponFactory {
	public static CouponTypeAbs getCoupon(Context mContext, Coupon coupon){
		if(coupon != null) {
			return new CouponTypeTitle(mContext, coupon);
		}
		return null;
	}
}
