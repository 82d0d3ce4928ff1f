/*
 * Extends BaseResponse with OfferCategory and Offer lists, plus PubId and Cursor strings.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferCategory;

import java.util.List;

public class OfferByCategoryResponse extends BaseResponse {

	public List<OfferCategory> CategoryList;
	public String PubId;
	public List<Offer> OffersList;
	public String Cursor;
}
