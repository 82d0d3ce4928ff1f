/*
 * ORMLite entity for the Offer table, keyed by OfferId, with page, publication and category ids,
 * saving details, dates and image URLs. It is Serializable, so it can also be embedded as a
 * serialized column in a ShoppingList row.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Offer")
public class Offer implements Serializable {
	@DatabaseField(id = true)
	public String OfferId;

	@DatabaseField
	public String PageId;

	@DatabaseField
	public String PubId;

	@DatabaseField
	public String CatId;

	@DatabaseField
	public String Title;

	@DatabaseField
	public String Description;

	@DatabaseField
	public String SavingValue;

	@DatabaseField
	public String SavingUnit;

	@DatabaseField
	public String SavingText;

	@DatabaseField
	public Date StartDate;

	@DatabaseField
	public Date EndDate;

	@DatabaseField
	public int OfferType;

	@DatabaseField
	public boolean IsMassOffer = false;

	@DatabaseField
	public boolean AddedToList;

	@DatabaseField
	public String Legal;

	@SuppressWarnings("unused")
	public OfferPromotion Promotion;

	/**
	 * The field has the Offer type itself, so one offer can hold another nested Offer.
	 */
	@SuppressWarnings("unused")
	public Offer OfferDetails;

	@DatabaseField
	public String ImageUrl;

	@DatabaseField
	public String ThumbnailUrl;

	@DatabaseField
	public String ModelNumber;
}
