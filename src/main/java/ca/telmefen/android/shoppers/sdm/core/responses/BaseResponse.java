/*
 * Common base holding a ResponseState plus etag and kind strings, inherited by the other response
 * types.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.ResponseState;

public class BaseResponse {
	public ResponseState ResponseState;
	public String etag;
	public String kind;
}
