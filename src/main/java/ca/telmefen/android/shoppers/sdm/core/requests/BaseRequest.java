/*
 * Base class for all API calls. Each subclass supplies a relative endpoint path, an HTTP method
 * and, optionally, a body object through getPostParams. request serialises that body to JSON, puts
 * it into the shared APIRequestParams and hands it to the SDMAPIManager held by the manager
 * singleton. That manager adds signed headers and sends the request. The tag set by setTag is
 * passed along unchanged.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import ca.telmefen.android.shoppers.sdm.core.SDMAPIManager;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIRequestParams;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;

import java.util.Locale;

public class BaseRequest implements PostRequestInterface {

    private final String TAG = BaseRequest.class.getSimpleName();

    public static final String LANG_ENG = "EN";
    public static final String LANG_FR = "FR";

    private final String mRelativeUrl;
    private final APIManager.Method mMethod;
    private Object mTag;
    /**
     * Starts with a Lang entry from the constructor. setupRequestParams clears it before each
     * send, so the language that reaches the server is the one inside the JSON body.
     */
    protected APIRequestParams mParams;

    public BaseRequest(String relativeUrl, APIManager.Method method) {
        mRelativeUrl = relativeUrl;
        mMethod = method;
        mParams = new APIRequestParams();
        setLanguage(
                Locale.getDefault().getLanguage().toUpperCase().equals("FR")
                        ? LANG_FR : LANG_ENG);
    }

    @Override
    public BasePostParams getPostParams() {
        return null;
    }

    private void setupRequestParams(BasePostParams postParams) {
        // The whole body becomes one JSON string, stored as a parameter key with an empty value.
        // Clearing first drops earlier entries, including the Lang entry from the constructor.
        String jsonPostParams = new JsonParser(null).create(postParams);
        mParams.clear();
        mParams.setParam(jsonPostParams, "");
    }

    public void request(APIResponseListener listener, APIResponseErrorListener errorListener) {
        // Subclasses without a body object still send a BasePostParams, so the body always carries
        // at least Lang.
        if (getPostParams() != null) {
            setupRequestParams(getPostParams());
        } else {
            setupRequestParams(new BasePostParams());
        }
        // The cast holds only if the manager registered with the singleton is an SDMAPIManager;
        // otherwise it throws ClassCastException.
        SDMAPIManager apiManager =
                (SDMAPIManager) JoomoManager.getInstance().getAPIManager();
        // Passes cache policy 0 for every request.
        apiManager.startRequestWithRelativeURL(mRelativeUrl, mMethod, mParams, 0, listener, errorListener, mTag);
    }

    /**
     * Treats mRelativeUrl as the complete URL. When getPostParams returns null, nothing is
     * serialised and mParams keeps its current contents, such as the constructor's Lang entry.
     */
    public void requestFullURL(APIResponseListener listener, APIResponseErrorListener errorListener) {
        if (getPostParams() != null) {
            setupRequestParams(getPostParams());
        }
        SDMAPIManager apiManager =
                (SDMAPIManager) JoomoManager.getInstance().getAPIManager();
        apiManager.startRequestWithFullURL(mRelativeUrl, mMethod, mParams, 0, listener, errorListener, mTag);
    }

    public void setLanguage(String language) {
        mParams.setParam("Lang", language);
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

}
