/*
 * Sorts coupons by their Popularity text, highest collation order first, using a Collator for the
 * default locale.
 */
package ca.telmefen.android.shoppers.sdm.utils.comparators;

import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.text.Collator;
import java.util.Comparator;

public class PopularityCouponComparator implements Comparator<Coupon> {
	
	Collator collator = Collator.getInstance();
	
	@Override
	public int compare(Coupon lhs, Coupon rhs) {
		// Swapping the arguments reverses the order, so coupons with a null Popularity sort after
		// all others.
		return compareCoupons(rhs, lhs);
	}
	
	public int compareCoupons(Coupon lhs, Coupon rhs) {
		int result = -1;
		String lP = lhs.Popularity;
		String rP = rhs.Popularity;
		
		if (lP != null && rP != null)
			result = collator.compare(lP, rP);
		else if (lP == null && rP == null)
			result = 0;
		else 
			result = (lP == null) ? -1 : 1;
		return result;
	}

}
