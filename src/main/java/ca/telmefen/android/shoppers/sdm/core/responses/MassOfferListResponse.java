/*
 * Extends BaseResponse with a single list of Offer objects.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Offer;

import java.util.List;

public class MassOfferListResponse extends BaseResponse {

	public List<Offer> OfferList;
}
