/*
 * ORMLite entity for the ResponseCode table that maps a code string to English and French text.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ResponseCode")
public class ResponseCode {
	@DatabaseField(id = true)
	public String Code;

	/**
	 * Desc is stored as one serialized column rather than as separate EN and FR columns.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Desc Desc;

	public class Desc implements Serializable {
		public String EN;

		public String FR;
	}
}
