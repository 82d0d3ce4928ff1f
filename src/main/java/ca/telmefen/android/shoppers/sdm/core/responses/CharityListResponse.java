/*
 * Wraps a list of Charity; it does not extend BaseResponse, so it has no ResponseState.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Charity;

import java.util.List;

public class CharityListResponse {
    public List<Charity> CharityList;
}
