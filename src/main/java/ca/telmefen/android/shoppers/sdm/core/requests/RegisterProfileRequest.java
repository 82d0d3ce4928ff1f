/*
 * Builds a POST to the create-profile endpoint whose body is the Profile given to setupProfile,
 * returned directly by getPostParams.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import ca.telmefen.android.shoppers.sdm.model.Profile;

import com.lanneto.joomo.api.APIManager;

public class RegisterProfileRequest extends BaseRequest {

    private Profile profile;

    public RegisterProfileRequest() {
        super("customer/v1/create-profile", APIManager.Method.POST);
    }


    @Override
    public BasePostParams getPostParams() {
        return this.profile;
    }


    /**
     * Keeps the reference, not a copy; getPostParams returns null until this is called.
     */
    public void setupProfile(Profile profile)
    {
        this.profile = profile;
    }
}
