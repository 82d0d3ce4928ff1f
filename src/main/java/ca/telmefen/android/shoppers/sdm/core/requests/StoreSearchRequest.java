/*
 * Builds a POST to the store search endpoint, keeping every value as text in a private holder; the
 * constructor presets a radius of 5, which setRadius can overwrite.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class StoreSearchRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public StoreSearchRequest() {
        super("stores/v1/search?", APIManager.Method.POST);
        this.setRadius(5);
    }

    /**
     * Takes longitude before latitude.
     */
    public void setLocation(String longitude, String latitude)
    {
        this.postParams.Longitude=longitude;
        this.postParams.Latitude=latitude;
    }

    public void setRadius(int radius)
    {
        this.postParams.Radius=String.valueOf(radius);
    }

    /**
     * Besides the holder, also writes Limit into the inherited mParams; setLimit(10) stores "10"
     * in both.
     */
    public void setLimit(int limit)
    {
        this.postParams.Limit=String.valueOf(limit);
        this.mParams.setParam("Limit",String.valueOf(limit));
    }

    public void setStoreOpen(boolean open)
    {
        // Stored as the text "true" or "false", not a boolean.
        this.postParams.isOpen = open?"true":"false";
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String Longitude;
        public String Latitude;
        public String Radius;
        public String Limit;
        public String isOpen;
    }
}
