/*
 * Grid page listing offers for one category that loads further pages as the user scrolls to the
 * end. The host sets the adapter, activity, category, publication id and paging cursor, and
 * setAdapter unlocks paging. When the last item becomes visible and a cursor exists, a request
 * goes out and paging locks until the response listener appends the offers and stores the next
 * cursor, or onError unlocks it. showLoading and showError toggle the loading and error layouts,
 * and a listener can be told once about the first scroll.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.activities.FlyerActivity;
import ca.telmefen.android.shoppers.sdm.adapters.OfferAdapter;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferByCategoryRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByCategoryResponse;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.util.Calendar;
import java.util.TimeZone;

public class OfferCategoryPage extends LinearLayout implements APIResponseErrorListener{

	private final String TAG = "OfferCategoryPage";
	
	private Context mContext;
	public GridView gridView;
	private String categoryId;
	private FlyerActivity mActivity;
	public OfferAdapter offerAdapter;
	
	//Error 
	private ImageView errorImg;
	private TextView errorMsg;
	public LinearLayout loadingLayout;
	private LinearLayout loadMoreLayout;
	public LinearLayout errorLayout;
	private String pagingCursor;
	private String pubId;
	
	//Scroll listener
	private AnalyticsScrollListener scrollListener;
	private boolean firstTimeScrolled;
	
	//Load more items
	private boolean lockGridView = true;
	private int screenHeight;

	public OfferCategoryPage(Context context){
		super(context);
		mContext = context;
		initialize();
	}
	
	/**
	 * Set view
	 */
	private void initialize(){
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_offer_gridview, null);
		gridView = (GridView) view.findViewById(R.id.offer_gridview);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The flag is only set when a listener exists, so a listener set after the first
				// scroll still gets one call; after that call this page never fires it again.
				if(scrollListener != null && !firstTimeScrolled){
					scrollListener.onFirstTimeScroll();
					firstTimeScrolled = true;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && !lockGridView){
					if(pagingCursor != null && !TextUtils.isEmpty(pagingCursor)){
						// True when the last item is on screen: with 20 items, 6 visible and the
						// first visible at 14, 20 - 6 <= 14 loads the next page; at 13 it does
						// not.
						if((totalItemCount-visibleItemCount) <= firstVisibleItem){
							LogUtility.i(TAG, "Loading next items... ");
							loadMoreLayout.setVisibility(View.VISIBLE);
							requestOfferByCategory(pubId,categoryId,pagingCursor);
							// Stays locked until onResponse gets offers or onError runs.
							lockGridView = true;
						}
					}
				}
			}
		});

		loadMoreLayout = (LinearLayout) view.findViewById(R.id.offer_load_more);
		loadingLayout = (LinearLayout) view.findViewById(R.id.offer_loading_layout);
		errorLayout = (LinearLayout) view.findViewById(R.id.offer_error_layout);
		errorMsg = (TextView) view.findViewById(R.id.fullpage_error_message);
		errorImg = (ImageView) view.findViewById(R.id.fullpage_error_img);

		this.addView(view);
	}
	
	/**
	 * Request offers by category
	 */
	private void requestOfferByCategory(String pubId, String catId, String pagingCursor){
		// Stamped with the device's current local time; language and store id are fixed, and null
		// category, publication or cursor values are left off the request.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		
		OfferByCategoryRequest request = new OfferByCategoryRequest();
		request.setLocalTimeStamp(cal.getTime());
		request.setLanguage("EN");
		request.setStoreId("100");

		if(catId!=null)
			request.setCatId(catId);

		if(pubId!=null)
			request.setPubId(pubId);

		if(pagingCursor!=null)
			request.setCursor(pagingCursor);

		// Results arrive in mOfferByCategoryListener and failures in this page's onError and
		// onGlobalError.
		request.request(mOfferByCategoryListener, this);
	}
	
	/**
	 * Set paging cursor if available
	 */
	public void setPagingCursor(String pagingCursor){
		this.pagingCursor = pagingCursor;
	}
	
	/**
	 * Set publication id if available
	 */
	public void setPubId(String pubId){
		this.pubId = pubId;
	}
	
	@Override
	public boolean onGlobalError(String path, int statusCode, String response) {
		// Delegated to the activity from setActivity, which must be set before a request fails.
		return mActivity.onGlobalError(path, statusCode, response);
	}

	@Override
	public void onError(boolean promise, String path, int statusCode,
			String response) {
		LogUtility.i(TAG, "Loading next items failed: "+statusCode);
		loadMoreLayout.setVisibility(GONE);
		// Unlocks paging so the next scroll to the end retries with the same cursor.
		lockGridView = false;
	}
	
	/**
	 * Show loading or not
	 */
	public void showLoading(boolean show){
		loadingLayout.setVisibility(show ? VISIBLE : GONE);		
		// Only showing hides the error layout; hiding the loading layout leaves the error layout
		// as it is.
		if(show)
			errorLayout.setVisibility(GONE);
	}
	
	/**
	 * Set off offer gridview adapter
	 */
	public void setAdapter(OfferAdapter adapter){
		offerAdapter = adapter;
		gridView.setAdapter(offerAdapter);
		lockGridView = false;
	}

	/**
	 * Show error: 0 no flyers, 1 server error, 2 network error
	 */
	public void showError(int errorType){
		// Type 0 also enlarges the text and shows the image; types 1 and 2 change only the message
		// and leave the image as before, and other values show the layout with whatever message it
		// had.
		errorLayout.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
	
		switch(errorType){
		case 1:
			errorMsg.setText(mContext.getString(R.string.error_server));
			break;
		case 2:
			errorMsg.setText(mContext.getString(R.string.error_network));
			break;
		case 0:
			errorMsg.setText(mContext.getString(R.string.error_no_flyers));
			errorMsg.setTextSize(16.0f);

			errorImg.setImageResource(R.drawable.no_flyers);
			errorImg.setVisibility(VISIBLE);
			break;
		}
	}


	/**
	 * Offer by category listener, need to receive the latest data and update it
	 */
	private APIResponseListener mOfferByCategoryListener = new APIResponseListener() {

		@Override
		public void onResponse(String response) {
			LogUtility.i(TAG, "response ::::: "+response);
			OfferByCategoryResponse offerByCategoryResponse = (OfferByCategoryResponse) new JsonParser(OfferByCategoryResponse.class).parse(response);

			// pubId and cursor are replaced by the response's values, so a null or empty cursor
			// stops further paging.
			if(offerByCategoryResponse != null){
				pubId = offerByCategoryResponse.PubId;
				pagingCursor = offerByCategoryResponse.Cursor;

				// An empty or missing list leaves paging locked, so no more pages are requested.
				if(offerByCategoryResponse.OffersList != null && offerByCategoryResponse.OffersList.size() > 0){
					lockGridView = false;
					LogUtility.d(TAG, "response... offer list size ::::: "+offerByCategoryResponse.OffersList.size());
					loadMoreLayout.setVisibility(GONE);
					offerAdapter.addAll(offerByCategoryResponse.OffersList);
					offerAdapter.notifyDataSetChanged();
					
					// Needs setActivity to have been called before the response arrives.
					mActivity.updateDatabaseForCatResponse(offerByCategoryResponse);
				}
			}
		}
	};

	/**
	 * Refresh list
	 */
	public void refreshList(){
		// Does nothing before an adapter is set.
		if(offerAdapter != null)
			offerAdapter.notifyDataSetChanged();
	}

	/**
	 * Assign flyer activity for back reference
	 */
	public void setActivity(FlyerActivity activity){
		mActivity = activity;
	}
	
	/**
	 * Set category id
	 */
	public void setCategoryId(String categoryId){
		this.categoryId = categoryId;
	}
	
	public void setScrollListener(AnalyticsScrollListener listener){
		scrollListener = listener;
	}
	
	 public interface AnalyticsScrollListener{
		 public void onFirstTimeScroll();
	 }
}
