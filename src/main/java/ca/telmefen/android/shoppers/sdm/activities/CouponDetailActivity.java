/*
 * Shows one coupon passed in the intent as EXTRA_COUPON and lets the user load it to or remove it
 * from the card. onClick flips Clipped right away and shows a pending button state. It then sends
 * an AddCouponsRequest or a DeleteCouponsRequest. Each response listener parses a BaseResponse. On
 * OK it syncs the local database and reminders. On any other code or an unparsable body it
 * restores Clipped. onError also reverts Clipped but leaves requestType set, so
 * recoverFromNetworkError and recoverFromServerError can resend the pending request. While a
 * request is pending, back is ignored, and the result intent reports heroModified.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.AddCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.DeleteCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.CouponRow;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener,
		NetworkRecoverInterface, ServerErrorRecoverInterface, APIResponseErrorListener {

	private Coupon mCoupon;
	private SDMTextView title;
	private SDMTextView desc;
	private SDMTextView validDate;
	private SDMTextView loadBtn;
	private String TAG = "CouponDetailActivity";
	
	private CouponRow couponView;

	private final int LOAD_COUPON = 1;

	private final int DELETE_COUPON = 2;

	/**
	 * The pending request kind: 0 means none, otherwise LOAD_COUPON or DELETE_COUPON. It is set by
	 * the request methods and cleared only by the response listeners.
	 */
	private int requestType = 0;

	private SDMPreference preference = SDMPreference.getInstance(this);
	
	/**
	 * Set in onClick and cleared by both listeners and onError, so leaving the screen waits for
	 * the outcome of a request.
	 */
	private boolean isBackButtonDisabled = false;
	/**
	 * Blocks a second add or delete while one is in flight.
	 */
	private boolean isLoadButtonDisabled = false;

	/**
	 * Becomes true only after a featured coupon is removed successfully, and is returned to the
	 * caller as the heroModified extra.
	 */
	private boolean heroModified = false;

	/**
	 * Builds the "offer valid" line. Both StartDate and EndDate must be non-null, or the range
	 * reads "Unknown". A French default locale puts the day before the month and upper-cases the
	 * first letter of each date. Highlighted continuity offers end on DisplayEndDate instead of
	 * EndDate.
	 */
	private String getValidDateString(Coupon currentCoupon) {
		String validDateString;

		if (currentCoupon.StartDate != null && currentCoupon.EndDate != null) {
			Calendar calendar = Calendar.getInstance();

			SimpleDateFormat outputFormat;

			if (Locale.getDefault().toString().startsWith("fr")) {
				outputFormat = new SimpleDateFormat("EEE dd MMMM");
			} else {
				outputFormat = new SimpleDateFormat("EEE. MMMM dd");
			}
			calendar.setTime(currentCoupon.StartDate);

			String outputStart = outputFormat.format(currentCoupon.StartDate);
			Calendar calendar2 = Calendar.getInstance();
			String outputEnd;
			if(currentCoupon.ContinuityOfferHighlighted){
				calendar2.setTime(currentCoupon.DisplayEndDate);
				outputEnd = outputFormat.format(currentCoupon.DisplayEndDate);
			}else{
				calendar2.setTime(currentCoupon.EndDate);
				outputEnd = outputFormat.format(currentCoupon.EndDate);
			}

			if (Locale.getDefault().toString().startsWith("fr")) {
				outputStart = outputStart.substring(0, 1).toUpperCase()
						+ outputStart.substring(1);
				outputEnd = outputEnd.substring(0, 1).toUpperCase()
						+ outputEnd.substring(1);
			}

			validDateString = getString(R.string.offer_valid) + " "
					+ outputStart + " - " + outputEnd;
		} else {
			validDateString = getString(R.string.offer_valid) + " Unknown";
		}
		return validDateString;
	}

	/**
	 * Binds the views to mCoupon, so it must run after mCoupon is set.
	 */
	private void initView() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.coupon_product_detail));
		actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
		actionBar
				.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
					@Override
					public void onActionBarButtonClick(int resId) {
						if (resId == R.drawable.arrow_white_left) {
							onBackPressed();
						}
					}
				});

		couponView = (CouponRow) findViewById(R.id.coupon_layout);
		// The checks run in priority order. A highlighted offer without a reward gets the opt-in
		// style. ShowRewardCoupon wins over Featured. A plain coupon falls to REGULAR.
		if(mCoupon.ContinuityOfferHighlighted && !mCoupon.ShowRewardCoupon){
			couponView.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_OPTIN);
		}else if(mCoupon.ShowRewardCoupon){
			couponView.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_REWARD);
		}else if (mCoupon.Featured) {
			couponView.setStyle(CouponRow.COUPON_STYLE.HERO);
		} else {
			couponView.setStyle(CouponRow.COUPON_STYLE.REGULAR);
		}
		couponView.setShowClippedCouponInfo(true);
		couponView.setCouponInfo(mCoupon);
		
		((LinearLayout) findViewById(R.id.coupon_layout)).setPadding(0, 0, 0, 0);
		findViewById(R.id.coupon_top_divider).setVisibility(View.GONE);
		findViewById(R.id.coupon_bottom_divider).setVisibility(View.GONE);
		
		loadBtn = (SDMTextView) couponView.findViewById(R.id.coupon_load_btn);
		loadBtn.setOnClickListener(this);

		title = (SDMTextView) findViewById(R.id.coupon_big_title);
		if (!TextUtils.isEmpty(mCoupon.Title)) {
			// Trims the title and collapses runs of spaces, so "  Save   5  " becomes "Save 5".
			title.setText(mCoupon.Title.trim().replaceAll(" +", " "));
		}
		desc = (SDMTextView) findViewById(R.id.coupon_detail);
		if (!TextUtils.isEmpty(mCoupon.Description)) {
			// Removes every <img ...> tag before HTML rendering. The lazy match stops each removal
			// at the first closing bracket.
			desc.setText(Html.fromHtml(mCoupon.Description.replaceAll("<img.+?>", "")));
		}
		validDate = (SDMTextView) findViewById(R.id.coupon_valid_date);

		validDate.setText(getValidDateString(mCoupon));
		
		// Only highlighted continuity offers log a detail-tap event, split by whether the coupon
		// is already clipped.
		if(mCoupon.ContinuityOfferHighlighted){
			if(mCoupon.Clipped){
				SDMAnalytics.getInstance(this)
				.event("Continuity Offer", "Tap",  "Continuity Offer Details (Loaded)");
			}else{
				SDMAnalytics.getInstance(this)
				.event("Continuity Offer", "Tap",  "Continuity Offer Details (Not Loaded)");
			}
		}
	}

	/**
	 * Resends whichever request requestType still names. It does nothing after a response has
	 * cleared requestType to 0.
	 */
	private void recoverFronError() {
		switch (requestType) {
		case LOAD_COUPON:
			requestAddCoupon(mCoupon.CouponId);
			break;
		case DELETE_COUPON:
			requestDeleteCoupon(mCoupon.CouponId);
			break;
		default:
			break;
		}
	}

	/**
	 * Recording LOAD_COUPON before sending lets a later network or server recovery replay this
	 * add.
	 */
	private void requestAddCoupon(String couponId) {
		isLoadButtonDisabled = true;
		requestType = LOAD_COUPON;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());

		AddCouponsRequest request = new AddCouponsRequest();
		request.setAuthToken(preference.getAuthToken());
		request.setLocalTimeStamp(calendar.getTime());
		request.setCouponIds(new ArrayList<String>());
		request.addCouponId(couponId);
		request.request(mAddCouponListener, this);
	}

	private void requestCouponListRefresh() {
		Intent broadcast = new Intent("INTENT_FILTER_COUPONS");
		sendBroadcast(broadcast);
	}

	/**
	 * Sends a one-item delete list stamped with the device's local time, and marks DELETE_COUPON
	 * for replay.
	 */
	private void requestDeleteCoupon(String couponId) {
		isLoadButtonDisabled = true;
		ArrayList<String> couponList = new ArrayList<String>();
		couponList.add(couponId);

		requestType = DELETE_COUPON;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());

		DeleteCouponsRequest request = new DeleteCouponsRequest();
		request.setCouponIds(couponList);
		request.setAuthToken(preference.getAuthToken());
		request.setLocalTimeStamp(calendar.getTime());
		request.request(mDeleteCouponListListener, this);
	}
	
	private APIResponseListener mAddCouponListener = new APIResponseListener() {

		@Override
		public void onResponse(String responseString) {
			// clear the request type
			LogUtility.d(TAG, "response - " + responseString);
			// Clearing this first means a later recovery callback will not resend a request that
			// already got an answer.
			requestType = 0;
			// parsing
			JsonParser parser = new JsonParser(BaseResponse.class);
			BaseResponse mCouponsResponse = (BaseResponse) parser.parse(responseString);
			
			if(mCouponsResponse != null) {
				// TextUtils.equals also returns false when ResponseCode is null, so that case
				// takes the error branch.
				if (TextUtils.equals(mCouponsResponse.ResponseState.ResponseCode, "OK")) {
					
					if(SDMPreference.getInstance(CouponDetailActivity.this).isLogin()) {
						AdvancedAnalytics analytics = SDMAnalytics.getInstance(CouponDetailActivity.this).getAdvancedAnalytics()
							
							.setCategory("Flyer Offer Detail")
							.setAction("Tap")
							.setLabel("Load to Card")
							
							//CustomerKey
							.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
									SDMPreference.getInstance(CouponDetailActivity.this).getSecuredCardNumber())
							
							//Coupon IDs
							.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
									mCoupon.CouponId);
						
						analytics.send();
					}
					
					if(mCoupon.ContinuityOfferHighlighted){
						SDMAnalytics.getInstance(CouponDetailActivity.this).event("Continuity Offer", "Tap", "Continuity Offer Loaded");
					}else if(mCoupon.ShowRewardCoupon){
						SDMAnalytics.getInstance(CouponDetailActivity.this).event("Continuity Offer", "Tap", "Continuity Load to Card");
					}
					
					// update coupon status both
					updateDatabaseAndPush(mCoupon);
					// A successfully loaded continuity offer loses its load button, because it
					// cannot be unloaded from this screen.
					if(mCoupon.ContinuityOfferHighlighted){
						loadBtn.setVisibility(View.GONE);
					}
				} else {
					// Undoes the optimistic flip from onClick, because the server did not accept
					// the load.
					mCoupon.Clipped = false;
					SDMUtils.showServerError(CouponDetailActivity.this, mCouponsResponse.ResponseState.MsgCode);
				}
			} else {
				mCoupon.Clipped = false;
			}
			// 1: loaded state, 0: not loaded state
			couponView.setLoadBtnText(mCoupon.Clipped ? 1 : 0, mCoupon.ContinuityOfferHighlighted);
			// Re-enables back and the button whether the call succeeded or failed.
			isBackButtonDisabled = false;
			isLoadButtonDisabled = false;
		}
	};

	private APIResponseListener mDeleteCouponListListener = new APIResponseListener() {

		@Override
		public void onResponse(String responseString) {
			// clear the retry flag
			LogUtility.d(TAG, "response - " + responseString);
			// Clearing this stops recovery callbacks from replaying a delete that has already been
			// answered.
			requestType = 0;
			// parsing
			JsonParser parser = new JsonParser(BaseResponse.class);
			BaseResponse mDeleteResponse = (BaseResponse) parser
					.parse(responseString);
			if(mDeleteResponse != null) {
				if (TextUtils.equals(mDeleteResponse.ResponseState.ResponseCode, "OK")) {
					
					if(SDMPreference.getInstance(CouponDetailActivity.this).isLogin()) {
						AdvancedAnalytics analytics = SDMAnalytics.getInstance(CouponDetailActivity.this).getAdvancedAnalytics()
							
							.setCategory("Coupons Detail View")
							.setAction("Tap")
							.setLabel("Delete Item")
							
							//CustomerKey
							.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
									SDMPreference.getInstance(CouponDetailActivity.this).getSecuredCardNumber())
							
							//Coupon IDs
							.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
									mCoupon.CouponId);
						
						analytics.send();
					}
					
					// update coupon status both
					updateDatabaseAndPush(mCoupon);
					// Only a featured coupon flags the caller to refresh its hero content.
					if(mCoupon.Featured){
						heroModified = true;
					}
				} else {
					// A rejected or unparsable delete leaves the coupon loaded, so Clipped goes
					// back to true.
					mCoupon.Clipped = true;
					SDMUtils.showServerError(CouponDetailActivity.this,
							mDeleteResponse.ResponseState.MsgCode);
				}
			} else {
				mCoupon.Clipped = true;
			}
			// 0: not loaded state, 1: loaded state
			couponView.setLoadBtnText(mCoupon.Clipped ? 1 : 0, mCoupon.ContinuityOfferHighlighted);
			isBackButtonDisabled = false;
			isLoadButtonDisabled = false;
		}
	};

	/**
	 * Reads Clipped, which already holds the new state. A loaded coupon adds a shopping item,
	 * schedules a reminder and marks the coupon loaded. Otherwise the same three steps are
	 * reversed. Continuity offers key the reminder on DisplayEndDate, and other coupons key it on
	 * EndDate.
	 */
	private void updateDatabaseAndPush(Coupon coupon) {
		PushNotifier notifier = new PushNotifier(this);
		if (coupon.Clipped) {
			DatabaseUtils.addShoppingItem(this, coupon);
			if(coupon.ContinuityOfferHighlighted){
				notifier.setShoppingListReminder(coupon.DisplayEndDate);
			}else{
				notifier.setShoppingListReminder(coupon.EndDate);
			}
			DatabaseUtils.loadCoupon(this, coupon);
		} else {
			DatabaseUtils.deleteShoppingItem(this, coupon);
			if(coupon.ContinuityOfferHighlighted){
				notifier.removeShoppingListReminder(coupon.DisplayEndDate);
			}else{
				notifier.removeShoppingListReminder(coupon.EndDate);
			}
			DatabaseUtils.unloadCoupon(this, coupon);
		}
	}

	@Override
	public void onBackPressed() {
		// While a request is in flight the press is swallowed. Otherwise RESULT_OK returns with
		// the heroModified flag.
		if(!isBackButtonDisabled) {
			Intent intent = new Intent();
			intent.putExtra("heroModified", heroModified);
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_load_btn:{
			// Back is disabled even when a pending request makes this tap send nothing.
			isBackButtonDisabled = true;
			if(!isLoadButtonDisabled) {
				if (mCoupon.Clipped) {
					requestDeleteCoupon(mCoupon.CouponId);
					// Flips Clipped after the request is sent, and the listener relies on the
					// flipped value.
					mCoupon.Clipped = mCoupon.Clipped ? false : true;
					// 3: removing state
					couponView.setLoadBtnText(3, mCoupon.ContinuityOfferHighlighted);
					
				} else {
					requestAddCoupon(mCoupon.CouponId);
					mCoupon.Clipped = mCoupon.Clipped ? false : true;
					// 2: adding state
					couponView.setLoadBtnText(2, mCoupon.ContinuityOfferHighlighted);
				}
			}
			// Broadcasts INTENT_FILTER_COUPONS on every tap of the button, whether or not a
			// request was sent.
			requestCouponListRefresh();
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, initView and the seen-status update are skipped, but the
			// screen view is still logged.
			mCoupon = (Coupon) intent.getSerializableExtra("EXTRA_COUPON");
			if (mCoupon != null) {
				LogUtility.i(TAG, "coupon id :::: " + mCoupon.CouponId);
				initView();
				// update coupon status
				DatabaseUtils.updateCouponSeenStatus(this, mCoupon);
			}
		}
		
		SDMAnalytics.getInstance(this).screen("Coupons Detail View");
	}

	@Override
	public void onError(boolean silent, String message, int code, String detail) {
		isBackButtonDisabled = false;
		isLoadButtonDisabled = false;
		// Reverts the optimistic flip but keeps requestType, so a recovery callback can retry.
		mCoupon.Clipped = !mCoupon.Clipped;
		if(!silent){
			// When silent is true, the button text keeps its pending state and only the flags are
			// reset.
			couponView.setLoadBtnText(!mCoupon.Clipped ? 0 : 1, mCoupon.ContinuityOfferHighlighted);
		}
	}

	@Override
	public void recoverFromNetworkError() {
		// Both recovery paths replay the same pending request.
		recoverFronError();
	}

	@Override
	public void recoverFromServerError() {
		recoverFronError();
	}
}
