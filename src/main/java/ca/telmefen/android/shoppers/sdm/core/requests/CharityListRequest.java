/*
 * Requests the charity list by POST with no subclass body, so BaseRequest sends a default body
 * holding only the language.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class CharityListRequest extends BaseRequest {

    public CharityListRequest() {
        super("application/v1/charity-list?", APIManager.Method.POST);
    }

}
