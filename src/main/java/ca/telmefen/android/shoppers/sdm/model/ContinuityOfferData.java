/*
 * Serializable progress data for a continuity offer, stored inside a Coupon row as one serialized
 * column.
 */
package ca.telmefen.android.shoppers.sdm.model;

import java.io.Serializable;
import java.util.Date;

public class ContinuityOfferData implements Serializable {

	public String PercentSpent;
	public String TotalRequired;
	public Date RewardAvaiableDate;
}
