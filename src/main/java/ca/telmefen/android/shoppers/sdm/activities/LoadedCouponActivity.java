/*
 * Shows the signed-in user's loaded coupons in a list, with footer views for the empty and error
 * states and a sliding bottom panel for navigation. Lifecycle callbacks drive the loading:
 * onCreate builds the views and asks for points, onResume fetches coupons and slides, and
 * onActivityResult rebuilds the list from the local database when the detail screen returns. A
 * coupon response rewrites the local coupon table, refills mCouponList and goes through showList,
 * which replaces the CouponAdapter, and setCouponSavings then recomputes the totals. A delete
 * starts in onClipBtnClick and finishes in mDeleteCouponListListener, and isRemoveDisabled blocks
 * new taps while one is pending. Offline mode comes from the start intent or from goOffline; it
 * shows a bar and an overlay and disables the list until goOnline.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * The activity is its own listener for list taps, view clicks, coupon-row button callbacks and
 * request errors. Every request passes this as its error listener, so onError handles failures for
 * the coupon, points, slide and delete requests alike.
 */
public class LoadedCouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OfflineCapableActivity, CouponAdapter.CouponClickListener, APIResponseErrorListener {

    private final String TAG = "DigitalCardActivity";
    /**
     * Coupons shown as loaded: clipped, not redeemed and ending after now. requestCouponList
     * refills this object in place. The detail-return path in onActivityResult may instead point
     * it at the adapter's own backing list.
     */
    private List<Coupon> mCouponList = new ArrayList<>();
    private ListView mListView;
    /**
     * Shared preference wrapper that supplies the login state, auth token, card number and tooltip
     * completion flags.
     */
    private SDMPreference preference = SDMPreference.getInstance(this);
    private CouponAdapter mAdapter;
    private TextView mNewCoupon;
    private RelativeLayout storesLayout, pharmacyLayout;
    private View storesTextView, storesDividerLine;
    /**
     * Adapter position of the coupon whose delete is pending. mDeleteCouponListListener reads it
     * to choose the item to remove, so onClipBtnClick sets it before the request is sent.
     */
    private int removePosition;
    private boolean isPointInfoSet;
    /**
     * True while a delete request is in flight, and onClipBtnClick ignores taps while it is set.
     * The delete listener, onError, onResume and refresh clear it.
     */
    private boolean isRemoveDisabled;
    /**
     * Taken from the start intent in initView, passed on to the shopping list screen, then cleared
     * so the tooltip request goes out once.
     */
    private boolean shoppingTooltip;
    /**
     * Set after the detail screen returns with OK. onActivityResult runs before onResume, so the
     * next onResume sees the flag, skips the network reload of a list just rebuilt from the
     * database, and clears it.
     */
    private boolean refreshOverride;
    private boolean offlineMode;
    /**
     * Set on the first OK coupon response. goOffline scrolls the list to the top only after this
     * is true.
     */
    private boolean couponsLoaded;

    private RelativeLayout offlineOverlay;
    private LinearLayout offlineBar;
    private LinearLayout noResultLayout, pointsLayout, loadingLayout, errorLayout;
    private SDMTextView scanYourCardBtn, tapToScanBtn;
    private SDMTextView pointsT, valuesT, couponNumT, dollarSign;
    private TextView errorMsg;
    /**
     * Pixels added to the offline overlay's top margin in setCardHeader. It is 48dp converted with
     * the screen density when the screen starts online, and 0 when it starts offline.
     */
    private int verticalOffset = 0;

    private Tooltip tooltip;

    private SlidingUpPanelLayout mSlidingUpPanel;

    /**
     * Becomes true when a featured coupon is deleted here or the detail screen reports a change.
     * onBackPressed hands it back to the caller.
     */
    private boolean heroModified = false;

    /**
     * Copied from the last non-empty coupon response and passed to the home screen from the
     * navigation panel.
     */
    private boolean isTPRsAvaiable = false;

    /**
     * Row whose button was put in the busy state by onClipBtnClick. On a failed delete the
     * listener resets its button text.
     */
    private CouponRow couponDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only in initView, so no other method may touch the view fields
        // before initView has run.
        setContentView(R.layout.activity_loaded_coupon);

        // Offline mode and the overlay offset come from the start intent. With no intent they keep
        // their defaults of false and 0.
        Intent startIntent = getIntent();
        if (startIntent != null){
            offlineMode = startIntent.getBooleanExtra("EXTRA_OFFLINE_MODE", false);
            // The 48dp conversion uses the display density. For example, at density 3.0 the offset
            // is 144px; in offline mode it stays 0.
            verticalOffset = offlineMode ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        }
        // A logged-in user gets the views built and a points request sent. Cached profile points
        // fill the header at once instead of waiting for the response. A logged-out user is sent
        // to the login screen under request code 0.
        if (preference.isLogin()) {
            initView();
            requestGetPoints();
            Profile profile = ((SDMApplication) getApplication()).getProfile();
            if (profile != null){
                // The coupon count comes from the local database, not from the profile.
                setPointInfo(profile.TotalPoints, profile.PointsValue, Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
                isPointInfoSet = true;
            }
        } else {
            launchLogin();
        }
        SDMAnalytics.getInstance(this).screen("Optimum Card View");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance builds its views only if it never did. Both fields are still null when
        // onCreate took the login path. The instance then reloads coupons, points and slides.
        super.onNewIntent(intent);
        if (preference.isLogin()) {
            if(mListView == null && noResultLayout == null) {
                initView();
            }
            refresh();
        } else {
            launchLogin();
        }
    }

