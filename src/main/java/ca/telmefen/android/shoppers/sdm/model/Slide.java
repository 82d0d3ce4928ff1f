/*
 * Home slider entry with a title, display order, login flag, date range, call-to-action copy, URLs
 * and description. It carries ORMLite field annotations but no @DatabaseTable, and it shares the
 * HomeSliderView type with Coupon.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class Slide implements HomeSliderView, Serializable {
	@DatabaseField(id = true)
	public String SlideId;

	@DatabaseField
	public String Title;

	@DatabaseField
	public int OrderNumber;

	@DatabaseField
	public boolean LoggedIn;

	@DatabaseField
	public Date StartDate;

	@DatabaseField
	public Date EndDate;

	@DatabaseField
	public String CTACopy;

	@DatabaseField
	public String SlideUrl;

	@DatabaseField
	public String Description;

	@DatabaseField
	public String ImageUrl;
}
