/*
 * Ranks coupons for sorting: a coupon with ContinuityOfferHighlighted comes first, ties fall to
 * ShowRewardCoupon and then to Featured, and compare returns 0 only when all three flags match.
 */
package ca.telmefen.android.shoppers.sdm.utils.comparators;

import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.util.Comparator;

public class DefaultCouponComparator implements Comparator<Coupon> {

	@Override
	public int compare(Coupon lhs, Coupon rhs) {
		return compareCoupons(lhs, rhs);
	}
	
	public int compareCoupons(Coupon lhs, Coupon rhs) {
		
		int result = -1;
		boolean lfeatured = lhs.Featured;
		boolean rfeatured = rhs.Featured;

		boolean lcoh = lhs.ContinuityOfferHighlighted;
		boolean rcoh = rhs.ContinuityOfferHighlighted;
		
		boolean lsrc = lhs.ShowRewardCoupon;
		boolean rsrc = rhs.ShowRewardCoupon;
		
		// Example: lhs highlighted but not rewarded, rhs rewarded but not highlighted gives -1, so
		// lhs sorts first.
		if (lcoh && !rcoh)
			result = -1;
		else if (!lcoh && rcoh)
			result = 1;
		else if (lsrc && !rsrc)
			result = -1;
		else if (!lsrc && rsrc)
			result = 1;
		else if (lfeatured && !rfeatured)
			result = -1;
		else if (!lfeatured && rfeatured)
			result = 1;
		else
			result = 0;
		
		
		return result;
	}

}