    @Override
    protected void onResume() {
        // When the launch asked for the tab effect, the pending transition is replaced by none, so
        // the switch shows no animation.
        if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_TAB_EFFECT", false)){
            overridePendingTransition(0, 0);
        }
        super.onResume();
        // The reload is skipped once after the detail screen returned. The else branch clears the
        // override and is also reached when the user is logged out, in which case nothing is
        // requested.
        if (preference.isLogin() && !refreshOverride) {
            requestCouponList();
            requestSlideList();
        }else{
            refreshOverride = false;
        }
        // Releases any delete lock left from before the pause, so a response that never arrived
        // cannot block deletes for good.
        isRemoveDisabled = false;
    }

    @Override
    public void onBackPressed() {
        // In offline mode back does nothing. Otherwise the caller receives RESULT_OK with the
        // heroModified extra before the default back handling finishes the screen.
        if (!offlineMode) {
            Intent intent = new Intent();
            intent.putExtra("heroModified",heroModified);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returned from the login page
            case 0:
                if (resultCode == RESULT_OK) {
                    initView();
                    requestCouponList();
                    requestSlideList();
                } else {
                    finish();
                }
                break;
            // Returned from the coupon detail page
            case 5:
                if(resultCode == RESULT_OK) {
                    // The list is rebuilt from the local table without a network call. Clipped,
                    // unexpired and unredeemed coupons are kept and sorted with
                    // DefaultCouponComparator.
                    List<Coupon> couponList = DatabaseUtils.getCoupons(this);
                    List<Coupon> resultList = new ArrayList<>();

                    for (Coupon coupon : couponList) {
                        if(coupon.Clipped && !coupon.Expired && !coupon.Redeemed)
                            resultList.add(coupon);
                    }

                    Collections.sort(resultList, new DefaultCouponComparator());

                    // With an existing adapter list and at least one coupon, the adapter's list is
                    // refilled in place and mCouponList is pointed at that same object. Otherwise
                    // showList builds a new adapter, or clears the current one and shows the empty
                    // footer. Example: three valid coupons with an adapter present stay in place;
                    // zero coupons go through showList.
                    if ((mAdapter != null) && (mAdapter.getmCouponList() != null) && (!resultList.isEmpty())) {
                        mCouponList = mAdapter.getmCouponList();
                        mCouponList.clear();
                        mCouponList.addAll(resultList);

                        mAdapter.notifyDataSetChanged();
                        setCouponSavings();
                    } else {
                        showList(resultList);
                    }

                    // Prevents the onResume that follows from reloading over this rebuilt list.
                    refreshOverride = true;
                    Profile profile = ((SDMApplication) getApplication()).getProfile();
                    if (profile != null) {
                        setPointInfo(profile.TotalPoints, profile.PointsValue, Long.toString(DatabaseUtils.getNumberOfClippedCoupons(LoadedCouponActivity.this)));
                        isPointInfoSet = true;
                    }
                    // The flag is assigned, not combined, so a result without the extra, or with
                    // no intent, sets it to false.
                    heroModified = (data != null) && data.getBooleanExtra("heroModified", false);
                }
                break;
        }
    }

    private void initView() {
        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // The action bar's left arrow acts as back and its right card icon opens the digital card
        // screen.
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.coupons));
        actionBar.showCenterBtn(false);
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setRightImgBtn(R.drawable.icon_card);

        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        // The slide listener here only logs expansion. closePanel(Runnable) replaces it for the
        // duration of one collapse.
        mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                SDMAnalytics.getInstance(LoadedCouponActivity.this).event("Navigation", "Tap", "More");
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        // The id passed back is the resource used to create the button, so the branches compare
        // against one string id and two drawable ids.
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int id) {

                // Opening the shopping list passes on the tooltip and offline flags and then
                // finishes this screen. The tooltip flag is cleared after that, so it is forwarded
                // once.
                if (id == R.string.slist_shopping_list) {
                    Intent intent = new Intent(LoadedCouponActivity.this, ShoppingListActivity.class);
                    intent.putExtra("EXTRA_TOOLTIP_SHOPPING_LIST", shoppingTooltip);
                    intent.putExtra("EXTRA_OFFLINE_MODE", offlineMode);
                    SDMUtils.launchActivityWithTabEffect(LoadedCouponActivity.this, intent);
                    finish();
                    shoppingTooltip = false;
                    SDMAnalytics.getInstance(LoadedCouponActivity.this).event("Optimum Card View", "Tap", "Shopping List");
                } else if (id == R.drawable.arrow_white_left) {
                    onBackPressed();
                }else {
                    if (id == R.drawable.icon_card) {
                        Intent intent = new Intent(LoadedCouponActivity.this, DigitalCardActivity.class);
                        intent.putExtra("EXTRA_TAB_EFFECT", true);
                        // REORDER_TO_FRONT brings an existing digital card activity forward
                        // instead of stacking a new one. Request code 7 matches no case in
                        // onActivityResult, so its result changes nothing here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, 7);
                        SDMAnalytics.getInstance(LoadedCouponActivity.this).event("Coupons", "Tap", "Digital Card");
                    }
                }
            }
        });

        ((SDMTextView) findViewById(R.id.actionbar_center_left_btn)).setSelected(true);

        // The offline bar and overlay are shown at once when the screen started offline. Otherwise
        // they keep the visibility set by the layout.
        offlineBar = (LinearLayout) findViewById(R.id.offline_bar);
        offlineOverlay = (RelativeLayout) findViewById(R.id.offline_overlay);
        if (offlineMode) {
            offlineBar.setVisibility(View.VISIBLE);
            offlineOverlay.setVisibility(View.VISIBLE);
        }
        loadingLayout = (LinearLayout) findViewById(R.id.flyer_fullpage_loading);
        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        scanYourCardBtn = (SDMTextView) findViewById(R.id.actionbar_center_left_btn);
        scanYourCardBtn.setSelected(true);
        setupBottomNav();

        pharmacyLayout = (RelativeLayout) findViewById(R.id.icon_pharamcy);
        storesLayout = (RelativeLayout) findViewById(R.id.icon_stores);
        storesTextView = findViewById(R.id.icon_store);
        storesDividerLine = findViewById(R.id.icon_store_divider);
        mNewCoupon = (TextView) findViewById(R.id.badge_count);
        // The boolean brand resource chooses the navigation entries. When it is true, the pharmacy
        // entry and the store text and divider are hidden and the separate stores entry is shown.
        // When it is false, the reverse applies.
        if (getResources().getBoolean(R.bool.isPharmaprix)){
            pharmacyLayout.setVisibility(View.GONE);
            storesLayout.setVisibility(View.VISIBLE);
            storesTextView.setVisibility(View.GONE);
            storesDividerLine.setVisibility(View.GONE);
        }else {
            pharmacyLayout.setVisibility(View.VISIBLE);
            storesLayout.setVisibility(View.GONE);
            storesTextView.setVisibility(View.VISIBLE);
            storesDividerLine.setVisibility(View.VISIBLE);
        }

        mListView = (ListView) findViewById(R.id.digital_card_listview);
        mListView.setOnItemClickListener(this);
        // The list starts disabled, so taps do nothing until goOnline enables it.
        mListView.setEnabled(false);
        // The footer is added while no adapter is set yet. Platform versions before KitKat reject
        // addFooterView after setAdapter.
        setCardFooter();

        Intent intent = getIntent();
        if(intent != null){
            shoppingTooltip = intent.getBooleanExtra("EXTRA_TOOLTIP_SHOPPING_LIST",false);
        }
    }

    private void launchLogin() {
        // The result comes back under code 0 in onActivityResult. OK builds the views and loads
        // coupons and slides; any other result finishes this screen.
        Intent intent = new Intent(getApplicationContext(), NoAccessActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Releases the delete lock and starts the coupon, points and slide requests. Each response is
     * handled by its own listener.
     */
    private void refresh() {
        isRemoveDisabled = false;
        requestCouponList();
        requestGetPoints();
        requestSlideList();
    }

    /**
     * Locks further deletes and shows the progress dialog before sending. The response handler
     * removes the item at removePosition locally, not by this id.
     */
    private void requestDeleteCoupon(String couponId) {
        isRemoveDisabled = true;
        showLoading();
        ArrayList<String> deleteList = new ArrayList<>();
        deleteList.add(couponId);
        Calendar calendar = Calendar.getInstance();
        // getTime returns the current instant whatever the zone, so the timestamp sent is the
        // current time.
        calendar.setTimeZone(TimeZone.getDefault());
        DeleteCouponsRequest request = new DeleteCouponsRequest();
        request.setCouponIds(deleteList);
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(calendar.getTime());
        request.request(mDeleteCouponListListener, this);
    }

    private void requestCouponList() {
        SDMPreference preference = SDMPreference.getInstance(this);
        // loadingLayout stays null until initView or setCardHeader binds it, hence the check.
        if(loadingLayout != null){
            loadingLayout.setVisibility(View.VISIBLE);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        AllCouponRequest request = new AllCouponRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(calendar.getTime());
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String data) {
                // On any response the inline spinner hides and the progress dialog opens. Each
                // branch below closes it again through showList, showErrorMessage or an explicit
                // dismiss.
                if(loadingLayout != null){
                    loadingLayout.setVisibility(View.GONE);
                }
                if(progressDialog != null){
                    progressDialog.show();
                }
                CouponResponse response = new JsonParser<CouponResponse>(CouponResponse.class).parse(data);
                // Success needs raw data and a parsed response with code OK. A failed parse shows
                // no error message; a parsed non-OK response shows the server error for its
                // message code.
                if ((data != null) && (response != null) && TextUtils.equals(response.ResponseState.ResponseCode, "OK")) {
                    couponsLoaded = true;
                    if((response.CouponList != null) && (response.CouponList.size() > 0)) {
                        isTPRsAvaiable = response.TPRsAvaiable;
                        // For a non-empty result, seen states are updated first. Then the local
                        // coupon table is wiped and refilled with the full server list, so it
                        // holds unclipped and expired coupons too. An empty server list leaves the
                        // table as it was.
                        SDMUtils.updateSeenStatus(LoadedCouponActivity.this, response.CouponList);
                        DatabaseUtils.deleteAllCoupons(LoadedCouponActivity.this);
                        DatabaseUtils.saveCoupons(LoadedCouponActivity.this,response.CouponList);

                        List<Coupon> newList = new ArrayList<Coupon>();
                        for (Coupon coupon:response.CouponList){
                            // Kept coupons are clipped, unredeemed and ending after now. Example:
                            // of a clipped coupon that ended yesterday, a redeemed one, and a
                            // clipped one ending next week, only the last is kept.
                            if (coupon.Clipped && !coupon.Redeemed && coupon.EndDate.after(new Date())){
                                newList.add(coupon);
                            }
                        }
                        if (newList != null && newList.size()>0) {
                            // mCouponList is cleared and refilled in place, so any holder of this
                            // list object sees the new contents.
                            mCouponList.clear();
                            mCouponList.addAll(newList);
                        }else{
                            mCouponList.clear();
                        }
                        setResult(RESULT_OK);
                        // If nothing passes the filter, the footer shows the no-coupon state and
                        // the adapter is emptied.
                        if(mCouponList.size() > 0){
                            showList(mCouponList);
                        } else {
                            showErrorMessage(0);
                            showList(new ArrayList<Coupon>());
                        }
                    } else {
                        showErrorMessage(0);
                        showList(new ArrayList<Coupon>());
                    }
                }else{
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        SDMUtils.showServerError(LoadedCouponActivity.this, response.ResponseState.MsgCode);
                    }
                }
            }
        }, this);
    }

    private void requestCouponListRefresh(){
        // Sends the coupon-changed action as a broadcast after a successful delete, for any
        // receiver registered for that string.
        sendBroadcast(new Intent("INTENT_FILTER_COUPONS"));
    }


    private void requestGetPoints() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        GetPointsRequest getPointRequest = new GetPointsRequest();
        getPointRequest.setAuthToken(preference.getAuthToken());
        getPointRequest.setLocalTimeStamp(calendar.getTime());
        // The response goes to mGetPointsListener, which updates the header and the stored points.
        getPointRequest.request(mGetPointsListener, this);
    }

    private void requestSlideList(){
        SlideContentRequest slideContentRequest = new SlideContentRequest();
        slideContentRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String data) {
                SlideContentResponse response = new JsonParser<SlideContentResponse>(SlideContentResponse.class).parse(data);
                // Stored slides are replaced only when the response has at least one slide, so a
                // failed or empty response keeps the old ones. Deleting right before saving keeps
                // the two sets from mixing.
                if((data != null) && (response != null) && (response.SlideList != null) && (response.SlideList.size() > 0)){
                    ((SDMApplication) getApplication()).deleteSlidesDatabase();
                    DatabaseUtils.saveSlides(LoadedCouponActivity.this, response.SlideList);
                }
            }
        }, this);
    }

    private void setCardHeader() {
        // Inflates the card header into the list and binds the points fields. pointsT and the
        // others stay null until this runs, and setPointInfo and the delete handler check for
        // that.
        View header = getLayoutInflater().inflate(R.layout.layout_digital_card_header, null, false);

        CardNumInputView digitalCard = (CardNumInputView) header.findViewById(R.id.digital_card_view);
        digitalCard.setCardNumber(preference.getCardNumber());

        pointsLayout = (LinearLayout) header.findViewById(R.id.points_layout);
        pointsT = (SDMTextView) header.findViewById(R.id.digital_card_points);
        valuesT = (SDMTextView) header.findViewById(R.id.digital_card_values);
        couponNumT = (SDMTextView) header.findViewById(R.id.digital_card_coupon_num);
        dollarSign = (SDMTextView) header.findViewById(R.id.digital_card_values_dollar);

        tapToScanBtn = (SDMTextView) header.findViewById(R.id.digital_card_tap_to_scan);
        tapToScanBtn.setOnClickListener(this);

        // loadingLayout is pointed away from the full-page spinner bound in initView and at the
        // header's spinner, which requestCouponList then toggles.
        loadingLayout = (LinearLayout) header.findViewById(R.id.digital_card_loading);

        // The header goes in before setEmptyAdapter, so the adapter is attached to a list that
        // already has it.
        mListView.addHeaderView(header);
        setEmptyAdapter();

        if (preference.isLogin()) {
            // Card number and barcode are drawn only for a logged-in user.
            setTapToScanLayout(header);
        }
        // After the first layout, the listener removes itself and sets the offline overlay's top
        // margin from the on-screen top of the points area. Example: a visible top of 400px, plus
        // a 144px offset, minus a 72px status bar, gives a 472px margin.
        ViewTreeObserver vto = pointsLayout.getViewTreeObserver();
        if(vto.isAlive()){
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                              @Override
                                              public void onGlobalLayout() {

                                                  // The removal method was renamed in Jelly Bean, so
                                                  // older devices need the deprecated name.
                                                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                      pointsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                  } else {
                                                      pointsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                  }

                                                  Rect visibleRect = new Rect();
                                                  pointsLayout.getGlobalVisibleRect(visibleRect);
                                                  int absoluteTopPx = visibleRect.top + verticalOffset;
                                                  // The global visible rect is measured from the top
                                                  // of the screen, so the status bar height is taken
                                                  // off to get a margin inside the layout.
                                                  absoluteTopPx -= SDMUtils.getStatusBarHeight(LoadedCouponActivity.this);

                                                  RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) offlineOverlay.getLayoutParams();
                                                  overlayParams.topMargin = absoluteTopPx;
                                                  offlineOverlay.setLayoutParams(overlayParams);
                                              }
                                          }

            );
        }
    }

    private void setCardFooter(){
        // The footer holds the no-coupon and error views that showList and showErrorMessage
        // toggle. Its Get Coupons button is handled in onClick.
        View footerView = getLayoutInflater().inflate(R.layout.layout_digital_card_footer, null, false);
        noResultLayout = (LinearLayout) footerView.findViewById(R.id.digital_card_no_coupons_layout);
        TextView getCouponBtn = (TextView) footerView.findViewById(R.id.digital_card_get_coupons_btn);
        getCouponBtn.setOnClickListener(this);

        errorLayout = (LinearLayout) footerView.findViewById(R.id.digital_card_error_layout);
        errorMsg = (TextView) footerView.findViewById(R.id.fullpage_error_message);

        mListView.addFooterView(footerView);
    }

    private void setEmptyAdapter(){
        // An empty adapter gives setCouponSavings a list to read. The possible-saving total still
        // counts the coupons stored locally.
        ArrayList<Coupon> coupons = new ArrayList<>();
        mAdapter = new CouponAdapter(getApplicationContext(), coupons, true);
        mListView.setAdapter(mAdapter);
        setCouponSavings();
    }

    private void showList(List<Coupon> list) {
        if((progressDialog != null) && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // A non-empty list is marked clipped and sorted in place, changing the caller's list, and
        // then gets a fresh adapter wired to this activity for row button callbacks. Both footer
        // states are hidden.
        if(list.size() > 0){

            Iterator<Coupon> iterator = list.iterator();
            while (iterator.hasNext()) {
                Coupon next = iterator.next();
                next.Clipped = true;
            }

            Collections.sort(list, new DefaultCouponComparator());
            mAdapter = new CouponAdapter(getApplicationContext(), list, true);
            mAdapter.setCallback(this);
            mAdapter.setShowClippedCouponInfo(true);

            mListView.setAdapter(mAdapter);
            errorLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            setCouponSavings();
        } else {
            // An empty list clears the current adapter instead of replacing it, then shows the
            // no-coupon footer. With no adapter yet, only the footer changes.
            if(mAdapter != null){
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                setCouponSavings();
            }
            showErrorMessage(0);
        }
    }

    /**
     * Code 0 shows the no-coupon footer. Codes 1 and 2 show the error layout with the server or
     * network message. Any other code only closes the dialog.
     */
    private void showErrorMessage(int errorCode){
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        switch (errorCode){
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

    private void setCouponSavings() {
        // mAdapter must be set before this runs. The first total covers only the coupons shown.
        List<Coupon> couponsInTheDisplayedList = mAdapter.getmCouponList();
        float points = 0, dollars = 0;

        // Redeemed coupons are skipped. Point offers add their value to points and the rest add to
        // dollars. Example: shown coupons worth 2.0 and 3.0 dollars plus a 500-point offer give
        // dollars 5.0 and points 500, so the already-saving figure is 5.0 plus
        // getCashFromPoint(500).
        for(int i = 0; i < couponsInTheDisplayedList .size(); i++){
            Coupon nextCoupon = couponsInTheDisplayedList .get(i);
            if(!nextCoupon.Redeemed){
                if (!nextCoupon.PointOffer) {
                    dollars += nextCoupon.CouponValue;
                } else {
                    points += nextCoupon.CouponValue;
                }
            }
        }

        // The second total reads every coupon stored locally, without the clipped or expiry
        // filters used for the shown list, so it can exceed the first.
        List<Coupon> clippedCoupons = DatabaseUtils.getCoupons(LoadedCouponActivity.this);

        float storedPoints = 0;
        float storedDollars = 0;

        for(int i = 0; i < clippedCoupons.size(); i++){
            Coupon nextCoupon = clippedCoupons.get(i);
            if(!nextCoupon.Redeemed) {
                if (!nextCoupon.PointOffer) {
                    storedDollars += nextCoupon.CouponValue;
                } else {
                    storedPoints += nextCoupon.CouponValue;
                }
            }
        }

        float alreadySaving = SDMUtils.getCashFromPoint(points) + dollars;
        float possibleSaving = SDMUtils.getCashFromPoint(storedPoints) + storedDollars;

        setSavingText(alreadySaving, possibleSaving);

    }

    private void setSavingText(float clippedTotal, float possibleSaving) {
        // With no adapter the totals are dropped, because the adapter is where the saving figures
        // are displayed.
        if (mAdapter != null) {
            mAdapter.setAlreadySaving(clippedTotal);
            mAdapter.setPossibleSaving(possibleSaving);
        }
    }

    private void setSavingText(CouponResponse response) {
        // Takes the totals as the server sent them instead of summing coupons. mAdapter must not
        // be null.
        mAdapter.setPointValue(response.PointValue);
        mAdapter.setDollarValue(response.DollarValue);
        mAdapter.setPossibleSaving(response.PossibleSaving);
        mAdapter.setAlreadySaving(response.AlreadySaving);
    }

    private void showLoading() {
        // Hides both footer states before the dialog opens. progressDialog must already exist,
        // which initView ensures.
        if(errorLayout != null){
            errorLayout.setVisibility(View.GONE);
        }
        if(noResultLayout != null){
            noResultLayout.setVisibility(View.GONE);
        }
        progressDialog.show();
    }

    private APIResponseListener mGetPointsListener = new APIResponseListener() {
        @Override
        public void onResponse(String data) {
            // A parsed response updates the header, the stored profile points string and the saved
            // point info. isPointInfoSet is set even when parsing fails.
            GetPointsResponse response = new JsonParser<GetPointsResponse>(GetPointsResponse.class).parse(data);
            if(response != null){
                LoadedCouponActivity.this.setPointInfo(response);
                preference.setProfilePoints(response.PointBalance + "");
                SDMUtils.savePointInfo(LoadedCouponActivity.this, response);
            }
            isPointInfoSet = true;
        }
    };

    private void setPointInfo(String points, String values, String couponNum) {
        // Does nothing until setCardHeader has bound the header fields.
        if(pointsT != null && valuesT != null && couponNumT != null) {
            // Missing points or value blanks all three fields and hides the dollar sign. Otherwise
            // points and value get comma formatting, and the coupon count is read again from the
            // database.
            if (TextUtils.isEmpty(points) || TextUtils.isEmpty(values)) {
                pointsT.setText("");
                valuesT.setText("");
                couponNumT.setText("");
                dollarSign.setVisibility(View.GONE);
            } else {
                pointsT.setText(SDMUtils.addCommaAsNumber(points));
                valuesT.setText(SDMUtils.addCommaAsNumber(values));
                couponNumT.setText(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(LoadedCouponActivity.this)));
                dollarSign.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPointInfo(GetPointsResponse response) {
        // Uses the same guard as the string version, but leaves the dollar sign as it is.
        // PointValue is turned into a string before formatting.
        if(pointsT != null && valuesT != null && couponNumT != null) {
            pointsT.setText(SDMUtils.addCommaAsNumber(response.PointBalance ));
            valuesT.setText(SDMUtils.addCommaAsNumber("" + response.PointValue ));
            couponNumT.setText(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(LoadedCouponActivity.this)));
        }
    }

    private void setClippedCouponNum(String clippedNum) {
        if (actionBar != null) {
            // The badge is hidden for an empty or "0" count, and a count of "3" shows 3.
            actionBar.setRightBadge(TextUtils.isEmpty(clippedNum) || clippedNum.equals("0") ? null : clippedNum);
        }
    }

    private APIResponseListener mDeleteCouponListListener = new APIResponseListener() {
        @Override
        public void onResponse(String data) {
            // The dialog opened by showLoading is closed on every response, including one that
            // fails to parse.
            progressDialog.dismiss();
            BaseResponse response = new JsonParser<BaseResponse>(BaseResponse.class).parse(data);
            if(response != null){
                if(TextUtils.equals(response.ResponseState.ResponseCode, "OK")) {
                    // The bound check guards against a list that shrank after the tap. The item
                    // removed is whichever one sits at removePosition when the response arrives.
                    if (removePosition < mAdapter.getCount()) {
                        final Coupon coupon = (Coupon) mAdapter.getItem(removePosition);
                        mAdapter.remove(coupon);
                        // Local cleanup follows the server delete: the shopping list entry, the
                        // loaded coupon and the reminder for its end date are removed.
                        DatabaseUtils.deleteShoppingItem(LoadedCouponActivity.this, coupon);
                        DatabaseUtils.unloadCoupon(LoadedCouponActivity.this, coupon);
                        PushNotifier pushNotifier = new PushNotifier(LoadedCouponActivity.this);
                        pushNotifier.removeShoppingListReminder(coupon.EndDate);

                        // Analytics are sent only for a logged-in user and carry the coupon id and
                        // the card number from the preferences.
                        if (SDMPreference.getInstance(LoadedCouponActivity.this).isLogin()) {
                            AdvancedAnalytics mAdvancedAnalytics = SDMAnalytics.getInstance(LoadedCouponActivity.this).getAdvancedAnalytics();
                            mAdvancedAnalytics.setCategory("Optimum Card View")
                                    .setAction("Tap")
                                    .setLabel("Delete Item")
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(LoadedCouponActivity.this).getSecuredCardNumber())
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(), coupon.CouponId);
                            mAdvancedAnalytics.send();
                        }
                        if (coupon.Featured) {
                            heroModified = true;
                        }
                    }
                    // Totals are recomputed after the removal. An adapter left empty switches the
                    // footer to the no-coupon state.
                    setCouponSavings();
                    if (mAdapter.isEmpty()) {
                        showList(new ArrayList<Coupon>());
                    }
                    // couponNumT is null when the header was never built, and the exception from
                    // that is swallowed.
                    try {
                        couponNumT.setText(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(LoadedCouponActivity.this)));
                    } catch (Exception e) {}
                    requestCouponListRefresh();
                }else{
                    // On a server refusal the error is shown and the busy row's button text is
                    // reset. No item is removed.
                    SDMUtils.showServerError(LoadedCouponActivity.this, response.ResponseState.MsgCode);
                    couponDeleted.setLoadBtnText(1, false);
                }
            }
            // The lock is released on every response, parsed or not.
            isRemoveDisabled = false;
        }
    };

    private void setupBottomNav() {
        // Marks the coupon tab as current with a blue icon, blue text and a visible indicator.
        ImageView icon = (ImageView) findViewById(R.id.img_coupon);
        SDMTextView text = (SDMTextView) findViewById(R.id.text_coupon);
        text.setTextColor(getResources().getColor(R.color.text_blue));
        icon.setImageResource(R.drawable.icon_coupon_blue);
        findViewById(R.id.icon_coupon_indicator).setVisibility(View.VISIBLE);

        // The logout entry reads log out or log in to match the login state. The account entry
        // uses the profile's first name when one is present.
        if(preference.isLogin()){
            ((TextView)findViewById(R.id.icon_logout)).setText(getString(R.string.log_out));
            ((TextView)findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_logout, 0, 0, 0);
            Profile profile = ((SDMApplication) getApplication()).getProfile();
            if (profile != null && profile.Name != null) {
                ((TextView) findViewById(R.id.icon_account)).setText(getString(R.string.name_opt_account, profile.Name.FirstName));
            }
            // The badge shows the number of clipped coupons in the local database.
            setClippedCouponNum(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
        }else{
            ((TextView) findViewById(R.id.icon_account)).setText(getString(R.string.opt_account));
            ((TextView)findViewById(R.id.icon_logout)).setText(getString(R.string.log_in));
            ((TextView)findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_login, 0, 0, 0);
            actionBar.setRightBadge(null);
        }

        /** after the first layout, pin the navigation panel to its measured height **/
        final View v = findViewById(R.id.navigation_panel);
        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = v.getViewTreeObserver();
                // The listener removes itself on its first call, so the height is fixed once.
                obs.removeGlobalOnLayoutListener(this);
                int height = v.getHeight();
                ViewGroup.LayoutParams paramsV = v.getLayoutParams();
                paramsV.height = height;
                v.setLayoutParams(paramsV);
                v.invalidate();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Taps do nothing while no coupons are loaded.
        if (mCouponList == null || mCouponList.size() == 0) {
            return;
        }
        Intent intent = new Intent(this, CouponDetailActivity.class);
        // With one header view, tapping position 3 opens adapter item 2. Tapping position 0 gives
        // -1 and is ignored.
        int couponPosition = position - mListView.getHeaderViewsCount();
        // Positions before the coupons belong to any list headers
        if(couponPosition >= 0){
            intent.putExtra("EXTRA_COUPON", mAdapter.getItem(couponPosition));
            // Returns under code 5, where onActivityResult rebuilds the list from the database.
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onError(boolean offline, String type, int code, String path) {
        // Errors reported as online show the server error footer; offline ones leave the view as
        // it is. Both cases release the delete lock, so a failed delete does not block later ones.
        if (!offline) {
            showErrorMessage(1);
        }
        isRemoveDisabled = false;
    }

    @Override
    public void onClipBtnClick(Coupon coupon, int position, View view, CouponRow couponRow) {
        // The row button acts as remove here. The row and position are stored for the response
        // handler, the row shows its busy state, and the delete is sent. Taps that arrive while a
        // delete is pending are dropped.
        if(!isRemoveDisabled){
            couponDeleted = couponRow;
            couponDeleted.setLoadBtnText(3, false);
            removePosition = position;
            requestDeleteCoupon(coupon.CouponId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Home, flyer, pharmacy and logout navigate through closePanel(Runnable), which
            // launches after the panel has collapsed. The other entries launch first and then
            // collapse the panel.
            case R.id.icon_home: {
                Runnable onClose = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LoadedCouponActivity.this, HomeActivity.class);
                        // The last coupon response's flag is passed to the home screen.
                        intent.putExtra("EXTRA_TPRS_AVAIABLE", isTPRsAvaiable);
                        SDMUtils.launchActivityWithTabEffect(LoadedCouponActivity.this, intent);
                    }
                };
                closePanel(onClose);
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Home");
                break;
            }
            case R.id.icon_coupon: {
                closePanel();
                break;
            }
            case R.id.icon_flyer: {
                Runnable onClose = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LoadedCouponActivity.this, FlyerActivity.class);
                        intent.putExtra("EXTRA_FLAYER_TYPE", 2);
                        SDMUtils.launchActivityWithTabEffect(LoadedCouponActivity.this, intent);
                    }
                };
                closePanel(onClose);
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "eFlyer");
                break;
            }
            case R.id.icon_pharamcy: {
                Runnable onClose = new Runnable() {
                    @Override
                    public void run() {
                        // When the brand flag is true the in-app pharmacy screen opens; otherwise
                        // the pharmacy URL opens.
                        if (getResources().getBoolean(R.bool.isPharmaprix)){
                            SDMUtils.launchActivityWithTabEffect(LoadedCouponActivity.this, PharmaActivity.class);
                        }else{
                            openPharmacyUrl();
                        }

                    }
                };
                closePanel(onClose);
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Pharmacy");
                break;
            }
            // Both store ids lead to the store finder, matching whichever entry initView left
            // visible.
            case R.id.icon_stores:
            case R.id.icon_store: {
                Utils.launchActivity(this, StoreFinderActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Store Finder");
                break;
            }
            case R.id.icon_account: {
                Utils.launchActivity(this, MyOptimumActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Optimum Account");
                break;
            }
            case R.id.icon_scan_my_card: {
                SDMUtils.launchActivityWithTabEffect(this, DigitalCardActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Digital Card");
                break;
            }
            case R.id.icon_shopping_list: {
                SDMUtils.launchActivityWithTabEffect(this, ShoppingListActivity.class);
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Shopping List");
                closePanel();
                break;
            }
            case R.id.icon_settings: {
                Utils.launchActivity(this, SettingsActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Settings");
                break;
            }
            case R.id.icon_logout: {

                // A logged-in user with remember-me gets a confirmation showing the card number
                // and email. Its negative button, labelled OK, logs out and goes home; its
                // positive button, labelled Cancel, does nothing. A logged-in user without
                // remember-me is asked whether to remember the card, and both yes and no log out.
                // A logged-out user gets no dialog.
                final SDMPreference pref = SDMPreference.getInstance(this);
                if (pref.isLogin() && pref.getRememberMe()) {
                    View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_sdm_logout_dialog, null);
                    ((TextView) view.findViewById(R.id.logout_optimum_number)).setText(SDMUtils.getFormatedCardNumber(this));
                    TextView emailText = (TextView) view.findViewById(R.id.logout_email);
                    Profile profile = ((SDMApplication) getApplication()).getProfile();
                    if (profile != null && !TextUtils.isEmpty(profile.Email)) {
                        emailText.setText(profile.Email);
                    }else{
                        emailText.setText("");
                    }
                    SDMDialog dialog = new SDMDialog(this);
                    dialog.setTitle(R.string.logout_title);
                    dialog.setContent(view);
                    dialog.setPositiveButton(getString(R.string.cancel));
                    dialog.setNegativeButton(getString(R.string.ok));
                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                        @Override
                        public void onDialogPositiveClick(SDMDialog dialog) {

                        }

                        @Override
                        public void onDialogNegativeClick(SDMDialog dialog) {
                            // Clears the stored login and the application's user info before
                            // navigating home.
                            pref.logout();
                            ((SDMApplication) getApplication()).removeUserInfo();
                            Runnable onClose = new Runnable() {
                                @Override
                                public void run() {
                                    SDMUtils.launchActivityWithTabEffect(LoadedCouponActivity.this, HomeActivity.class);
                                }
                            };
                            closePanel(onClose);
                            SDMAnalytics.getInstance(LoadedCouponActivity.this).event("Navigation", "Tap", "Log Out");
                        }
                    });
                    dialog.show();
                } else {
                    if (pref.isLogin()) {
                        SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Log Out");
                        final SDMDialog dialog = new SDMDialog(this);
                        dialog.setTitle(R.string.logout_remember_me_title);
                        if (getResources().getBoolean(R.bool.isPharmaprix)) {
                            dialog.setContentText(getString(R.string.logout_remember_me_pharma_subtitle));
                        } else {
                            dialog.setContentText(getString(R.string.logout_remember_me_subtitle));
                        }
                        dialog.setPositiveButton(getString(R.string.yes));
                        dialog.setNegativeButton(getString(R.string.no));
                        dialog.setNeutralButton(getString(R.string.cancel));
                        dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                            @Override
                            public void onDialogPositiveClick(SDMDialog sdmDialog) {
                                // Yes and no differ only in the remember-me value saved before the
                                // shared logout steps run.
                                pref.setRememberMe(true);
                                logout();
                            }

                            @Override
                            public void onDialogNegativeClick(SDMDialog sdmDialog) {
                                pref.setRememberMe(false);
                                logout();
                            }

                            private void logout() {
                                pref.logout();
                                ((SDMApplication) getApplication()).removeUserInfo();
                                // After logging out, the coupon, points and slide requests are
                                // sent again before the panel closes and home opens.
                                refresh();
                                Runnable onClose = new Runnable() {
                                    @Override
                                    public void run() {
                                        SDMUtils.launchActivityWithTabEffect(LoadedCouponActivity.this, HomeActivity.class);
                                    }
                                };
                                closePanel(onClose);
                                SDMAnalytics.getInstance(LoadedCouponActivity.this).event("Navigation", "Tap", "Log Out");
                            }
                        });
                        dialog.show();

                    }
                }
                break;
            }
            case R.id.digital_card_get_coupons_btn: {
                SDMAnalytics.getInstance(this).event("Optimum Card View", "Tap", "Get Coupons");
                // Opens the full coupon list for clipping more coupons.
                startActivity(new Intent(this, CouponActivity.class));
                break;
            }

            case R.id.reload:
                final ProgressBar reloadingBar = (ProgressBar) findViewById(R.id.reloading);
                // Shows the spinner. A working network goes online at once and hides the spinner.
                // Otherwise the delayed task hides it after three seconds if the screen is still
                // offline; if it went online by then, the task does nothing.
                reloadingBar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (offlineMode) {
                            reloadingBar.setVisibility(View.GONE);
                        }
                    }
                }, 3000L);
                if(SDMUtils.isNetworkWorking(this)){
                    goOnline();
                    reloadingBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void openPharmacyUrl() {
        SDMUtils.openPharmacyUrl(this);
    }

    private void completeTooltipSceneScan() {
        // Acts only when a tooltip scene was set up before.
        if (tooltip != null) {
            String message = getString(R.string.tooltip_digital_card_tap_to_scan_complete);
            tooltip.CompleteSceneX(message);
        }
    }

    private void setupTooltipSceneSL() {
        // Shows once, until the preference marks it complete. Dismissing it or finishing its step
        // marks it complete. Tapping the tip closes it and presses the center-right action bar
        // button.
        if (!preference.isCompleteOpenDigitalCardTooltipSL()) {
            tooltip = (Tooltip) findViewById(R.id.tooltip);
            tooltip.configureSceneOne(this, getString(R.string.tooltip_digital_card_shopping_list), actionBar.getCenterRightBtn(), Tooltip.TIP_POSITION.CENTER, new Tooltip.OnTooltipListener() {
                @Override
                public void onDismiss() {
                    preference.setCompleteOpenDigitalCardTooltipSL();
                    tooltip.finishTooltip(true);
                }

                @Override
                public void onOverlayClick() {}

                @Override
                public void onStepXComplete() {
                    tooltip.finishTooltip(false);
                    preference.setCompleteOpenDigitalCardTooltipSL();
                }

                @Override
                public void onToolTipClick() {
                    tooltip.finishTooltip(false);
                    actionBar.getCenterRightBtn().performClick();
                }
            });
            tooltip.startSceneOne();
        }
    }

    private void setupTooltipSceneScan() {
        // Shows until the preference marks it complete, starting after a 250 ms delay. Completing
        // the step chains into the shopping-list step on the same tooltip or ends it.
        if (!preference.isCompleteScanDigitalCardTooltip()) {
            tooltip = (Tooltip) findViewById(R.id.tooltip);
            tooltip.configureSceneOne(this, getString(R.string.tooltip_digital_card_tap_to_scan), tapToScanBtn, Tooltip.TIP_POSITION.CENTER_RIGHT, new Tooltip.OnTooltipListener() {
                @Override
                public void onDismiss() {
                    preference.setCompleteScanDigitalCardTooltip();
                    tooltip.finishTooltip(true);
                }

                @Override
                public void onOverlayClick() {}

                @Override
                public void onStepXComplete() {
                    preference.setCompleteScanDigitalCardTooltip();
                    // Chain into the shopping list tip when there is an active list
                    if (DatabaseUtils.hasActiveShoppingList(LoadedCouponActivity.this) && !preference.isCompleteOpenDigitalCardTooltipSL()) {
                        setupTooltipSceneScanToSL();
                    } else {
                        tooltip.finishTooltip(true);
                    }
                }

                @Override
                public void onToolTipClick() {
                    // Tapping the tip presses the scan button and then shows the completion
                    // message through completeTooltipSceneScan.
                    tapToScanBtn.performClick();
                    completeTooltipSceneScan();
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tooltip.startSceneOne();
                }
            }, 250L);
        }
    }

    private void setupTooltipSceneScanToSL() {
        // Reuses the tooltip bound by the scan scene through configureSceneX, so it runs only
        // after setupTooltipSceneScan. Dismissing, completing or tapping marks the shopping-list
        // tip complete.
        if (!preference.isCompleteOpenDigitalCardTooltipSL()) {
            tooltip.configureSceneX(getString(R.string.tooltip_digital_card_shopping_list), actionBar.getCenterRightBtn(), Tooltip.TIP_POSITION.CENTER, new Tooltip.OnTooltipListener() {
                @Override
                public void onDismiss() {
                    preference.setCompleteOpenDigitalCardTooltipSL();
                    tooltip.finishTooltip(true);
                }

                @Override
                public void onOverlayClick() {}

                @Override
                public void onStepXComplete() {
                    tooltip.finishTooltip(false);
                    preference.setCompleteOpenDigitalCardTooltipSL();
                }

                @Override
                public void onToolTipClick() {
                    tooltip.finishTooltip(false);
                    actionBar.getCenterRightBtn().performClick();
                    preference.setCompleteOpenDigitalCardTooltipSL();
                }
            });
            tooltip.startSceneX();
        }
    }

    private void closePanel() {
        // Collapses the panel only when it is expanded. Otherwise it does nothing.
        if(mSlidingUpPanel != null && mSlidingUpPanel.isPanelExpanded()) {
            mSlidingUpPanel.collapsePanel();
        }
    }

    private void closePanel(final Runnable runnable) {
        if(mSlidingUpPanel != null){
            // When the panel is expanded, its listener is replaced by a one-shot that runs the
            // action after the collapse finishes and then clears the listener, which also drops
            // the analytics listener set in initView. A collapsed panel runs the action at once.
            // With no panel, the action never runs.
            if(mSlidingUpPanel.isPanelExpanded()){
                mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {}

                    @Override
                    public void onPanelExpanded(View panel) {}

                    @Override
                    public void onPanelCollapsed(View panel) {
                        runnable.run();
                        mSlidingUpPanel.setPanelSlideListener(null);
                    }

                    @Override
                    public void onPanelAnchored(View panel) {}

                    @Override
                    public void onPanelHidden(View panel) {

                    }
                });
                mSlidingUpPanel.collapsePanel();
            }else {
                runnable.run();
            }
        }
    }


    private void setTapToScanLayout(View header) {

        // Does nothing without a stored card number. Otherwise the formatted number is shown and a
        // barcode is drawn from the barcode prefix string plus the card number with its spaces
        // removed.
        String digitalCardNum = preference.getCardNumber();
        if (TextUtils.isEmpty(digitalCardNum)) {
            return;
        }
        SDMTextView digitalCardNumBack = (SDMTextView) header.findViewById(R.id.digital_card_back_card_num);
        digitalCardNumBack.setText(getString(R.string.card_num_head) + " " + SDMUtils.formatCardNumber(digitalCardNum));

        ImageView infoBtn = (ImageView) header.findViewById(R.id.digital_card_info_btn);
        infoBtn.setOnClickListener(this);

        ImageView barcodeView = (ImageView) header.findViewById(R.id.digital_card_barcode);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The barcode spans the screen width, and its height is the integer resource read as dp.
        // Example: a value of 80 at density 2.0 gives 160px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.barcode_height), getResources().getDisplayMetrics());
        String cardNum = getString(R.string.barcode_num_head) + digitalCardNum.replace(" ", "");
        Bitmap barcodeBitmap = ZxingUtils.generateUPCABitmap(cardNum, width, height);
        // If no bitmap is produced, the image view keeps whatever it showed before.
        if (barcodeBitmap != null) {
            barcodeView.setImageBitmap(barcodeBitmap);
        }

    }

    /**
     * A 700 ms flip around the Y axis between two views. The first half turns fromView away; at
     * the midpoint the views swap visibility and the angle drops by 180, so toView turns in the
     * rest of the way.
     */
    public class FlipAnimation extends Animation {
        private View fromView;
        private View toView;
        private float centerX;
        private float centerY;
        private Camera camera;
        private boolean forward = true;

        public FlipAnimation(View fromView, View toView) {
            this.fromView = fromView;
            this.toView = toView;
            setDuration(700);
            setFillAfter(false);
            setInterpolator(new AccelerateDecelerateInterpolator());

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The expression reduces to interpolatedTime * 180 degrees. Example: at 0.25 the angle
            // is 45; at 0.75 it is 135, and subtracting 180 gives -45.
            float rotateY = (float) (interpolatedTime * Math.PI * 180 / Math.PI);

            if (interpolatedTime >= 0.5f) {
                rotateY -= 180;
                fromView.setVisibility(View.INVISIBLE);
                toView.setVisibility(View.VISIBLE);
            }

            // The sign chooses the turning direction, and reverse() turns this off.
            if (forward)
                rotateY = -rotateY;

            final Matrix matrix = t.getMatrix();
            camera.save();
            // The view is pushed back six units per degree of turn. It recedes most near the
            // midpoint, 540 at 90 degrees, and lies flat at both ends.
            camera.translate(0, 0, Math.abs(rotateY) * 6);
            camera.getMatrix(matrix);
            camera.rotateY(rotateY);
            camera.getMatrix(matrix);
            camera.restore();

            // Shifting to the origin before the camera matrix and back after it makes the turn
            // happen about the view's center instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Integer division happens before the float assignment, so a width of 301 gives a
            // centerX of 150.
            this.centerX = width / 2;
            this.centerY = height / 2;
            // Animation calls initialize before the first applyTransformation, so the camera
            // exists by the time it is used.
            this.camera = new Camera();

        }

        public void reverse() {
            // Swaps the two views and turns the flip the other way, so the same object can animate
            // back.
            forward = false;
            View temp = toView;
            toView = fromView;
            fromView = temp;
        }
    }

    @Override
    public void goOnline() {
        // Clears offline mode, hides the bar and overlay, restores the back button and enables the
        // list. The null checks let it run before initView has bound the views.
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
    public void goOffline() {
        // Sets offline mode, shows the bar and overlay, hides the back button and disables the
        // list. When coupons have loaded, the list first scrolls to the top.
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
        if(mListView != null) {
            if(couponsLoaded){
                mListView.smoothScrollToPosition(0);
            }
            mListView.setEnabled(false);
        }
    }

}
