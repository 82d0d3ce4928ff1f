/*
 * ORMLite entity for the Transaction table, keyed by TransactionID, holding the transaction type
 * and date, points redeemed and awarded as strings, a heading, the store name and number, and a
 * purchase amount.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Transaction")
public class Transaction {

	@DatabaseField(id=true)
	public String TransactionID;
	
	@DatabaseField
	public String TransactionType;
	
	@DatabaseField
	public Date TransactionDate;
	
	@DatabaseField
	public String TotalPointsRedeemed;
	
	@DatabaseField
	public String TotalPointsAwarded;
	
	@DatabaseField
	public String TransactionHeading;
	
	@DatabaseField
	public String StoreName;
	
	@DatabaseField
	public String RetailStoreNumber;
	
	/**
	 * Stored as one serialized column, with the amount and currency kept as strings rather than as
	 * a number.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public PurchaseAmount PurchaseAmount;

	public class PurchaseAmount implements Serializable {
		public String Amount;
		public String Currency;
	}
}
