/*
 * ORMLite entity for the MassOffer table that pairs an offer id string with an image string.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MassOffer")
public class MassOffer {
	@DatabaseField
	public String OfferId;

	@DatabaseField
	public String Image;
}
