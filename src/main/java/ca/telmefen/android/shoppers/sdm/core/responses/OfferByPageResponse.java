/*
 * Extends BaseResponse with a Flyer list, a list of Flyer.Page entries and a Cursor string.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Flyer;

import java.util.List;

public class OfferByPageResponse extends BaseResponse {

	public List<Flyer> FlyerPageList;
	public List<Flyer.Page> FlyerPageData;
	public String Cursor;
}
