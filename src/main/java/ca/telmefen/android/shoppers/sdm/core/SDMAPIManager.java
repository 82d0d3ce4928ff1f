/*
 * Adapts the base APIManager to this app's API. The constructor points the manager at the base URL
 * and installs the HTTPS defaults from HttpsTrustManager. Both request entry points rebuild a
 * signed header map just before handing off to the parent class. Each header set carries the
 * content type, the application type, the consumer key, a UTC timestamp and an HMAC-SHA1 signature
 * computed from the API credentials. HttpsTrustManager's hostname verifier reads the public static
 * verifiedDomainList to decide which hosts are allowed.
 */
package ca.telmefen.android.shoppers.sdm.core;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.R;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIRequestParams;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.security.Signature;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SDMAPIManager extends APIManager {

    /**
     * Null unless assigned elsewhere. While it is null, the verifier falls back to its own local
     * host list.
     */
    public static List<String> verifiedDomainList;

    /**
     * Reused across requests. setupHeader writes the same keys each time, so each call replaces
     * the previous timestamp.
     */
    private Map<String, String> mHeader = new HashMap<>();
    private Context mContext;
    /**
     * Second-precision ISO 8601 pattern with a literal Z; the Z is accurate only because
     * setupHeader sets the formatter's zone to UTC.
     */
    private String Dateformat = "yyyy-MM-dd'T'HH:mm:ss'Z'";


    public SDMAPIManager(Context context) {
        super(context);
        String url =String.format(context.getString(R.string.api_url), "sdm-api-prod");
        setBaseURL(url);
        // Installs the process-wide verifier and socket factory before any request goes through
        // this manager.
        HttpsTrustManager.setUp(context);
        mContext = context;
    }

    private void setupHeader(Context context) {
        ApiCredentials apiCredentials = ApiCredentials.getInstance();
        String timestamp = "";
        String signature = "";
        String key = "";
        String consumerKey = "";
        DateFormat dateFormat = new SimpleDateFormat(Dateformat);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestamp = dateFormat.format(new Date());
        key = timestamp;
        consumerKey = apiCredentials.getConsumerKey();

        String secretKey = apiCredentials.getSecretKey();

        mHeader.put("Content-Type", "application/json; charset=UTF-8");
        mHeader.put("applicationType", context.getString(R.string.app_type));
        mHeader.put("consumerKey", consumerKey);
        mHeader.put("timestamp", timestamp);
        try {
            // The signed message is the secret key followed by the timestamp, and the secret key
            // is also the HMAC key. If signing throws, the exception is only printed, and any
            // signature header from a previous call stays in the map.
            key = secretKey + key;
            signature = Signature.HMACSha1(secretKey,key);
            mHeader.put("signature", signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    public void startRequestWithFullURL(String urlString, Method method, APIRequestParams params, long cachePolicy, APIResponseListener response, APIResponseErrorListener error, Object requestTag) {
        // Headers are rebuilt for each request so that the timestamp and signature are current.
        setupHeader(mContext);
        super.startRequestWithFullURL(urlString, method, params, mHeader, cachePolicy, response, error, requestTag);
    }

    @Override
    public void startRequestWithRelativeURL(String urlString, Method method, APIRequestParams params, long cachePolicy, APIResponseListener response, APIResponseErrorListener error, Object requestTag) {
        setupHeader(mContext);
        super.startRequestWithRelativeURL(urlString, method, params, mHeader, cachePolicy, response, error, requestTag);
    }
}
