/*
 * Builds a POST to the version-two list-by-flyer-pages endpoint; five setters fill a private
 * holder that getPostParams returns, and unlike the category listing it carries no auth token or
 * timestamp.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class OfferByPageRequest extends BaseRequest {

    private PostParams postParams = new PostParams();
    public OfferByPageRequest() {
        super("tprs/v2/list-by-flyer-pages?", APIManager.Method.POST);
    }


    public void setStoreId(String storeId) {
        this.postParams.StoreId=storeId;
    }

    public void setPubId(String pubId) {
        this.postParams.PubId=pubId;
    }

    public void setPageId(String pageId) {
        this.postParams.PageId=pageId;
    }

    public void setReturnPageList(boolean returnPageList) {
        this.postParams.ReturnPageList=returnPageList;
    }

    public void setCursor(String cursor) {
        this.postParams.Cursor=cursor;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    /**
     * Unset strings stay null and ReturnPageList stays false; setters overwrite in place, so the
     * holder reflects the last value given.
     */
    private class PostParams extends BasePostParams {
        public String StoreId;
        public String PubId;
        public String PageId;
        public boolean ReturnPageList;
        public String Cursor;
    }
}
