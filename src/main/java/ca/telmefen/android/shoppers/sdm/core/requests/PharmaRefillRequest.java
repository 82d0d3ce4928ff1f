/*
 * Builds a refill request whose URL, HTTP method, body field names and extra fixed fields arrive
 * at run time instead of being fixed per class. setRequestInfo stores the URL, maps the method
 * text to an APIManager.Method and keeps the hidden-field JSON text; setFieldNames supplies the
 * keys for the prescription values. setPostParams merges those values and the hidden fields into
 * one JSON object and stores its text in mParams, and request sends URL, method and mParams
 * through SDMAPIManager. Both setters must run before setPostParams and request, since those read
 * what they fill.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

import ca.telmefen.android.shoppers.sdm.core.SDMAPIManager;
import ca.telmefen.android.shoppers.sdm.model.Prescription;

import com.lanneto.joomo.api.APIManager;
import com.lanneto.joomo.api.APIRequestParams;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.joomo.JoomoManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PharmaRefillRequest {

    protected APIRequestParams mParams = new APIRequestParams();

    private String mUrl;
    private APIManager.Method mMethod;
    private String hiddenFields;
    public String firstNameFieldName;
    public String lastNameFieldName;
    public String yearOfBirthFieldName;
    public String storeNumberFieldName;
    public String prescriptionNumberFieldName;

    public PharmaRefillRequest() {}


    /**
     * Matches case-insensitively, so "get" gives GET; unrecognised text such as "FOO" falls back
     * to POST, and a null string throws NullPointerException at the first comparison.
     */
    public APIManager.Method getMethod(String method )
    {
        if (method.equalsIgnoreCase("GET"))
            return APIManager.Method.GET;
        else if (method.equalsIgnoreCase("POST"))
            return APIManager.Method.POST;
        else if (method.equalsIgnoreCase("PUT"))
            return APIManager.Method.PUT;
        else if (method.equalsIgnoreCase("DELETE"))
            return APIManager.Method.DELETE;
        else if (method.equalsIgnoreCase("HEAD"))
            return APIManager.Method.HEAD;
        else if (method.equalsIgnoreCase("OPTIONS"))
            return APIManager.Method.OPTIONS;
        else if (method.equalsIgnoreCase("TRACE"))
            return APIManager.Method.TRACE;
        else if (method.equalsIgnoreCase("PATCH"))
            return APIManager.Method.PATCH;
        else
            return APIManager.Method.POST;
    }

    /**
     * Fetches the shared API manager from JoomoManager and casts it to SDMAPIManager; mUrl and
     * mMethod are null here unless setRequestInfo ran first.
     */
    public void request(APIResponseListener listener, APIResponseErrorListener errorListener){
        ((SDMAPIManager) JoomoManager.getInstance().getAPIManager()).startRequestWithType(mUrl, mMethod,mParams,0L,listener,errorListener);
    }

    public void setFieldNames(String firstName, String lastName, String yearOfBirth, String storeNumber, String prescriptionNumber)
    {
        this.firstNameFieldName=firstName;
        this.lastNameFieldName=lastName;
        this.yearOfBirthFieldName=yearOfBirth;
        this.storeNumberFieldName=storeNumber;
        this.prescriptionNumberFieldName=prescriptionNumber;
    }

    public void setPostParams(Prescription prescription ) {

        JSONObject jsonFields = new JSONObject();
        String params = "";

        try {
            jsonFields.put(this.firstNameFieldName, prescription.FirstName);
            jsonFields.put(this.lastNameFieldName, prescription.LastName);
            jsonFields.put(this.yearOfBirthFieldName, prescription.YearOfBirth);
            jsonFields.put(this.storeNumberFieldName, prescription.StoreNum);
            jsonFields.put(this.prescriptionNumberFieldName, prescription.PrescriptionNum);

            // Hidden fields are copied after the prescription values, so a hidden key equal to a
            // configured field name replaces that value.
            JSONObject hiddenFieldsJObect = new JSONObject(this.hiddenFields);
            Iterator<?> keys = hiddenFieldsJObect.keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                Object value = hiddenFieldsJObect.get(key);
                jsonFields.put(key,value);
            }

            params = jsonFields.toString();

            // Clearing happens only once the JSON is built; if any earlier step throws
            // JSONException, the previous parameters stay in place.
            mParams.clear();
            mParams.setParam(params,"");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setRequestInfo(String url, String method, String body, String hiddenFields)
    {
        this.mUrl = url;
        this.mMethod = getMethod(method);
        this.hiddenFields = hiddenFields;
    }
}
