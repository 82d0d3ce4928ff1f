/*
 * ORMLite entity for the OfferPromotion table, keyed by Id, that refers to its offer through the
 * OfferId string and holds dates, saving value, unit and text, an offer type and a count of sale
 * days.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "OfferPromotion")
public class OfferPromotion {
	@DatabaseField(id = true)
	public String Id;

	@DatabaseField
	public Date StartDate;

	@DatabaseField
	public Date EndDate;

	@DatabaseField
	public String SavingValue;

	@DatabaseField
	public String SavingUnit;

	@DatabaseField
	public String SavingText;

	@DatabaseField
	public String OfferId;

	@DatabaseField
	public int OfferType;

	@DatabaseField
	public int SaleDays;

}
