/*
 * Extends BaseResponse with a single Profile, the same type that ActivateResponse and AuthResponse
 * carry.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Profile;

public class GetProfileResponse extends BaseResponse {

	public Profile ProfileInfo;
}
