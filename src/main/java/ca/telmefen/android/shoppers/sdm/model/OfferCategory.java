/*
 * ORMLite entity for the OfferCategory table, keyed by Id, keeping a display name apart from a
 * separate analytics name.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "OfferCategory")
public class OfferCategory {

	@DatabaseField(id = true)
	public String Id;

	@DatabaseField
	public String Name;

	@DatabaseField
	public String AnalyticsName;

	/**
	 * ORMLite needs this no-argument constructor to create objects when it reads rows.
	 */
	public OfferCategory() {
	}

	public OfferCategory(String id, String name, String analyticsName) {
		this.Id = id;
		this.Name = name;
		this.AnalyticsName = analyticsName;
	}
}
