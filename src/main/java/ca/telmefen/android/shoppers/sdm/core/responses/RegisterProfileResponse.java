/*
 * Extends BaseResponse with AuthToken and CardNumber strings, a subset of AuthResponse's fields.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

public class RegisterProfileResponse extends BaseResponse {

	public String AuthToken;
	public String CardNumber;
}
