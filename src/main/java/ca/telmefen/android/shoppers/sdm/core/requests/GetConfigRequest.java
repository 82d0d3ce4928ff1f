/*
 * Names the app-config endpoint with POST and adds no parameters of its own.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class GetConfigRequest extends BaseRequest {

    public GetConfigRequest() {
        super("application/v1/get-app-config", APIManager.Method.POST);
    }

}
