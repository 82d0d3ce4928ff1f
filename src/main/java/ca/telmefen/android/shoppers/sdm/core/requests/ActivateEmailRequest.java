/*
 * Sets up the activate-by-email POST. Its body carries a card number, the L2C flag and a fixed
 * Android platform value, plus the language inherited from BasePostParams.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class ActivateEmailRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public ActivateEmailRequest() {
        super("customer/v1/activate-by-email?", APIManager.Method.POST);
    }


    private class PostParams extends BasePostParams {
        public String CardNumber;
        /**
         * Preset, so every body from this request reports the Android platform; no setter changes
         * it.
         */
        public String Platform = "Android";
        public boolean IsCardNumberSecureL2C;
    }

    @Override
    public BasePostParams getPostParams() {
        return postParams;
    }

    public void setCardNumbaer(String cardNumbaer) {
        postParams.CardNumber = cardNumbaer;
    }

    public void setIsCardNumberSecureL2C(boolean isCardNumberSecureL2C) {
        postParams.IsCardNumberSecureL2C = isCardNumberSecureL2C;
    }
}
