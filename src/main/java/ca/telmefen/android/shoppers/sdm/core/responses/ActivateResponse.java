/*
 * Extends BaseResponse with a card number and a Profile, each bound by Gson to its same-named JSON
 * key.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Profile;

import com.google.gson.annotations.SerializedName;

public class ActivateResponse extends BaseResponse {

	@SerializedName("CardNumber")
	public String CardNumber;
	
	@SerializedName("ProfileInfo")
	public Profile ProfileInfo;
}
