package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ShoppingList")
public class ShoppingList {
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_OFFER = "offer";
	public static final String TYPE_COUPON = "coupon";
	
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String contentId;

	@DatabaseField
	public String name;

	/**
	 * Starts as TYPE_NORMAL; nothing in this class ties the type to whether coupon or offer is
	 * set.
	 */
	@DatabaseField
	public String type = TYPE_NORMAL;

	@DatabaseField
	public boolean checked = false;
	
	@DatabaseField
	public boolean deleted = false;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Coupon coupon;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Offer offer;

	/**
	 * Not a column, so it is null after a row is read back.
	 */
	public String sectionName;

}
