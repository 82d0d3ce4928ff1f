/*
 * Extends BaseResponse with two token strings, two card-number strings, an attempt counter, a
 * Profile, an activation flag and an AvailableActivationData. Only the last field carries an
 * explicit @SerializedName.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.AvailableActivationData;
import ca.telmefen.android.shoppers.sdm.model.Profile;

import com.google.gson.annotations.SerializedName;

public class AuthResponse extends BaseResponse {

	public String AuthToken;
	public String IdentityToken;
	
	public String CardNumber;
	
	public String SecuredCardNumber;
	
	public int RemainingAttempts;
	
	public Profile ProfileInfo;
	
	public boolean CardActivated;
	
	@SerializedName("AvailableActivationData")
	public AvailableActivationData AvailableActivationData;
	
}
