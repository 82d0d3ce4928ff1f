/*
 * Holds one email string, mapped by Gson from the JSON key "Email", alongside the BaseResponse
 * fields.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import com.google.gson.annotations.SerializedName;

public class ActivateEmailResponse extends BaseResponse {

	@SerializedName("Email")
	public String Email;
}
