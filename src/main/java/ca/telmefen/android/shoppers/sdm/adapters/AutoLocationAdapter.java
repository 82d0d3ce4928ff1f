package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import ca.telmefen.android.shoppers.sdm.R;

import com.lanneto.joomo.utils.LogUtility;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom array adapter that uses the Google Place Geocoder for auto-completion of a location.
 */
public class AutoLocationAdapter extends ArrayAdapter<String> implements Filterable {
	/** Tag used for LogCat log */
	private static final String TAG = "AutoCompleteLocationAdapter";

	/** The current list of city that match the current name being typed by the user. */
	private ArrayList<String> resultList;
	/**
	 * Rebuilt on each successful parse. Entry i is the "reference" of prediction i in that call's
	 * returned list, not necessarily in resultList.
	 */
	private ArrayList<String> idList;
    public interface DataChangeListener{
        public void onDataChanged(ArrayList<String> data);
        public void onFilteringDone(ArrayList<String> data);
    }
    private DataChangeListener mListener;
    /**
     * Latest constraint seen by the filter. autocomplete compares against it to drop stale
     * responses.
     */
    private String currentInput;

    /** Base URL of the Google Places Geocoder app */
    private final String BASE_URL = System.getProperty("sdm.places.url", "https://maps.googleapis.com/maps/api/place");

    /** URL sub-path to access the autocompletion */
    private final String TYPE_AUTOCOMPLETE = "/autocomplete";

    /** Suffix of the JSON result */
    private final String OUT_JSON = "/json";

    /** Google API key id */
    private static String API_KEY;
    
    /** Indicate if we search for cities only or for all addresses. */
    private final boolean isCityOnly;

    /**
     * Constructor
     * 
     * @param context           The calling context or activity.
     * @param textViewResId     The view to populate with the result in the autocomplete text view.
     * @param isCityOnly        Indicate if we search for cities only (true) or all addresses (false).
     */
    public AutoLocationAdapter(Context context, int textViewResId, boolean isCityOnly) {
        super(context,textViewResId);
        // Static, so every new instance overwrites the key shared by all instances.
        API_KEY = context.getString(R.string.place_key);
        this.isCityOnly = isCityOnly;
    }

    
    /**
     * Returns the list of autocompletion for the pass in input from the user.
     * 
     * @param input     The input string from the user.
     * @return          The list of auto-complete results. Null is returned if the server call fail
     *                  or the input changed in the meantime.
     */
    private ArrayList<String> autocomplete(String input) {
        // This local shadows the field, so the field never changes here. It stays null on network
        // failure.
        ArrayList<String> resultList = null;

        InputStreamReader inReader = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(BASE_URL + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?sensor=false&key=" + API_KEY);

            if (this.isCityOnly) sb.append("&types=(cities)");

            // Restrict the results to Canada.
            sb.append("&components=country:ca");

            Locale locale = Locale.getDefault();
            // Only a French default locale gets "fr". Every other language falls back to "en".
            sb.append("&language=" + (locale.getLanguage().toUpperCase().equals("FR") ? "fr" : "en"));
            
            // Encoded so spaces and commas typed by the user cannot break the query string.
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            // The key is masked before the URL reaches the log.
            LogUtility.d("Tester", "link = " + sb.toString().replace("key=" + API_KEY, "key=***"));
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            inReader  = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = inReader .read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            LogUtility.e(TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (Exception e) {
            LogUtility.e(TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Drops replies the user has typed past. Example: a request for "Tor" returns after
        // currentInput became "Toro", so null is returned.
        if(!input.equals(currentInput)){
            return null;
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A missing "predictions" array returns null. A failure mid-loop returns the entries
            // parsed so far.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<String>(predsJsonArray.length());
            idList = new ArrayList<String>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
            	String descriptionStr = predsJsonArray.getJSONObject(i).getString("description");
            	
            	//Removing extension ", Canada" to the address.
            	String[] split = descriptionStr.split(",");
            	// Strips a trailing country part. Example: "Toronto, ON, Canada" becomes "Toronto,
            	// ON".
            	if(split[split.length-1].trim().equalsIgnoreCase("Canada"))
            		descriptionStr = descriptionStr.substring(0, descriptionStr.lastIndexOf(","));
            	
                resultList.add(descriptionStr);
                idList.add(predsJsonArray.getJSONObject(i).getString("reference"));
            }
        } catch (JSONException e) {
            LogUtility.e(TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }
    
    @Override
    public int getCount() {
        // Counts the field set through setResultList, not the filter output. A null list counts as
        // 0.
        return this.resultList == null ? 0 : this.resultList.size();
    }

    private Filter filter;
    @Override
    public Filter getFilter() {
    	// A fresh Filter per call. publishResults acts only for the most recent one, so results
    	// from a superseded filter are ignored.
    	filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Recorded before the request so autocomplete can tell whether its reply is
                    // stale.
                    currentInput = constraint.toString();
                    // Retrieve the autocomplete results.
                    ArrayList<String> input = autocomplete(constraint.toString());
                    if(mListener != null)
                        mListener.onFilteringDone(input);
                    
                    // Assign the data to the FilterResults
                    filterResults.values = input;
                    // A null result counts as 0, which sends publishResults down the invalidate
                    // path.
                    filterResults.count = input == null ? 0 : input.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (this.equals(filter)) {
                    if (results != null && results.count > 0) {
                        // The adapter's own list is not replaced here. The data reaches the owner
                        // only through onDataChanged.
                        notifyDataSetChanged();
                        if (mListener != null) {
                            mListener.onDataChanged((ArrayList<String>) results.values);
                        }
                    } else {
                        notifyDataSetInvalidated();
                        if (mListener != null) {
                            mListener.onDataChanged(null);
                        }
                    }
                }
            }
        };
        return filter;
    	
    }

	@Override
    public String getItem(int position) {
		// Positions past the end yield an empty string instead of throwing.
		return position >= this.resultList.size() ? "" : this.resultList.get(position);
    }
	
	public String getPlaceId(int position){
		// Null until the first successful parse. The position must fall within the latest parsed
		// result.
		return this.idList == null ? null : this.idList.get(position);
	}

    public void setDataChangeListener(DataChangeListener listener) {
        this.mListener = listener;
    }
    
    public void setResultList(ArrayList<String> adapterResultList) {
        this.resultList = adapterResultList;
    }
}
