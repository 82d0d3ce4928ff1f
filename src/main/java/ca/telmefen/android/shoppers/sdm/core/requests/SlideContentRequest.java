/*
 * Names the home slide-content endpoint with POST and adds no parameters of its own.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class SlideContentRequest extends BaseRequest {

    public SlideContentRequest() {
        super("home/v1/slide-content", APIManager.Method.POST);
    }

}
