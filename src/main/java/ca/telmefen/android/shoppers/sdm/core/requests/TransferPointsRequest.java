/*
 * Builds a POST that either transfers or donates points, chosen once in the constructor, with
 * token, recipient and point count set through setters on a private holder.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import com.lanneto.joomo.api.APIManager;

public class TransferPointsRequest extends BaseRequest {

    private PostParams postParams = new PostParams();
    public static final int TRANSFER = 0;
    public static final int DONATE = 1;

    /**
     * Only TRANSFER (0) selects the transfer path; DONATE (1) or any other value, such as 5,
     * selects donate-points.
     */
    public TransferPointsRequest( int type) {
        super( type == TRANSFER? "customer/v1/transfer-points?": "customer/v1/donate-points?", APIManager.Method.POST);
    }

    public void setAuthToken(String authToken) {
        this.postParams.AuthToken=authToken;
    }

    public void setPointsTransfered(int pointsTransfered) {
        this.postParams.PointsTransfered=pointsTransfered;
    }

    public void setTransferTo(String transferTo) {
        this.postParams.TransferTo=transferTo;
    }

    @Override
    public BasePostParams getPostParams() {
        return this.postParams;
    }

    private class PostParams extends BasePostParams {
        public String AuthToken;
        public String TransferTo;
        public int PointsTransfered;
    }
}
