/*
 * Extends BaseResponse with one list of Slide objects.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Slide;

import java.util.List;

public class SlideContentResponse extends BaseResponse {
	public List<Slide> SlideList;
}
