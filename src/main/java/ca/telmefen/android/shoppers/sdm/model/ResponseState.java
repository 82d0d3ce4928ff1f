/*
 * ORMLite entity for the ResponseState table holding response and message code strings.
 * ResponseTimeStamp has no @DatabaseField, so it is not persisted.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ResponseState")
public class ResponseState {
	@DatabaseField
	public String ResponseCode;

	@DatabaseField
	public String MsgCode;

	public Date ResponseTimeStamp;

}
