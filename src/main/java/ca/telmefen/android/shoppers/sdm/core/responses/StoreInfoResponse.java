/*
 * Extends BaseResponse with one Store; it has the same shape as StoreDetailResponse.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Store;

public class StoreInfoResponse extends BaseResponse {

	public Store StoreDetails;
}
