/*
 * Lets the user pick an address by typing into an autocomplete field, with suggestions shown in a
 * separate list. AutoLocationAdapter reports filter results through onFilteringDone and
 * onDataChanged, which update that list on the UI thread. In basic mode a tapped suggestion is
 * returned at once as RESULT_ADDRESS. In the other mode GeoSearchTask fetches place details over
 * HTTP, fills the shared result Intent mAddr with address parts, then returns it. The custom
 * address button returns RESULT_CUSTOM_ADDR with no data.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.adapters.AutoLocationAdapter;

import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SmartAddrActivity extends BaseActivity implements AutoLocationAdapter.DataChangeListener{
	private final String TAG = SmartAddrActivity.class.getSimpleName();
	public static final String ADDRESS_MODE = "address_mode";
	public static final String BASIC_ADDRESS = "basic_address";
	public static final String DETAILED_ADDRESS = "detailed_address";
	
	public final static String KEY_ADDRESS_LINE = "KEY_ADDRESS_LINE";
	public final static String KEY_ADDRESS = "KEY_ADDRESS";
	public final static String KEY_STREET_NUMBER = "KEY_STREET_NUMBER";
	public final static String KEY_STREET_NAME = "KEY_STREET_NAME";
	public final static String KEY_CITY = "KEY_City";
	public final static String KEY_PROVINCE = "KEY_PROVINCE";
	public final static String KEY_POSTCODE = "KEY_POSTCODE";
	
	/**
	 * Result code for the custom address button; the caller receives no Intent data with it.
	 */
	public final static int RESULT_CUSTOM_ADDR = 1002;
	public final static int RESULT_ADDRESS = 1003;
	
	private AutoCompleteTextView autoView;
	private AutoLocationAdapter adapter;
	private ArrayAdapter<String> mSuggestListAdapter;
	/**
	 * Result Intent that collects the address extras; clearList replaces it with a fresh one.
	 */
	private Intent mAddr;
	private String mode;
	/**
	 * Set by getPostcode when the request fails, and read by onPostExecute to skip returning a
	 * result.
	 */
	private boolean mDetailsError;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_smartaddr);
		ListView list = (ListView) findViewById(R.id.list);
		autoView = (AutoCompleteTextView) findViewById(R.id.smart_addr);
		autoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		adapter = new AutoLocationAdapter(this, android.R.layout.simple_dropdown_item_1line, false);
		adapter.setDataChangeListener(this);
		autoView.setAdapter(adapter);
		// A drop-down height of 0 hides the built-in suggestion list, so suggestions appear only
		// in the ListView fed by onDataChanged.
		autoView.setDropDownHeight(0);


		mSuggestListAdapter = new ArrayAdapter<String> (
				this,
				R.layout.row_autocomplete, new ArrayList<String> ());
		mSuggestListAdapter.setNotifyOnChange(true);
		list.setAdapter(mSuggestListAdapter);
		list.setOnItemClickListener(mAutoCompleteClickListener);
		mAddr = new Intent();
		// Callers must pass ADDRESS_MODE. If it is missing, mode is null and the equals call
		// throws.
		mode = getIntent().getStringExtra(ADDRESS_MODE);
		if (mode.equals(BASIC_ADDRESS)) {
			findViewById(R.id.we_need_your_location).setVisibility(View.VISIBLE);
			findViewById(R.id.please_enter_postal_code).setVisibility(View.VISIBLE);
			findViewById(R.id.add_custom_addr).setVisibility(View.GONE);
		}else {
			findViewById(R.id.we_need_your_location).setVisibility(View.GONE);
			findViewById(R.id.please_enter_postal_code).setVisibility(View.GONE);
			findViewById(R.id.add_custom_addr).setVisibility(View.VISIBLE);
		}
		showKeyboard();
		
	}

	private void clearSearchBox() {
		autoView.setText(null);
		clearList();
	}
	
	private void clearList() {
		mSuggestListAdapter.clear();
		mSuggestListAdapter.notifyDataSetChanged();
		// A fresh Intent keeps extras from an earlier lookup out of the next result.
		mAddr = new Intent();
	}
	
	private void showKeyboard() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private AdapterView.OnItemClickListener mAutoCompleteClickListener 
		= new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String str = (String) parent.getItemAtPosition(position);
			
			if (mode.equals(BASIC_ADDRESS)) {
				mAddr.putExtra(KEY_ADDRESS_LINE, str);
				setResult(RESULT_ADDRESS, mAddr);
				finish();
			}else {
			
				// The position is sent as a String because the task's parameters are Strings, and
				// it is parsed back to look up the place id.
				new GeoSearchTask().execute(String.valueOf(position),str);
			}
		}
	};
	
	/**
	 * Runs the details lookup off the UI thread and finishes the activity with the filled Intent
	 * unless the lookup failed.
	 */
	private class GeoSearchTask extends AsyncTask<String, Void, String>{
		private String address;
		private int position;

		@Override
		protected String doInBackground(String... params) {
			if (isCancelled()) {
			    return null;
			}
			position = Integer.parseInt(params[0]);
			String reference = adapter.getPlaceId(position);
			String postcode = getPostcode(reference);
			address = params[1];
			return postcode;
		}
		
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// After a failed request the activity stays open and no result is set.
			if (mDetailsError) {
				return;
			}
			setResult(RESULT_ADDRESS, mAddr);
			finish();
		}
		
	}
	
	/**
	 * Fetches place details for a reference and copies postal code, street number, street name,
	 * city and province into mAddr as extras.
	 */
	private String getPostcode(String reference){
		StringBuilder jsonResults = new StringBuilder();
		HttpURLConnection conn = null;
		String postcode = null;
		// Reset at the start of each lookup so an earlier failure does not block a later one.
		mDetailsError = false;
		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE
					+ TYPE_DETAILS + OUT_JSON);
			String key = getString(R.string.place_key);
			sb.append("?key=" + key);
			// The request URL is the Places base, then /details/json, then the key and reference
			// query parameters.
			sb.append("&reference=" + reference);
			
			// the API key is masked in the log output
			LogUtility.d(TAG, "link = " + sb.toString().replace("?key=" + key, "?key=***"));
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads 1024 characters at a time until end of stream.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			LogUtility.e(TAG, "Error processing Places API URL", e);
			mDetailsError = true;
			return null;
		} catch (IOException e) {
			LogUtility.e(TAG, "Error connecting to Places API", e);
			mDetailsError = true;
			return null;
		} finally {
			// Runs on success and on both error paths, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Parse the results into a PlaceDetail
		JsonParser parser = new JsonParser(PlaceDetail.class);
		PlaceDetail detail = (PlaceDetail) parser.parse(jsonResults.toString());
		// If parsing gives no result, mAddr gets no address extras, but the task still returns
		// RESULT_ADDRESS.
		if (detail != null && detail.result != null) {
			StringBuffer addr = new StringBuffer();
			// The street line works in either order. For "123" as street_number and "Main St" as
			// route, the number is inserted at the front, giving "123 Main St".
			for (PlaceDetail.Result.Components components :detail.result.address_components) {
				for (int i = 0; i < components.types.size() ; i ++) {
					String type = components.types.get(i);
					String short_name = components.short_name;
					if (TextUtils.equals(type, "postal_code")) {
						
						mAddr.putExtra(KEY_POSTCODE, short_name);
					}else if (TextUtils.equals(type, "street_number")) {
						mAddr.putExtra(KEY_STREET_NUMBER, short_name);
						addr.insert(0, short_name+" ");
					}else if (TextUtils.equals(type, "route")) {
						mAddr.putExtra(KEY_STREET_NAME, short_name);
						addr.append(short_name);
					}else if (TextUtils.equals(type, "locality")) {
						mAddr.putExtra(KEY_CITY, short_name);
					}else if (TextUtils.equals(type, "administrative_area_level_1")) {
						mAddr.putExtra(KEY_PROVINCE, short_name);
					}
				}
			}
			
			// Written even when no street parts were found, in which case it is an empty string.
			mAddr.putExtra(KEY_ADDRESS, addr.toString());
		}
		return postcode;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove:
			clearSearchBox();
			break;
		case R.id.add_custom_addr:
			setResult(RESULT_CUSTOM_ADDR);
			finish();
			break;
		}
	}
	
	@Override
	public void onDataChanged(final ArrayList<String> resultList) {
		// Posts to the UI thread so the list adapter is changed there, whatever thread the adapter
		// calls from.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Also resets mAddr, so a new suggestion list drops any partly filled result.
				clearList();
				if (resultList != null) {
					mSuggestListAdapter.clear();
					mSuggestListAdapter.addAll(resultList);
					mSuggestListAdapter.notifyDataSetChanged();
				}else{
					// A null list leaves the list empty and marks its data invalid.
					mSuggestListAdapter.notifyDataSetInvalidated();
				}
			}
		});
		
	}
	
	@Override
	public void onFilteringDone(final ArrayList<String> resultList) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Passes the filtered results back to the autocomplete adapter on the UI thread.
				adapter.setResultList(resultList);
			}
		});
		
	}

	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_DETAILS = "/details";
	private static final String OUT_JSON = "/json";
	
	/**
	 * Holds the parsed details response. getPostcode reads only result.address_components, using
	 * each component's short_name and types.
	 */
	public class PlaceDetail{
		public Result result;
		public class Result {
			public String adr_address;
			public String formatted_address;
			public String formatted_phone_number;
			public ArrayList<Components> address_components;
			
			public class Components {
				public String short_name;
				public String long_name;
				public ArrayList<String> types;
			}
		}
	}
	
}
