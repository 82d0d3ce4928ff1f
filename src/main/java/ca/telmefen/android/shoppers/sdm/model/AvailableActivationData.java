/*
 * Gson maps JSON keys of the same names onto these fields: one email string plus boolean flags for
 * date of birth, email address, postal code and security hint.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvailableActivationData implements Serializable {
	@SerializedName("Email")
	public String Email;

	@SerializedName("DateOfBirth")
	public boolean DateOfBirth;

	@SerializedName("EmailAddress")
	public boolean EmailAddress;

	@SerializedName("PostalCode")
	public boolean PostalCode;

	@SerializedName("SecurityHint")
	public boolean SecurityHint;

	public AvailableActivationData() {
	}

	/**
	 * The String argument is ignored, so this builds the same object as the no-argument
	 * constructor.
	 */
	public AvailableActivationData(String value) {
	}
}
