/*
 * ORMLite entity for the Config table that stores one key/value pair, with Key as the primary key.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Config")
public class Config {
	@DatabaseField(id=true)
	public String Key;
	@DatabaseField
	public String Value;
	
	@Override
	public boolean equals(Object o) {
		boolean equals = true;
		if (o == null || !(o instanceof Config)) {
			equals = false;
		} else {
			// Equality looks only at Key, never at Value; the same instance is equal without Key
			// being read.
			if (o != this && !((Config) o).Key.equals(Key)) {
				equals = false;
			}
		}
		return equals;
	}
}
