/*
 * Builds a POST to the set-password endpoint from an identity token, new password, device id and a
 * calling-flow name, each written by a setter into a private holder that getPostParams returns.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class SetPasswordRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public SetPasswordRequest() {
        super("customer/v1/set-password", APIManager.Method.POST);
    }


    public void setIdentityToken(String identityToken)
    {
        this.postParams.IdentityToken=identityToken;
    }

    /**
     * CALLED_FROM's toString yields text this accepts, for example CALLED_FROM.RESET gives
     * "ResetPasswordFlow".
     */
    public void setCalledFrom(String calledFrom)
    {
        this.postParams.CalledFrom=calledFrom;
    }


    public void setPassword(String password)
    {
        this.postParams.Password=password;
    }

    public void setDeviceId(String deviceId)
    {
        this.postParams.DeviceId=deviceId;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String IdentityToken;
        public String Password;
        public String CalledFrom;
        public String DeviceId;
    }

    /**
     * Overrides toString to return the flow name in place of the constant name, so ACTIVATE prints
     * "ActivateAccountFlow".
     */
    public enum CALLED_FROM {
        RESET("ResetPasswordFlow"), ACTIVATE("ActivateAccountFlow");
        private String flowName;

        private CALLED_FROM(String flowName) {
            this.flowName = flowName;
        }

        @Override
        public String toString() {
            return flowName;
        }
    }
}
