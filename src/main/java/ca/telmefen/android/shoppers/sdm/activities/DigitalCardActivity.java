/*
 * Shows the signed-in user's loyalty card with points, a barcode on the card's back side and a
 * list of the coupons they have clipped, and lets them remove coupons. onCreate builds the views
 * when logged in and otherwise opens a login screen for result; onResume then fetches coupons from
 * the server, replaces the local coupon database with them and lists only the clipped, unredeemed,
 * unexpired ones. Removal runs from onClipBtnClick through requestDeleteCoupon to
 * mDeleteCouponListListener, which share removePosition, couponDeleted and isRemoveDisabled.
 * FlipAnimation swaps the card face and barcode back, and screen brightness is raised while the
 * barcode shows. In offline mode the list is disabled, an overlay covers the points area and back
 * does not leave the screen.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.adapters.CouponAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.DeleteCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.SlideContentRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.SlideContentResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.utils.ZxingUtils;
import ca.telmefen.android.shoppers.sdm.utils.comparators.DefaultCouponComparator;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.CardNumInputView;
import ca.telmefen.android.shoppers.sdm.views.CouponRow;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen purpose: Display a list of all coupons that this user has clipped.
 */

public class DigitalCardActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OfflineCapableActivity,
		CouponAdapter.CouponClickListener, APIResponseErrorListener {
	private final String TAG = DigitalCardActivity.class.getSimpleName();
	/**
	 * Coupons currently listed; filled from the server reply in requestCouponList and, after a
	 * detail screen returns, pointed at the adapter's own list and refilled in place.
	 */
	private List<Coupon> mCouponList = new ArrayList<Coupon>();
	private CouponAdapter mAdapter;
	private SDMTextView pointsT, valuesT, dollarSign, couponNumT,
			tapToScanBtn, scanYourCardBtn;
	private LinearLayout noResultLayout, loadingLayout, errorLayout,
			pointsLayout, offlineBar;
	private RelativeLayout offlineOverlay;
	private TextView errorMsg;
	private View digitalCard, cardBack, cardFace;
	private ListView mListView;
	private SDMPreference preference;
	/**
	 * isRemoveDisabled stays true from the start of a delete request until its response or error,
	 * so only one removal is in flight; refreshOverride makes the next onResume skip its network
	 * reload once; couponsLoaded turns true only after an OK coupon reply.
	 */
	private boolean isPointInfoSet, isRemoveDisabled, shoppingTooltip,
			refreshOverride, offlineMode, couponsLoaded;
	/**
	 * removePosition is the adapter index of the coupon being deleted, read when the delete reply
	 * arrives; verticalOffset is 48dp in pixels when online and 0 offline, added to the offline
	 * overlay's top margin.
	 */
	private int removePosition, verticalOffset;
	/**
	 * Row whose button was switched to its pending state; restored if the server rejects the
	 * delete.
	 */
	private CouponRow couponDeleted;
	private Tooltip tooltip;
	/**
	 * Set when a featured coupon is deleted or when a detail screen reports it, and returned to
	 * the caller on back.
	 */
	private boolean heroModified;

	/**
	 * Brightness saved before the barcode is shown so it can be restored; -1 until flipCardToScan
	 * first records a real value.
	 */
	float currentBrightness;

	public DigitalCardActivity() {
		// Preferences are fetched at construction, so every method, including the early lifecycle
		// callbacks, can read login state, token and card number.
		preference = SDMPreference.getInstance(this);
		isPointInfoSet = false;
		isRemoveDisabled = false;
		shoppingTooltip = false;
		refreshOverride = false;
		offlineMode = false;
		couponsLoaded = false;
		verticalOffset = 0;
		heroModified = false;

		currentBrightness = -1;
	}

	/**
	 * Called after a simulated tap-to-scan click; tooltip is only assigned once a tooltip scene
	 * has been configured, hence the null check.
	 */
	private void completeTooltipSceneScan() {
		if (tooltip != null) {
			tooltip.CompleteSceneX(getString(R.string.tooltip_digital_card_tap_to_scan_complete));
		}
	}

	/**
	 * A card showing its back (face invisible) is flipped the other way by reversing the
	 * animation, which also swaps which view is hidden and which shown halfway through.
	 */
	private void flipCard() {
		FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

		if (cardFace.getVisibility() == View.INVISIBLE) {
			flipAnimation.reverse();
		}
		digitalCard.startAnimation(flipAnimation);
	}

	/**
	 * The visibility checks below run before any animation frame has been applied, so cardBack
	 * still shows the side that was visible before this flip: back visible means the barcode is
	 * being put away, otherwise it is being brought up.
	 */
	private void flipCardToScan() {
		mListView.post(new Runnable() {
			@Override
			public void run() {
				// Scroll back to the top of the list
				mListView.smoothScrollToPosition(0);
			}
		});

		flipCard();

		// Only while online does the barcode-hiding branch run; offline, the else branch runs
		// whatever side was showing.
		if (cardBack.getVisibility() == View.VISIBLE && !offlineMode) {
			tapToScanBtn.setText(R.string.digital_card_tap_to_scan);

			mListView.setEnabled(true);

			// Set brightness to last user setting
			SDMUtils.setBrightness(this, currentBrightness);
			SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Scan Complete");
			SDMAnalytics.getInstance(this).screen("Optimum Card View");
		} else {
			tapToScanBtn.setText(R.string.done);

			mListView.setEnabled(false);

			// Set brightness to max when barcode displayed
			currentBrightness = SDMUtils.getCurrentBrightness(this);
			SDMUtils.setBrightness(this, 1f);
			SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Scan Intent");
			SDMAnalytics.getInstance(this).screen("Optimum Card Scan Mode");
		}
	}

	/**
	 * Initialization method
	 */
	private void initView() {

		// Must run before anything touches mListView, the header/footer views or progressDialog;
		// when the user is not logged in it is deferred until the login screen returns OK.
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setCenterLeftBtn(R.string.digital_card_scan_your_card);
		actionBar.setCenterRightBtn(R.string.slist_shopping_list);
		actionBar.showCenterBtn();
		actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
		// The left arrow is hidden when online and left visible in offline mode.
		if (!offlineMode) {
			actionBar.hideLeftBtn(true);
		}
		actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {

			@Override
			public void onActionBarButtonClick(int identifier) {
				switch (identifier) {
				// Opens the shopping list as a tab switch, carrying the tooltip flag and offline
				// state, then finishes this screen rather than stacking it.
				case R.string.slist_shopping_list:
					Intent intent = new Intent(DigitalCardActivity.this,
							ShoppingListActivity.class);
					intent.putExtra("EXTRA_TOOLTIP_SHOPPING_LIST",
							shoppingTooltip);
					intent.putExtra("EXTRA_OFFLINE_MODE", offlineMode);
					SDMUtils.launchActivityWithTabEffect(
							DigitalCardActivity.this, intent);
					finish();

					shoppingTooltip = false;
					SDMAnalytics.getInstance(DigitalCardActivity.this).event("Optimum Card View", "Tap", "Shopping List");
					break;
				case R.drawable.arrow_white_left:
					onBackPressed();
					break;
				}

			}
		});

		// Set the scan your card button as selected
		SDMTextView actionBarLeftBtn = (SDMTextView) findViewById(R.id.actionbar_center_left_btn);
		actionBarLeftBtn.setSelected(true);

		offlineBar = (LinearLayout) findViewById(R.id.offline_bar);
		offlineOverlay = (RelativeLayout) findViewById(R.id.offline_overlay);
		if (offlineMode) {
			offlineBar.setVisibility(View.VISIBLE);
			offlineOverlay.setVisibility(View.VISIBLE);
		}

		progressDialog = new SDMProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		scanYourCardBtn = (SDMTextView) findViewById(R.id.actionbar_center_left_btn);
		scanYourCardBtn.setSelected(true);

		// The list is disabled until the tap-to-scan button has been laid out, so no coupon can be
		// opened or removed before the tooltips are set up.
		mListView = (ListView) findViewById(R.id.digital_card_listview);
		mListView.setOnItemClickListener(this);

		mListView.setEnabled(false);

		// Header must come first: it assigns tapToScanBtn, used just below, and sets the adapter
		// the footer is added to.
		setCardHeader();
		setCardFooter();

		Intent intent = getIntent();
		if (intent != null) {
			shoppingTooltip = intent.getBooleanExtra(
					"EXTRA_TOOLTIP_SHOPPING_LIST", false);
		}

		// Enable the list and start the tooltips once tap to scan has been laid out
		tapToScanBtn.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Remove global layout listener to prevent multiple
						// calls
						if (android.os.Build.VERSION.SDK_INT < 16) {
							// The listener removes itself on its first call so the list is enabled
							// and a tooltip scene started only once; API levels below 16 only have
							// the older removal method.
							tapToScanBtn.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							tapToScanBtn.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

						// Chooses the shopping-list tooltip when the launching intent asked for
						// it, otherwise the tap-to-scan tooltip.
						mListView.setEnabled(true);

						if (shoppingTooltip) {
							setupTooltipSceneSL();
						} else {
							setupTooltipSceneScan();
						}
					}
				});
	}

	/**
	 * Result is handled as request code 0 in onActivityResult: OK builds the screen, anything else
	 * closes it.
	 */
	private void launchLogin() {
		Intent intent = new Intent(getApplicationContext(),
				NoAccessActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Refresh point info & coupon card
	 */
	private void refresh() {
		// Re-enables removals, then reloads both the coupon list and the points; the two replies
		// arrive independently and in any order.
		isRemoveDisabled = false;
		requestCouponList();
		requestGetPoints();
	}

	/**
	 * Request the coupon list and display the clipped coupons on the screen.
	 */
	private void requestCouponList() {
		SDMPreference.getInstance(this);
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.VISIBLE);

		// Each request carries the device's local time alongside the auth token.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		AllCouponRequest request = new AllCouponRequest();
		request.setAuthToken(preference.getAuthToken());
		request.setLocalTimeStamp(cal.getTime());

		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				if (loadingLayout != null)
					loadingLayout.setVisibility(View.GONE);

				JsonParser<CouponResponse> parser = new JsonParser<CouponResponse>(
						CouponResponse.class);

				CouponResponse couponResponse = parser.parse(response);
				// A missing or non-OK reply leaves the current list untouched; the server error is
				// shown only when the body could be parsed, while transport failures reach onError
				// instead.
				if (response == null || couponResponse == null
						|| !TextUtils.equals(couponResponse.ResponseState.ResponseCode, "OK")) {
					if (couponResponse != null)
						SDMUtils.showServerError(DigitalCardActivity.this,
								couponResponse.ResponseState.MsgCode);
					return;
				}
				// Set before the empty check, so an OK reply with no coupons still counts as
				// loaded for goOffline's scroll.
				couponsLoaded = true;

				// No coupons at all shows the no-result footer and empties the list, and also
				// skips the database update below.
				if (couponResponse.CouponList == null || couponResponse.CouponList.size() <= 0) {
					showErrorMessage(0);
					showList(new ArrayList<Coupon>());
					return;
				}
				// Filter out expired highlighted continuity offers
				List<Coupon> nextPurchaseOffers = new ArrayList<Coupon>();
				// Matches are gathered first and removed in a second pass, because removing from
				// CouponList while iterating it would throw ConcurrentModificationException.
				for (Coupon coupon : couponResponse.CouponList) {
					if (coupon.ContinuityOfferHighlighted && coupon.DisplayEndDate.before(new Date())) {
						nextPurchaseOffers.add(coupon);
					}
				}
				if (nextPurchaseOffers.size() > 0) {
					for (Coupon nextPurchaseOffer : nextPurchaseOffers) {
						couponResponse.CouponList.remove(nextPurchaseOffer);
					}
				}
				// Check coupon seen status
				SDMUtils.updateSeenStatus(
						DigitalCardActivity.this,
						couponResponse.CouponList);

				// Update coupon list database, when we receive the response
				DatabaseUtils
						.deleteAllCoupons(DigitalCardActivity.this);
				// The stored coupons are replaced wholesale with the filtered server list, so
				// expired highlighted continuity offers are not saved either.
				DatabaseUtils.saveCoupons(DigitalCardActivity.this,
						couponResponse.CouponList);

				List<Coupon> finalList = new ArrayList<Coupon>();
				// Only clipped, unredeemed coupons whose EndDate is still in the future are
				// listed; the database keeps the rest for the savings total.
				for (Coupon coupon : couponResponse.CouponList) {
					if (coupon.Clipped && !coupon.Redeemed
							&& coupon.EndDate.after(new Date())) {
						finalList.add(coupon);
					}
				}

				if (finalList != null && finalList.size() > 0) {
					mCouponList.clear();
					mCouponList.addAll(finalList);
				} else {
					mCouponList.clear();
				}
				// Reports success to whichever screen opened this one for a result once a coupon
				// list has loaded.
				setResult(RESULT_OK);

				if (mCouponList.size() > 0) {
					showList(mCouponList);
				} else {
					showErrorMessage(0);
					showList(new ArrayList<Coupon>());
				}

			}
		}, this);
	}

	/**
	 * If any update, the update will be broadcasted to coupon list, and
	 * get updated again.
	 */
	private void requestCouponListRefresh() {
		Intent refreshIntent = new Intent("INTENT_FILTER_COUPONS");
		sendBroadcast(refreshIntent);
	}

	/**
	 * Request coupon removal from the list of clipped coupons.
	 * 
	 * @param couponID id of the coupon to remove
	 */
	private void requestDeleteCoupon(final String couponID) {
		// Locks further removals and shows the blocking progress dialog; the reply is handled by
		// mDeleteCouponListListener using removePosition and couponDeleted, which onClipBtnClick
		// sets before calling here.
		isRemoveDisabled = true;
		showLoading();

		ArrayList<String> idList = new ArrayList<String>();
		idList.add(couponID);

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		DeleteCouponsRequest request = new DeleteCouponsRequest();
		request.setCouponIds(idList);
		request.setAuthToken(preference.getAuthToken());
		request.setLocalTimeStamp(cal.getTime());
		// Failures without a reply reach onError, which unlocks removal again.
		request.request(mDeleteCouponListListener, this);
	}

	/**
	 * Fills the points header and caches the balance in preferences and via savePointInfo; a parse
	 * failure leaves the header as it was.
	 */
	private APIResponseListener mGetPointsListener = new APIResponseListener() {

		@Override
		public void onResponse(String response) {
			JsonParser<GetPointsResponse> parser = new JsonParser<GetPointsResponse>(
					GetPointsResponse.class);

			GetPointsResponse getPointsResponse = parser.parse(response);
			if (getPointsResponse != null) {
				setPointInfo(getPointsResponse);
				// The balance is stored as a string built by concatenation, the same form the
				// Profile-based setPointInfo overload reads.
				preference.setProfilePoints("" + getPointsResponse.PointBalance);
				SDMUtils.savePointInfo(DigitalCardActivity.this, getPointsResponse);
			}

			// Set whether or not parsing succeeded, marking that a points reply has come back.
			isPointInfoSet = true;
		}
	};

	/**
	 * Reply goes to mGetPointsListener; errors go to this activity's onError.
	 */
	private void requestGetPoints() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		GetPointsRequest request = new GetPointsRequest();
		request.setAuthToken(preference.getAuthToken());
		request.setLocalTimeStamp(cal.getTime());

		request.request(mGetPointsListener, this);

	}

	/**
	 * Request the slide list and replace the slide database with it.
	 */
	private void requestSlideList() {
		// Runs after a successful login; unlike the other requests it sends no auth token or
		// timestamp.
		SlideContentRequest request = new SlideContentRequest();
		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				JsonParser<SlideContentResponse> parser = new JsonParser<SlideContentResponse>(
						SlideContentResponse.class);

				SlideContentResponse slideResponse = parser.parse(response);
				// The empty check comes before the delete, so a failed or empty reply never wipes
				// the slides already stored.
				if (response == null || slideResponse == null
						|| slideResponse.SlideList == null || slideResponse.SlideList.size() <= 0) {
					return;
				}

				// Remove all slide content from the DB
				SDMApplication application = (SDMApplication) getApplication();
				// Old slides are dropped first so the saved set matches the reply exactly.
				application.deleteSlidesDatabase();

				// Create new slide database
				DatabaseUtils
						.saveSlides(DigitalCardActivity.this,
								slideResponse.SlideList);
			}
		}, this);
	}

	/**
	 * Set the view in the footer view
	 */
	private void setCardFooter() {
		// The footer holds both empty-state views; showErrorMessage toggles between them and the
		// list itself stays in place.
		View footer = getLayoutInflater().inflate(
				R.layout.layout_digital_card_footer, null, false);

		noResultLayout = (LinearLayout) footer
				.findViewById(R.id.digital_card_no_coupons_layout);
		TextView noCouponBtn = (TextView) footer
				.findViewById(R.id.digital_card_get_coupons_btn);
		noCouponBtn.setOnClickListener(this);

		errorLayout = (LinearLayout) footer
				.findViewById(R.id.digital_card_error_layout);
		errorMsg = (TextView) footer.findViewById(R.id.fullpage_error_message);

		// The footer sits below the coupons, so the no-result and error messages appear under the
		// card header rather than replacing it.
		mListView.addFooterView(footer);
	}

	/**
	 * Set the view in the card header
	 */
	private void setCardHeader() {
		// Builds the list header: card number view, points, savings, coupon count, tap-to-scan
		// button and loading row, all scrolling with the list.
		View header = getLayoutInflater().inflate(
				R.layout.layout_digital_card_header, null, false);

		CardNumInputView cardView = (CardNumInputView) header
				.findViewById(R.id.digital_card_view);
		cardView.setCardNumber(preference.getCardNumber());
		pointsLayout = (LinearLayout) header.findViewById(R.id.points_layout);
		pointsT = (SDMTextView) header.findViewById(R.id.digital_card_points);
		valuesT = (SDMTextView) header.findViewById(R.id.digital_card_values);
		couponNumT = (SDMTextView) header
				.findViewById(R.id.digital_card_coupon_num);
		dollarSign = (SDMTextView) header
				.findViewById(R.id.digital_card_values_dollar);

		tapToScanBtn = (SDMTextView) header
				.findViewById(R.id.digital_card_tap_to_scan);

		tapToScanBtn.setOnClickListener(this);
		loadingLayout = (LinearLayout) header
				.findViewById(R.id.digital_card_loading);

		// The header is added before setEmptyAdapter sets an adapter, because older Android
		// versions reject addHeaderView once an adapter is set; it also shifts list positions by
		// one, which onItemClick corrects.
		mListView.addHeaderView(header);
		setEmptyAdapter();

		// These three are looked up from the activity after the header is attached, since
		// findViewById on the activity only finds views in its hierarchy.
		digitalCard = findViewById(R.id.digital_card);
		cardFace = findViewById(R.id.digital_card_view);
		cardBack = findViewById(R.id.digital_card_back);

		// Without a login there is no card number, so the barcode side is not filled.
		if (preference.isLogin()) {
			setTapToScanLayout(header);
		}

		// Setup offline overlay
		ViewTreeObserver observer = pointsLayout.getViewTreeObserver();
		// Waits for the points area to be laid out so its on-screen position is known before
		// placing the offline overlay over it.
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (android.os.Build.VERSION.SDK_INT < 16) {
						pointsLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					} else {
						pointsLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}

					Rect rect = new Rect();
					pointsLayout.getGlobalVisibleRect(rect);
					// Converts the points area's screen position into a margin inside the content
					// area. Example: top 600px, offset 144px (48dp at density 3), status bar 72px
					// gives a top margin of 672px.
					int topMargin = rect.top + verticalOffset
							- SDMUtils.getStatusBarHeight(DigitalCardActivity.this);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) offlineOverlay
							.getLayoutParams();
					layoutParams.topMargin = topMargin;
					offlineOverlay.setLayoutParams(layoutParams);
				}
			});
		}

	}

	/**
	 * Already-saved value sums unredeemed listed coupons, splitting dollar and point offers;
	 * potential value does the same over every coupon in the local database. Point totals are
	 * converted with getCashFromPoint and added to the cash. Example: listed $2 coupon and
	 * 500-point coupon gives 2 + getCashFromPoint(500).
	 */
	private void setCouponSavings() {
		float pointValue = 0;
		float dollarValue = 0;

		List<Coupon> coupons = mAdapter.getmCouponList();
		float alreadyPoint = 0;
		float alreadyCash = 0;

		for (int i = 0; i < coupons.size(); i++) {
			Coupon coupon = coupons.get(i);
			if (!coupon.Redeemed) {
				if (!coupon.PointOffer) {
					dollarValue += coupon.CouponValue;
				} else {
					pointValue += coupon.CouponValue;					
				}
			}
		}

		// Reads all stored coupons, clipped or not, as written by requestCouponList, so potential
		// savings cover the full offer set.
		List<Coupon> cCoupons = DatabaseUtils.getCoupons(this);
		float potentialPoint = 0;
		float potentialCash = 0;
		for (int i = 0; i < cCoupons.size(); i++) {
			Coupon coupon = cCoupons.get(i);
			if (!coupon.Redeemed) {
				if (!coupon.PointOffer) {
					potentialCash += coupon.CouponValue;
				} else {
					potentialPoint += coupon.CouponValue;					
				}
			}
		}
		alreadyPoint = pointValue;
		alreadyCash = dollarValue;
		
		alreadyCash += SDMUtils.getCashFromPoint(alreadyPoint);
		potentialCash += SDMUtils.getCashFromPoint(potentialPoint);
		
		setSavingText(alreadyCash, potentialCash);
	}

	/**
	 * Gives the list a valid adapter before any coupons load; mAdapter must be assigned before
	 * setCouponSavings, which reads its list.
	 */
	private void setEmptyAdapter() {
		ArrayList<Coupon> emptyList = new ArrayList<Coupon>();
		mAdapter = new CouponAdapter(getApplicationContext(), emptyList, true);
		mListView.setAdapter(mAdapter);

		setCouponSavings();
	}

	/**
	 * Set the point info
	 * 
	 * @param info the points response
	 */
	private void setPointInfo(GetPointsResponse info) {
		// Skips silently when the header views have not been built yet, for example before
		// initView has run.
		if (pointsT == null || valuesT == null || couponNumT == null) {
			return;
		}
		pointsT.setText(SDMUtils.addCommaAsNumber(info.PointBalance));
		valuesT.setText(SDMUtils.addCommaAsNumber("" + info.PointValue));
		// The coupon count comes from the local database, not from the points reply.
		couponNumT.setText(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
	}

	private void setPointInfo(String points, String values, String numCoupons) {
		if (pointsT == null || valuesT == null || couponNumT == null) {
			return;
		}
		// A profile with no points or value blanks all three fields and hides the dollar sign.
		if (TextUtils.isEmpty(points) || TextUtils.isEmpty(values)) {
			pointsT.setText("");
			valuesT.setText("");
			couponNumT.setText("");
			dollarSign.setVisibility(View.GONE);
			return;
		}
		pointsT.setText(SDMUtils.addCommaAsNumber(points));
		valuesT.setText(SDMUtils.addCommaAsNumber(values));
		couponNumT.setText(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
		dollarSign.setVisibility(View.VISIBLE);
	}

	/**
	 * Null check matters because a points reply can arrive before any adapter exists.
	 */
	private void setSavingText(float alreadySaving, float potentialSaving) {
		if (mAdapter != null) {
			mAdapter.setAlreadySaving(alreadySaving);
			mAdapter.setPossibleSaving(potentialSaving);
		}
	}

	private void setSavingText(CouponResponse response) {
		mAdapter.setPointValue(response.PointValue);
		mAdapter.setDollarValue(response.DollarValue);
		mAdapter.setPossibleSaving(response.PossibleSaving);
		mAdapter.setAlreadySaving(response.AlreadySaving);
	}

	/**
	 * Fills the barcode side only when a card number is stored; otherwise it keeps its layout
	 * defaults.
	 */
	private void setTapToScanLayout(View header) {
		String cardNum = preference.getCardNumber();

		if (!TextUtils.isEmpty(cardNum)) {
			SDMTextView cardNumT = (SDMTextView) header
					.findViewById(R.id.digital_card_back_card_num);
			cardNumT.setText(getString(R.string.card_num_head) + " "
					+ SDMUtils.formatCardNumber(cardNum));

			ImageView infoBtn = (ImageView) header.findViewById(R.id.digital_card_info_btn);
			infoBtn.setOnClickListener(this);

			ImageView barcode = (ImageView) header.findViewById(R.id.digital_card_barcode);
			// Barcode spans the full screen width in pixels, with a height taken from a dp
			// resource and converted to pixels.
			int barcodeWidth = getResources().getDisplayMetrics().widthPixels;
			int barcodeHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					getResources().getInteger(R.integer.barcode_height),
					getResources().getDisplayMetrics());
			// Spaces are stripped from the stored card number, then the string-resource prefix is
			// prepended. Example: card "1234 5678" gives the prefix followed by "12345678".
			String upcNum = getString(R.string.barcode_num_head)
					+ cardNum.replace(" ", "");
			Bitmap bitmap = ZxingUtils.generateUPCABitmap(upcNum, barcodeWidth,
					barcodeHeight);

			// If barcode generation returns null, the image view keeps whatever it showed before.
			if (bitmap != null) {
				barcode.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Start the shopping list tooltips when the user has an active shopping list
	 */
	private void setupTooltipSceneSL() {

		// Configure Scene 1
		if (!preference.isCompleteOpenDigitalCardTooltipSL()) {
			
			// Shown once: dismissing or completing the tooltip stores the completed flag, so later
			// visits skip this scene.
			tooltip = (Tooltip) findViewById(R.id.tooltip);
			tooltip.configureSceneOne(
					this,
					getString(R.string.tooltip_digital_card_shopping_list),
					actionBar.getCenterRightBtn(),
					Tooltip.TIP_POSITION.CENTER,
					new Tooltip.OnTooltipListener() {
						@Override
						public void onOverlayClick() {
						}

						@Override
						public void onToolTipClick() {
							// Tapping the tooltip closes it and opens the shopping list as if its
							// button were pressed.
							tooltip.finishTooltip(false);
							actionBar.getCenterRightBtn().performClick(); // simulate click
						}

						@Override
						public void onDismiss() {
							preference.setCompleteOpenDigitalCardTooltipSL();
							tooltip.finishTooltip(true);
						}

						@Override
						public void onStepXComplete() {
							tooltip.finishTooltip(false);
							preference.setCompleteOpenDigitalCardTooltipSL();
						}
					});
	
			// Show tooltip
			tooltip.startSceneOne();

		}
	}

	/**
	 * Setup and activate the tap to scan tooltips
	 */
	private void setupTooltipSceneScan() {

		// Configure Scene 1
		if (!preference.isCompleteScanDigitalCardTooltip()) {
			
			// Tap-to-scan scene, also shown once; completion may chain into the shopping-list
			// scene via setupTooltipSceneScanToSL.
			tooltip = (Tooltip) findViewById(R.id.tooltip);
			tooltip.configureSceneOne(
					this,
					getString(R.string.tooltip_digital_card_tap_to_scan),
					tapToScanBtn,
					Tooltip.TIP_POSITION.CENTER_RIGHT,
					new Tooltip.OnTooltipListener() {
						@Override
						public void onOverlayClick() {
						}

						@Override
						public void onToolTipClick() {
							// Flips to the barcode as if the button were tapped, then moves the
							// tooltip to its completion message.
							tapToScanBtn.performClick(); // simulate click
							completeTooltipSceneScan();
						}

						@Override
						public void onDismiss() {
							preference.setCompleteScanDigitalCardTooltip();
							tooltip.finishTooltip(true);
						}

						@Override
						public void onStepXComplete() {
							// Marks the scan tooltip done before deciding on the next scene, so it
							// is not shown again either way.
							preference.setCompleteScanDigitalCardTooltip();
							
							// Launch the next scene if the user has an active shopping list
							if (DatabaseUtils.hasActiveShoppingList(DigitalCardActivity.this)
									&& !preference.isCompleteOpenDigitalCardTooltipSL()) {
								setupTooltipSceneScanToSL();
							}
							
							// Otherwise finish the tooltip
							else {
								tooltip.finishTooltip(true);
							}
						}
					});
			
			// Starting is delayed by 250 ms, posted on the main thread's handler.
			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				@Override
				public void run() {
					tooltip.startSceneOne();
				}
			}, 250);

		}
	}

	private void setupTooltipSceneScanToSL() {

		// Configure Scene X
		if (!preference.isCompleteOpenDigitalCardTooltipSL()) {
			
			// Reuses the tooltip already configured by setupTooltipSceneScan, so it is only
			// reached through that scene's completion.
			tooltip.configureSceneX(
					getString(R.string.tooltip_digital_card_shopping_list),
					actionBar.getCenterRightBtn(),
					Tooltip.TIP_POSITION.CENTER,
					new Tooltip.OnTooltipListener() {
						@Override
						public void onOverlayClick() {
						}

						@Override
						public void onToolTipClick() {
							tooltip.finishTooltip(false);
							actionBar.getCenterRightBtn().performClick(); // simulate click
							preference.setCompleteOpenDigitalCardTooltipSL();
						}

						@Override
						public void onDismiss() {
							preference.setCompleteOpenDigitalCardTooltipSL();
							tooltip.finishTooltip(true);
						}

						@Override
						public void onStepXComplete() {
							tooltip.finishTooltip(false);
							preference.setCompleteOpenDigitalCardTooltipSL();
						}
					}
			);

			// Show tooltip
			tooltip.startSceneX();

		}
	}

	/**
	 * Show a corresponding error view to the error type: 0 no result,
	 * 1 server error, 2 network error.
	 */
	private void showErrorMessage(int errorType) {
		// Any pending progress dialog is closed first so the message is not hidden behind it.
		if (progressDialog != null)
			progressDialog.dismiss();

		switch (errorType) {
		case 0:
			noResultLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			break;
		case 1:
			errorMsg.setText(getString(R.string.error_server));
			errorLayout.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
			break;
		case 2:
			errorMsg.setText(getString(R.string.error_network));
			errorLayout.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds a fresh adapter for a non-empty list; an empty list clears the current adapter
	 * instead, keeping the header in place.
	 */
	private void showList(List<Coupon> couponList) {
		if (couponList.size() > 0) {
			// Set all coupons to clipped
			for (Coupon coupon : couponList) {
				// Coupons on this screen are clipped by definition; the flag is forced true for
				// the adapter.
				coupon.Clipped = true;
			}

			// Sorts the passed list in place, so when called with mCouponList its order changes
			// too.
			Collections.sort(couponList, new DefaultCouponComparator());
			mAdapter = new CouponAdapter(getApplicationContext(), couponList,
					true);
			// Registers this activity so clip-button taps on rows reach onClipBtnClick.
			mAdapter.setCallback(this);
			mAdapter.setShowClippedCouponInfo(true);

			mListView.setAdapter(mAdapter);

			errorLayout.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.GONE);

			setCouponSavings();
		} else {
			// Savings are recomputed after clearing so the header reflects zero listed coupons.
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				setCouponSavings();
			}
			showErrorMessage(0);
		}
	}

	/**
	 * Requires progressDialog, which only exists after initView.
	 */
	private void showLoading() {
		if (errorLayout != null)
			errorLayout.setVisibility(View.GONE);
		if (noResultLayout != null)
			noResultLayout.setVisibility(View.GONE);
		progressDialog.show();
	}

	/**
	 * Delete a single coupon. Report the backend that a coupon has been
	 * removed, so state can be synchronized between the application and the
	 * backend.
	 */
	private APIResponseListener mDeleteCouponListListener = new APIResponseListener() {

		@Override
		public void onResponse(String response) {
			// The dialog is closed before parsing so it never stays up, even if the reply cannot
			// be read.
			progressDialog.dismiss();
			JsonParser<BaseResponse> parser = new JsonParser<BaseResponse>(BaseResponse.class);

			BaseResponse baseResponse = parser.parse(response);
			if (baseResponse != null) {
				if (TextUtils.equals(baseResponse.ResponseState.ResponseCode, "OK")) {
					// Delete from clipped coupon adapter, database & shopping items
					if (removePosition < mAdapter.getCount()) {
						// removePosition is checked against the adapter count above, so a list
						// that has shrunk since the tap does not cause an out-of-range lookup.
						Coupon couponToRemove = (Coupon) mAdapter.getItem(removePosition);
						mAdapter.remove(couponToRemove);
						// Removal also drops the coupon's shopping list entry and its stored
						// clipped state, and cancels the reminder keyed on its end date.
						DatabaseUtils.deleteShoppingItem(DigitalCardActivity.this, couponToRemove);
						DatabaseUtils.unloadCoupon(DigitalCardActivity.this, couponToRemove);
						PushNotifier pushNotifier = new PushNotifier(DigitalCardActivity.this);
						pushNotifier.removeShoppingListReminder(couponToRemove.EndDate);
						
						if (SDMPreference.getInstance(DigitalCardActivity.this).isLogin()) {
							AdvancedAnalytics aa = SDMAnalytics.getInstance(DigitalCardActivity.this).getAdvancedAnalytics();
							aa.setCategory("Optimum Card View").setAction("Tap").setLabel("Delete Item")
									.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(DigitalCardActivity.this).getSecuredCardNumber())
									.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(), couponToRemove.CouponId);
							aa.send();
						}
						
						// Reported to the caller via onBackPressed's result so it can refresh
						// featured content.
						if (couponToRemove.Featured) {
							heroModified = true;
						}
					}

					// Runs after removal so the header totals exclude the deleted coupon.
					setCouponSavings();

					// When the last coupon goes, the list switches to the no-result footer.
					if (mAdapter.isEmpty()) {
						showList(new ArrayList<Coupon>());
					}

					// Set clipped coupon num
					try {
						// Any exception from updating the count is swallowed, so the refresh
						// broadcast below still goes out.
						couponNumT.setText(Long
								.toString(DatabaseUtils.getNumberOfClippedCoupons(DigitalCardActivity.this)));
					} catch (Exception e) {
					}

					// If a coupon is deleted, reload coupon fragment as well.
					requestCouponListRefresh();
				} else {
					SDMUtils.showServerError(DigitalCardActivity.this, baseResponse.ResponseState.MsgCode);
					// Restores the row's button to state 1 for the coupon still at removePosition.
					couponDeleted.setLoadBtnText(1,
							((Coupon) mAdapter.getItem(removePosition)).ContinuityOfferHighlighted);
				}

			}
			// Runs on every reply, OK or not, so removals are unlocked again; a reply that fails
			// to parse changes nothing else.
			isRemoveDisabled = false;
		}
	};

	@Override
	public void goOffline() {
		// Every view is null-checked because the app can switch to offline before initView has
		// built them.
		offlineMode = true;

		if (actionBar != null) {
			actionBar.hideLeftBtn(true);
		}

		if (offlineBar != null) {
			offlineBar.setVisibility(View.VISIBLE);
		}
		if (offlineOverlay != null) {
			offlineOverlay.setVisibility(View.VISIBLE);
		}

		if (mListView != null) {
			// Scrolls to the top only once coupons exist, then locks the list so nothing can be
			// opened or removed.
			if (couponsLoaded) {
				mListView.smoothScrollToPosition(0);
			}
			mListView.setEnabled(false);
		}
	}

	@Override
	public void goOnline() {
		// Reverses goOffline; it does not reload data.
		offlineMode = false;

		if (actionBar != null) {
			actionBar.hideLeftBtn(false);
		}

		if (offlineBar != null) {
			offlineBar.setVisibility(View.GONE);
		}
		if (offlineOverlay != null) {
			offlineOverlay.setVisibility(View.GONE);
		}

		if (mListView != null) {
			mListView.setEnabled(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 0 is the login screen from launchLogin; code 5 is the coupon detail screen from
		// onItemClick.
		switch (requestCode) {
		case 0:
			// After login the views are built and coupons and slides loaded; points are not
			// requested on this path.
			if (resultCode == RESULT_OK) {
				initView();
				requestCouponList();
				requestSlideList();
			} else {
				finish();
			}
			break;
			
		case 5:
			// refresh coupons data when come back from coupon details and SL change occur.
			if (resultCode == RESULT_OK) {
				
				// Rebuilds from the database rather than the network; here the Expired flag is
				// used, where requestCouponList compares EndDate with the current time.
				List<Coupon> allCoupons = DatabaseUtils.getCoupons(this);
				final List<Coupon> temp = new ArrayList<Coupon>();
				for (Coupon coupon : allCoupons) {
					if (coupon.Clipped && !coupon.Expired && !coupon.Redeemed) {
						temp.add(coupon);
					}
				}
				
				Collections.sort(temp, new DefaultCouponComparator());
				
				// With an existing adapter and a non-empty result, the adapter's own list is
				// refilled in place and notified; otherwise showList builds or empties the list.
				if (mAdapter != null && mAdapter.getmCouponList() != null && !temp.isEmpty()) {
					mCouponList = mAdapter.getmCouponList();
					mCouponList.clear();
					mCouponList.addAll(temp);
					mAdapter.notifyDataSetChanged();
					setCouponSavings();
				} else {
					showList(temp);	
				}
				// onActivityResult runs just before onResume, so this makes the following onResume
				// skip its network reload once.
				refreshOverride = true;
				
				// update point info
				SDMApplication app = (SDMApplication) getApplication();
				// Points are redrawn from the cached profile, without a request.
				Profile p = app.getProfile();
				if (p != null) {
					setPointInfo(p.TotalPoints, p.PointsValue, Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
					isPointInfoSet = true;
				}

				// update if modified hero coupon come back
				heroModified = (data != null && data.getBooleanExtra("heroModified", false));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// If the barcode side is showing, flip back to the card first
		if (cardBack != null && cardBack.getVisibility() == View.VISIBLE) {
			// While the barcode shows, back flips to the card face instead of leaving, restoring
			// brightness and re-enabling the list.
			flipCard();
			SDMUtils.setBrightness(this, currentBrightness);

			if (tapToScanBtn != null) {
				tapToScanBtn.setText(R.string.digital_card_tap_to_scan);
			}
			mListView.setEnabled(true);
			SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Scan Complete");
			SDMAnalytics.getInstance(this).screen("Optimum Card View");
		} else if (!offlineMode) {
			// Only online does back leave the screen, returning heroModified to the caller;
			// offline, back with the card face showing does nothing.
			Intent intent = new Intent();
			intent.putExtra("heroModified", heroModified);
			setResult(RESULT_OK, intent);
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.digital_card_get_coupons_btn:
			SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Get Coupons");
			Intent intent = new Intent(DigitalCardActivity.this,
					CouponActivity.class);
			startActivity(intent);
			break;
		case R.id.digital_card_tap_to_scan:
			flipCardToScan();
			break;
		// The spinner hides after 3 seconds only if still offline; if the network already works,
		// the screen goes online and hides it at once.
		case R.id.reload:
			final ProgressBar reloading = (ProgressBar) findViewById(R.id.reloading);
			reloading.setVisibility(View.VISIBLE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (offlineMode) {
						reloading.setVisibility(View.GONE);
					}
				}
			}, 3000);

			if (SDMUtils.isNetworkWorking(this)) {
				goOnline();
				reloading.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClipBtnClick(Coupon coupon, int position, View v,
			CouponRow card) {
		// Ignored while the barcode side shows or while another delete is pending.
		if (cardBack.getVisibility() != View.VISIBLE && !isRemoveDisabled) {
			// Block further removals until the delete request completes
			couponDeleted = card;
			card.setLoadBtnText(3,
					coupon.ContinuityOfferHighlighted);
			removePosition = position;
			requestDeleteCoupon(coupon.CouponId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_digital_card);
		Intent intent = getIntent();
		if (intent != null) {
			// offlineMode and verticalOffset must be set before initView, because the action bar,
			// offline views and overlay margin read them.
			offlineMode = intent.getBooleanExtra("EXTRA_OFFLINE_MODE",
					false);
			verticalOffset = offlineMode ? 0 : (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
							getResources().getDisplayMetrics());
		}

		// Coupons are not requested here; onResume, which follows onCreate, issues that request.
		if (preference.isLogin()) {
			initView();
			requestGetPoints();
			SDMApplication app = (SDMApplication) getApplication();
			Profile p = app.getProfile();
			if (p != null) {
				// Cached profile values are shown right away while the points request is in
				// flight.
				setPointInfo(p.TotalPoints, p.PointsValue, Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
				isPointInfoSet = true;
			}
		} else {
			launchLogin();
		}
		SDMAnalytics.getInstance(this).screen("Optimum Card View");
	}

	@Override
	public void onError(boolean hasResponse, String code, int statusCode,
			String responseBody) {
		// A full error message is shown only when no response arrived; removals are unlocked in
		// every case.
		if (!hasResponse) {
			showErrorMessage(1);
		}
		isRemoveDisabled = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (cardBack.getVisibility() != View.VISIBLE) {

			if (mCouponList == null || mCouponList.size() == 0)
				return;

			Intent intent = new Intent(DigitalCardActivity.this,
					CouponDetailActivity.class);
			// Position 0 is the header, so list position 1 maps to adapter index 0; the header
			// itself gives -1 and is ignored.
			int actualPosition = position - 1;
			if (actualPosition >= 0) {
				intent.putExtra("EXTRA_COUPON",
						(Coupon) mAdapter.getItem(actualPosition));
				startActivityForResult(intent, 5);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (preference.isLogin()) {
			// Builds the views only if they were never built, such as when the activity was first
			// started without a login.
			if (mListView == null && noResultLayout == null) {
				initView();
			}
			refresh();	
		} else {
			launchLogin();
		}
	}

	@Override
	protected void onResume() {
		if (getIntent() != null) {
			// getIntent still returns the launching intent here, because onNewIntent does not
			// replace it.
			if (getIntent().getBooleanExtra("EXTRA_TAB_EFFECT", false)) {
				overridePendingTransition(0, 0);
			}

			// The extra is removed before flipping so the flip happens once, not on every resume;
			// mListView must exist because flipCardToScan posts to it.
			if (getIntent().getBooleanExtra("FLIP_CARD", false) && mListView != null) {
				getIntent().removeExtra("FLIP_CARD");
				flipCardToScan();
			}
		}
		super.onResume();
		
		// A consumed refreshOverride is cleared here so the next resume reloads again.
		if (preference.isLogin() && !refreshOverride) {
			requestCouponList();
		} else {
			refreshOverride = false;
		}
		isRemoveDisabled = false;
	}

	/**
	 * Rotates a container about its vertical centre over 700 ms, hiding one child and showing the
	 * other at the halfway point so the second half shows the other side.
	 */
	public class FlipAnimation extends Animation {
		private Camera camera;

		private View fromView;
		private View toView;

		private float centerX;
		private float centerY;

		private boolean forward = true;

		public FlipAnimation(View fromView, View toView) {
			this.fromView = fromView;
			this.toView = toView;
			setDuration(700);
			setFillAfter(false);
			setInterpolator(new AccelerateDecelerateInterpolator());
		}

		/**
		 * Swaps the two views and the rotation sign so the same animation turns the back into the
		 * face.
		 */
		public void reverse() {
			forward = false;
			View switchView = toView;
			toView = fromView;
			fromView = switchView;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The expression reduces to interpolatedTime × 180, an angle in degrees from 0 to 180.
			float radial = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);

			// From halfway on the angle is shifted down by 180 and the views swap: at 0.5 the
			// angle is -90 and at 1.0 it is 0, so the new side turns in edge-on to flat.
			if (interpolatedTime >= .5f) {
				radial -= 180.f;
				fromView.setVisibility(View.INVISIBLE);
				toView.setVisibility(View.VISIBLE);
			}

			if (forward)
				radial = -radial;

			final Matrix matrix = t.getMatrix();

			camera.save();
			// The camera moves away by six units per degree, up to 540 at 90 degrees, so the card
			// shrinks as it turns edge-on; the second getMatrix call overwrites the first with the
			// translated and rotated result.
			camera.translate(0.0f, 0.0f, Math.abs(radial) * 6);
			camera.getMatrix(matrix);
			camera.rotateY(radial);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving to the centre before applying the matrix and back after makes the rotation
			// pivot on the view's centre rather than its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2;
			centerY = height / 2;
			// The camera is created here, which the framework calls before any applyTransformation
			// frame, so it is always set when used.
			camera = new Camera();
		}
	}
}
