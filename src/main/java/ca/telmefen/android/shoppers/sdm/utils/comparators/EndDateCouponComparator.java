/*
 * Orders coupons by EndDate, earliest first, by comparing millisecond timestamps, so both EndDate
 * fields must be non-null.
 */
package ca.telmefen.android.shoppers.sdm.utils.comparators;

import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.util.Comparator;

public class EndDateCouponComparator implements Comparator<Coupon> {
	
	@Override
	public int compare(Coupon lhs, Coupon rhs) {
		return compareCoupons(lhs, rhs);
	}
	
	public int compareCoupons(Coupon lhs, Coupon rhs) {
		int result = 0;
		long lE = lhs.EndDate.getTime();
		long rE = rhs.EndDate.getTime();

		// Equal timestamps leave result at 0.
		if (lE > rE)
			result = 1;
		else if (lE < rE)
			result = -1;
		return result;
	}

}
