/*
 * Wraps the identity-verification POST. Callers fill the private PostParams through the setters,
 * and BaseRequest serialises that object to JSON when the request is sent. The getters read back
 * the same object, so any value set before request is called reaches the body.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;

public class ActivateCardRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public ActivateCardRequest() {
        super("customer/v1/verify-identity", APIManager.Method.POST);
    }


    /**
     * Holds the values the JSON body is built from. String and date fields stay null until set,
     * and IsCardNumberSecureL2C defaults to false.
     */
    private class PostParams extends BasePostParams {
        public String CardNumber;
        public String PostalCode;
        public Date DateOfBirth;
        public String SecurityHint;
        public String DeviceId;
        public boolean IsCardNumberSecureL2C;
    }

    public String getCardNumber() {
        return postParams.CardNumber;
    }

    public Date getDateOfBirth() {
        return postParams.DateOfBirth;
    }

    public String getDeviceId() {
        return postParams.DeviceId;
    }

    public boolean getIsCardNumberSecureL2C() {
        return postParams.IsCardNumberSecureL2C;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public String getPostalCode() {
        return postParams.PostalCode;
    }

    public String getSecurityHint() {
        return postParams.SecurityHint;
    }

    /**
     * Stores the card number unchanged; no formatting or validation happens here.
     */
    public void setCardNumber(String cardNumbaer) {
        postParams.CardNumber = cardNumbaer;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        postParams.DateOfBirth = dateOfBirth;
    }

    public void setDeviceId(String device) {
        postParams.DeviceId = device;
    }

    public void setIsCardNumberSecureL2C(boolean isCardNumberSecureL2C) {
        postParams.IsCardNumberSecureL2C = isCardNumberSecureL2C;
    }

    public void setPostalCode(String postalCode) {
        postParams.PostalCode = postalCode;
    }

    public void setSecurityHint(String securityHint) {
        postParams.SecurityHint = securityHint;
    }
}
