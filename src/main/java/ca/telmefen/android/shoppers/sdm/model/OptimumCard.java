/*
 * ORMLite entity for the OptimumCard table holding a card number, holder name, rewards and point
 * balance, all as strings.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "OptimumCard")
public class OptimumCard {
	@DatabaseField
	public String CardNumber;

	@DatabaseField
	public String CardHolderName;

	@DatabaseField
	public String Rewards;

	@DatabaseField
	public String PointBalance;

	public OptimumCard() {
	}
}
