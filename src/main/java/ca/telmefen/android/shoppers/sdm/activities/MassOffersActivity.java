/*
 * Shows a scrolling list of offers fetched from the server. onCreate builds the progress dialog
 * and calls initViews, which wires the back arrow, binds a RecyclerView to an adapter over
 * offerList and starts the request. onResponse parses the JSON reply and hides the dialog. Only
 * when the response code is "OK" does it copy the offers into that same shared list and refresh
 * the adapter.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.adapters.MassOffersAdapter;
import ca.telmefen.android.shoppers.sdm.core.requests.MassOfferListRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.MassOfferListResponse;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.util.ArrayList;
import java.util.List;

public class MassOffersActivity extends BaseActivity implements APIResponseErrorListener, APIResponseListener{

	private final static String TAG = MassOffersActivity.class.getSimpleName();;	
	private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter is built on this exact list instance, so offers added here show once the adapter
     * is notified; assigning a new list object would break that link.
     */
    private List<Offer> offerList = new ArrayList<>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_massoffers);
		
		// The dialog can be cancelled with the back key but not by touching outside it, so a stray
		// tap cannot hide it while offers load.
		progressDialog = new SDMProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		initViews();
	} // end of onCreate
	
	private void initViews() {
    	actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.offers));
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
           public void onActionBarButtonClick(int buttonId) {
                // The click is matched against the same drawable id passed to setLeftImgBtn above,
                // so changing one without the other silences the back arrow.
                if (buttonId == R.drawable.arrow_white_left) {
                	onBackPressed();
                } 
            }
        });
        
        mRecyclerView = (RecyclerView) findViewById(R.id.offer_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        mAdapter = new MassOffersAdapter(this, offerList);
        mRecyclerView.setAdapter(mAdapter);
        
        // The adapter is attached before the request goes out, so onResponse always has an adapter
        // to notify.
        requestOffers();
    }
	
	private void requestOffers () {
		progressDialog.show();
		// The same activity acts as both the success listener and the error listener.
		new MassOfferListRequest().request(this, (APIResponseErrorListener)this);
	}
	
	@Override
	public void onResponse(String response) {
		LogUtility.i(TAG, "response ::::: " + response);
		MassOfferListResponse massOfferListResponse = (MassOfferListResponse)new JsonParser(MassOfferListResponse.class).parse(response);
		// The dialog is dismissed whatever the parse result, so a null or non-OK response just
		// leaves the list unchanged with no message shown.
		progressDialog.dismiss();
		
		if (massOfferListResponse != null) {
			if (TextUtils.equals(massOfferListResponse.ResponseState.ResponseCode, "OK")) {
				// Offers are appended rather than replaced, so each successful response adds to
				// whatever the list already holds.
				offerList.addAll(massOfferListResponse.OfferList);
				mAdapter.notifyDataSetChanged();
			}
		} // end of null check
		
	} // end of onResonse

} // end of MassOffersActivity
