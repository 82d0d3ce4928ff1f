/*
 * Extends BaseResponse with a list of Store objects and a Cursor string.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Store;

import java.util.List;

public class StoreSearchResponse extends BaseResponse {

	public List<Store> StoreList;
	public String Cursor;
}
