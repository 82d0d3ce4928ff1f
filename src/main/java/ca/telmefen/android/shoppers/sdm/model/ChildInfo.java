/*
 * Serializable child record with a date of birth, a gender and an integer id, from which the
 * constructor builds a string id.
 */
package ca.telmefen.android.shoppers.sdm.model;

import java.io.Serializable;
import java.util.Date;

public class ChildInfo implements Serializable {
	public static final String GENDER_UNKNOWN = "Unknown";
	public static final String GENDER_MALE = "Male";
	public static final String GENDER_FEMALE = "Female";

	public String VIBid;
	public Date DateOfBirth;
	public String Gender;
	public int id;

	public ChildInfo(int id) {
		this.id = id;
		// The string id is the integer prefixed with "baby": id 3 gives VIBid "baby3".
		this.VIBid = "baby" + id;
	}
}
