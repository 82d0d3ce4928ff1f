/*
 * ORMLite entity for the Coupon table, keyed by CouponId, holding coupon text, value, dates,
 * colours and status flags. Because it implements HomeSliderView, it can be handled wherever that
 * type is expected, as Slide can. ContinuityData is written as a single serialized column, so
 * ContinuityOfferData has to stay Serializable. The natural order from compareTo depends only on
 * the Featured flag.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Coupon")
public class Coupon implements HomeSliderView, Serializable, Comparable<Coupon> {

	@DatabaseField(id = true)
	public String CouponId;

	@DatabaseField
	public String Title;

	@DatabaseField
	public boolean Redeemed;

	@DatabaseField
	public String Description;

	@DatabaseField
	public float CouponValue;

	@DatabaseField
	public Date EndDate;

	@DatabaseField
	public boolean Used;

	@DatabaseField
	public String SelectedTag;

	@DatabaseField
	public boolean ShowFlashSale;

	@DatabaseField
	public boolean ShowRewardCoupon;

	@DatabaseField
	public String ImageUrl;

	@DatabaseField
	public String CouponColor;

	@DatabaseField
	public String BadgeBackgroundColor;

	@DatabaseField
	public String TagColor;

	@DatabaseField
	public boolean Featured;

	/**
	 * Stored as a serialized blob rather than a table of its own; ContinuityOfferData declares no
	 * serialVersionUID, so changing its fields changes the default one and rows written earlier
	 * may no longer read back.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ContinuityOfferData ContinuityData;

	@DatabaseField
	public boolean Clipped;

	@DatabaseField
	public boolean Personalized;

	@DatabaseField
	public boolean ContinuityOfferHighlighted;

	@DatabaseField
	public Date StartDate;

	@DatabaseField
	public Date DisplayStartDate;

	@DatabaseField
	public Date DisplayEndDate;

	@DatabaseField
	public String RequirementDescription;

	@DatabaseField
	public boolean PointOffer;

	@DatabaseField
	public String PreTitle;

	@DatabaseField
	public String PostTitle;

	@DatabaseField
	public String Price;

	@DatabaseField
	public String PriceUnit;

	@DatabaseField
	public boolean Expired;

	@DatabaseField
	public String Popularity;

	@DatabaseField
	public boolean Seen;

	public Coupon() {
	}

	/**
	 * Sets only the primary key; every other field keeps its default.
	 */
	public Coupon(String couponId) {
		CouponId = couponId;
	}

	/**
	 * Featured coupons sort after non-featured ones, and any two with the same flag compare as
	 * equal, so a stable ascending sort keeps their relative order. For example, a featured coupon
	 * compared with a non-featured one gives 1, and the reverse gives -1.
	 */
	public int compareTo(Coupon another) {
		int compareResult = 0;

		if (Featured && !another.Featured) {
			compareResult = 1;
		} else if (!Featured && another.Featured) {
			compareResult = -1;
		}

		return compareResult;
	}
}
