/*
 * Builds a POST to the store details endpoint with a store id, latitude and longitude, set through
 * setters on a private holder that getPostParams returns.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class StoreDetailRequest extends BaseRequest {

    private PostParams postParams = new PostParams();
    public StoreDetailRequest() {
        super("stores/v1/details?", APIManager.Method.POST);
    }


    public void setStoreId(String storeId)
    {
        this.postParams.StoreId =storeId;
    }

    public void setLatitude (double latitude)
    {
        this.postParams.Latitude=latitude;

    }

    public void setLongitude(double longitude)
    {
        this.postParams.Longitude=longitude;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    /**
     * Coordinates default to 0.0 and StoreId to null when their setters are skipped.
     */
    private class PostParams extends BasePostParams {

        public String StoreId;
        public double Latitude;
        public double Longitude;
    }
}
