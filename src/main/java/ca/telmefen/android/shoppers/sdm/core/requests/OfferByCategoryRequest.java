/*
 * Builds a POST to the list-by-category endpoint: seven setters each write one field of a private
 * holder, and getPostParams returns that same holder.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

import java.util.Date;

public class OfferByCategoryRequest extends BaseRequest {

    private PostParams postParams = new PostParams();

    public OfferByCategoryRequest() {
        super("tprs/v1/list-by-category?", APIManager.Method.POST);
    }

    public void setAuthToken(String authToken) {
        this.postParams.AuthToken=authToken;
    }

    public void setStoreId(String storeId) {
        this.postParams.StoreId=storeId;
    }

    public void setPubId(String pubId) {
        this.postParams.PubId=pubId;
    }

    public void setCatId(String catId) {
        this.postParams.CatId=catId;
    }

    /**
     * The flag is a primitive, so it is false unless set.
     */
    public void setReturnCategoryList(boolean returnCategoryList) {
        this.postParams.ReturnCategoryList=returnCategoryList;
    }

    public void setLocalTimeStamp(Date localTimeStamp) {
        this.postParams.LocalTimeStamp=localTimeStamp;
    }

    public void setCursor(String cursor) {
        this.postParams.Cursor=cursor;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    /**
     * Each setter overwrites only its own field, so one instance can be resent after changing,
     * say, Cursor while the other values stay as they were.
     */
    private class PostParams extends BasePostParams {
        public String AuthToken;
        public String StoreId;
        public String CatId;

        public String PubId;
        public boolean ReturnCategoryList;
        public Date LocalTimeStamp;
        public String Cursor;
    }
}
