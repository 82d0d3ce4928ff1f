/*
 * Sorts coupons by CouponValue, largest first, because compare swaps its arguments; a point
 * offer's value is divided by 800 before comparing.
 */
package ca.telmefen.android.shoppers.sdm.utils.comparators;

import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.util.Comparator;

public class ValueCouponComparator implements Comparator<Coupon> {
	
	@Override
	public int compare(Coupon lhs, Coupon rhs) {
		return compareCoupons(rhs, lhs);
	}
	
	public int compareCoupons(Coupon lhs, Coupon rhs) {
		
		float lCV =0;
		// Example: a point offer of 8000 scales to 10.0 and outranks a plain value of 5.
		if(lhs.PointOffer) {
			lCV = lhs.CouponValue/800.0f;
		}else{
			lCV = lhs.CouponValue;
		}
		float rCV = 0;
		if(rhs.PointOffer){
			rCV = rhs.CouponValue/800.0f;
		}else{
			rCV = rhs.CouponValue;
		}
	
		int result = 0;
		if(lCV > rCV)
			result = 1;
		else if (lCV < rCV)
			result = -1;
		return result;
	}

}
