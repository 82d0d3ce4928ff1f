/*
 * Builds a POST to the account-activation endpoint whose JSON body is a Profile supplied by the
 * caller. setupProfile must be called before the L2C accessors, which dereference the profile.
 * Without it, request sends only the default language body.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import ca.telmefen.android.shoppers.sdm.model.Profile;

import com.lanneto.joomo.api.APIManager;

public class ActivateAccountRequest extends BaseRequest {

    private Profile profile;

    public ActivateAccountRequest() {
        super("customer/v1/activate-account?", APIManager.Method.POST);
    }

    public boolean getIsCardNumberSecureL2C() {
        return profile.IsCardNumberSecureL2C;
    }

    @Override
    public BasePostParams getPostParams() {
        return profile;
    }

    public void setIsCardNumberSecureL2C(boolean isCardNumberSecureL2C) {
        profile.IsCardNumberSecureL2C = isCardNumberSecureL2C;
    }

    public void setupProfile(Profile profile) {
        this.profile = profile;
    }
}
