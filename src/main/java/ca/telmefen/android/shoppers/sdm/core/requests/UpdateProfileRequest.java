/*
 * Builds a POST to the update-profile endpoint whose body is the Profile passed to setupProfile,
 * handed back directly by getPostParams.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import ca.telmefen.android.shoppers.sdm.model.Profile;

import com.lanneto.joomo.api.APIManager;

public class UpdateProfileRequest extends BaseRequest {

    private Profile profile;

    public UpdateProfileRequest() {
        super("customer/v1/update-profile?", APIManager.Method.POST);
    }


    /**
     * Returns null until setupProfile has run.
     */
    @Override
    public BasePostParams getPostParams() {
        return this.profile;
    }


    public void setupProfile(Profile profile)
    {
        this.profile = profile;
    }

}
