/*
 * Names the mass-offer list endpoint with POST and declares no parameters of its own.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class MassOfferListRequest extends BaseRequest {

    public MassOfferListRequest() {
        super("massoffers/v1/list", APIManager.Method.POST);
    }
}
