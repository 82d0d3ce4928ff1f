/*
 * ORMLite entity for the PushNotification table, keyed by the time of the notification, with a
 * type string and a count.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "PushNotification")
public class PushNotification {
	
	public static final String TYPE_EFLYER = "TYPE_EFLYER";
	/**
	 * The constant's name and value differ: TYPE_COUPON holds "TYPE_NEW_RELEASE", so stored Type
	 * values must be compared against the constant.
	 */
	public static final String TYPE_COUPON = "TYPE_NEW_RELEASE";
	public static final String TYPE_SHOPPING_LIST = "TYPE_SHOPPING_LIST";

	/**
	 * With a Date as the primary key, two notifications with the same time map to the same row.
	 */
	@DatabaseField(id=true)
	public Date Time;
	
	@DatabaseField
	public String Type;
	
	@DatabaseField
	public int Count;
}
