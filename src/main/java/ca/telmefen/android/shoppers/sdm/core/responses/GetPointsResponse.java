/*
 * Extends BaseResponse with an integer point balance, a float point value and a clipped-coupon
 * count.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

public class GetPointsResponse extends BaseResponse {

	public int PointBalance;
	public float PointValue;
	public int TotalClippedCoupons;
}
