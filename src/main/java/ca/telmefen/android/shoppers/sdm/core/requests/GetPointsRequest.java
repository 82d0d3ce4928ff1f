/*
 * Builds a POST to the points-value endpoint, carrying an auth token and a local timestamp that
 * the setters write into one private holder returned by getPostParams.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;

public class GetPointsRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public GetPointsRequest() {
        super("customer/v1/get-points-value?", APIManager.Method.POST);
    }

    public void setAuthToken(String authToken) {
        this.postParams.AuthToken = authToken;
    }

    /**
     * The Date is stored by reference, so later changes to that object show in the request.
     */
    public void setLocalTimeStamp(Date localTimeStamp) {
        this.postParams.LocalTimeStamp = localTimeStamp;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;
        public Date LocalTimeStamp;
    }
}
