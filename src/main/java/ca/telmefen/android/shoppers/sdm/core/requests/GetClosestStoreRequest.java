/*
 * Builds a POST to the closest-store endpoint: the two setters fill a private holder, and
 * getPostParams hands that same holder to whatever sends the request.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class GetClosestStoreRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public GetClosestStoreRequest() {
        super("stores/v1/get-closest-store?", APIManager.Method.POST);
    }

    public void setLatitude(double latitude)
    {
        this.postParams.Latitude=latitude;
    }

    public void setLongitude( double longitude)
    {
        this.postParams.Longitude=longitude;
    }


    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    /**
     * Coordinates stay 0.0 unless their setters run, since double fields default to zero.
     */
    private class PostParams extends BasePostParams {

        public double Latitude;
        public double Longitude;
    }
}
