/*
 * Runs the coupon screen: it fetches coupons from the server, caches them in the local database,
 * splits them into a personalized list and an other list, and shows the selected tab in a
 * swipe-to-refresh ListView through CouponAdapter. onCreate, onResume and onNewIntent call
 * onRefresh, which calls refresh; its response rewrites the database, then
 * getPersonalizedAndOtherCouponLists reads the database back, and setState picks the tab and calls
 * showCouponList to filter, sort and bind the list. Tapping a row's clip button goes through
 * onClipBtnClick to an add or delete request. While that request is pending, isLoadDisabled and a
 * detached item-click listener block further taps; the response then updates the database, the
 * badge and the list. Sub-activities report back through onActivityResult with request codes 4
 * (filter), 5 (detail) and 7 (digital card), and each of these rebuilds both lists from the
 * database.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.adapters.CouponAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.AddCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.CouponExclusiveRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.DeleteCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.utils.comparators.DefaultCouponComparator;
import ca.telmefen.android.shoppers.sdm.utils.comparators.EndDateCouponComparator;
import ca.telmefen.android.shoppers.sdm.utils.comparators.PopularityCouponComparator;
import ca.telmefen.android.shoppers.sdm.utils.comparators.ValueCouponComparator;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.BadgeView;
import ca.telmefen.android.shoppers.sdm.views.ContinuityCouponRewardDialog;
import ca.telmefen.android.shoppers.sdm.views.CouponRow;
import ca.telmefen.android.shoppers.sdm.views.LoadingCouponDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The activity is its own listener for swipe refresh, view clicks, list item clicks, network and
 * server recovery, adapter clip clicks and API errors. Requests that pass this as their error
 * listener therefore send unhandled failures to onError, which shows the server error page and
 * stops the refresh spinner.
 */
public class CouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, NetworkRecoverInterface,
        ServerErrorRecoverInterface, CouponAdapter.CouponClickListener, APIResponseErrorListener {

    private final String TAG = "CouponActivity";
    /**
     * Request code used when the logout item opens LoginActivity for a user who is not logged in.
     */
    private final int LOGIN = 1001;
    /**
     * Holds the arguments of the single-coupon add request now in flight, so ReloadCoupon can send
     * it again after a network or server error. requestAddCoupon sets it before sending, and the
     * response handler sets it back to null as soon as any parsed or unparsed response arrives.
     */
    private CouponClipRequest mCouponClipRequest = null;

    /**
     * Bundles the four arguments of requestAddCoupon so that they can be replayed unchanged later.
     */
    private class CouponClipRequest {
        Coupon coupon;
        int position;
        View card;
        CouponRow couponRow;

        CouponClipRequest(Coupon coupon, int position, View card, CouponRow couponRow) {
            this.coupon = coupon;
            this.position = position;
            this.card = card;
            this.couponRow = couponRow;
        }
    }

    /**
     * True from the start of refresh until its response handler runs. recoverRefresh only calls
     * refresh again while this is still true, which means the previous call never reached its
     * response.
     */
    private boolean isRefreshing = false;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private RelativeLayout topPanel;
    private RelativeLayout rootView;
    private CouponAdapter mAdapter;
    private LinearLayout errorLayout;
    private LinearLayout couponLoadingView;
    private TextView mNewCoupon;
    private BadgeView optimumCardBtn;
    private SDMTextView personalizedBtn;
    private SDMTextView otherBtn;
    private SDMTextView refreshCouponsBtn;
    private LoadingCouponDialog loadingCouponDialog;
    /**
     * Tab state values. mState holds one of them, and EXTRA_START_TAB in the launch intent can
     * preset it.
     */
    public static final int STATE_PERSONALIZED = 0;
    public static final int STATE_OTHER = 1;

    /**
     * The tab now shown. setState writes it; showCouponList, the scroll listener and
     * onActivityResult read it to choose the clipped-info flag, the analytics bookkeeping and the
     * displayed subset.
     */
    private int mState = STATE_PERSONALIZED;
    /**
     * Coupons for each tab before filtering and sorting. They are rebuilt either from server
     * responses or from the database, and refreshAfterLoading re-shows one of them after a clip.
     */
    private List<Coupon> mPersonalizedList;
    private List<Coupon> mOtherCouponList;
    /**
     * Last parsed responses for each tab. setState uses them to restore the server-provided saving
     * totals when switching tabs.
     */
    private CouponResponse mPersonalizedCouponResponse;
    private CouponResponse mOtherCouponResponse;
    private SlidingUpPanelLayout mSlidingUpPanel;
    /**
     * Duration constant in milliseconds. The animations below pass the literal 500 directly.
     */
    private final int ANIMATION_DURATION = 500;
    private RelativeLayout pharmacyLayout;
    private RelativeLayout storesLayout;
    private View storesTextView;
    private View storesDividerLine;
    /**
     * Status bar height in pixels. The value -1 means not yet measured; performAddCouponAnimation
     * measures it on first use and then keeps it.
     */
    private int statusBarHeight = -1;
    /**
     * Handler that holds the delayed 15-second timeout posted by onRefresh or the refresh button.
     * stopRefreshProgress removes its pending callbacks when a response arrives first.
     */
    private Handler mStopProgress;
    /**
     * Dialog shown by refresh when the response holds a reward coupon whose ID differs from the
     * last one shown.
     */
    private ContinuityCouponRewardDialog continuityCouplptsOverlayDialog;

    // Load All Coupons Animation Variables
    private boolean isLoadDisabled = false;
    /**
     * Set by loadAllCoupons for the active tab. showCouponList then tells the adapter to show
     * clipped-coupon info for that tab's list.
     */
    private boolean isAllPersonalizedLoaded = false;
    private boolean isAllOtherCouponsLoaded = false;
    /**
     * Set when the card button is tapped while a clip request is pending.
     * performAddCouponAnimation then skips the fly-to-badge animation. onResume and a
     * request-code-7 result clear it.
     */
    private boolean wentToDigitalCardWhileLoading = false;
    private SDMTextView couponTotalNum;
    private SDMTextView loadAllBtn;
    /**
     * The filtered and sorted list the adapter is built on. setDisplayedCouponList clears and
     * refills this same object in place, so the list that was passed to the CouponAdapter
     * constructor is the one updated before notifyDataSetChanged.
     */
    private List<Coupon> mDisplayedCouponList;
    /**
     * Set to true by mCouponsReceiver when an INTENT_FILTER_COUPONS broadcast arrives.
     */
    private boolean shouldRefresh = false;
    private SDMPreference preference = SDMPreference.getInstance(this);
    /**
     * Ordering applied by showCouponList. setComparator swaps it according to sortBy.
     */
    private Comparator<Coupon> currentComparator = new DefaultCouponComparator();
    /**
     * Filter and sort codes returned by CouponFilterActivity; -1 means none. filterList handles
     * filter codes 1000 and 1001, and setComparator handles sort codes 2000 to 2003. Both are
     * reset to -1 by any action-bar button other than filter and by every onClick.
     */
    private int filterBy = -1;
    private int sortBy = -1;
    /**
     * Set to true after any handled sub-activity result, and set to false in onResume when logged
     * out.
     */
    private boolean refreshOverride = false;

    /**
     * Per-tab analytics bookkeeping. Each flag records that the one-time Initial Display event was
     * sent. The index stores the last fully visible position at that time. The firstTimeScroll
     * flags allow a single Scroll event per tab, which lists the coupons after that index.
     */
    private boolean analyticsPersonalizedFlag;
    private boolean analyticsOthersFlag;
    private int lastVisiblePersonalizedCouponIndex;
    private int lastVisibleOthersCouponIndex;
    private boolean firstTimeScrollPersonalized = true;
    private boolean firstTimeScrollOthers = true;
    /**
     * Copied from the latest refresh response and passed to HomeActivity as EXTRA_TPRS_AVAIABLE.
     */
    private boolean isTPRsAvaiable = false;
    /**
     * Dialog mode requested by the launch intent's EXTRA_COUPON_SCREEN_MODE; 0 means none. The
     * refresh response handler opens LoadingCouponDialog in this mode and then resets it to 0.
     */
    private int screenMode = 0;
    /**
     * Coupon passed in EXTRA_COUPON. The refresh response handler uses it to pick the tab, find
     * its row and feed the loading dialog.
     */
    private Coupon receivedCoupon;

    /**
     * Modes passed to LoadingCouponDialog. LOADED and ALREADY_LOADED also make refresh scroll to
     * the received coupon, and LOADED lets the dialog's okay button run the clip animation.
     */
    public static final int SCREEN_MODE_COUPON_LOADED = 1;
    public static final int SCREEN_MODE_COUPON_EXPIRED = 2;
    public static final int SCREEN_MODE_COUPON_UNAVAILABLE = 3;
    public static final int SCREEN_MODE_COUPON_ALREADY_LOADED = 4;
    public static final int SCREEN_MODE_COUPON_UNACTIVATED_ACCOUNT = 5;

    /**
     * Position of receivedCoupon in the adapter's list, found after each refresh. It stays at its
     * previous value (0 at first) when that coupon is not found.
     */
    private int l2c_couponIndexInTheList = 0;
    /**
     * Cleared when the screen opens in SCREEN_MODE_COUPON_LOADED, so setClippedCouponNum keeps the
     * badge count unchanged until the loading dialog's okay button sets it true again.
     */
    private boolean canUpdateBadgeNumber = true;

    private SDMTextView errorMsg;

    private Tooltip tooltip;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private BroadcastReceiver mCouponsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only INTENT_FILTER_COUPONS is registered, but the action is still checked before the
            // flag is set.
            if (intent.getAction().equals("INTENT_FILTER_COUPONS")) {
                shouldRefresh = true;
            }
        }
    };

    private ActionBar.ActionBarClickListener mActionBarListener = new ActionBar.ActionBarClickListener() {

        @Override
        public void onActionBarButtonClick(int buttonId) {

            // Every button except filter clears the filter and sort codes, so a tab switch or the
            // card screen starts unfiltered. The filter button keeps them, so the current choices
            // can be passed to CouponFilterActivity.
            if (buttonId != R.string.filter)
                resetCouponFilters();

            if (buttonId == R.string.coupon_personalized) {
                // Tab switches are ignored while a clip or unclip request is pending, so the
                // displayed list is not swapped under the row that is waiting for its response.
                if (!isLoadDisabled) {
                    if (preference.isLogin()) {
                        SDMAnalytics.getInstance(CouponActivity.this).event(
                                "Coupons",
                                "Tap",
                                "Exclusive Coupons");
                    } else {
                        SDMAnalytics
                                .getInstance(CouponActivity.this)
                                .event("Coupons (Not Logged-in)",
                                        "Tap",
                                        "Exclusive Coupons");
                    }
                    // With forceSwitch false, setState does nothing when the personalized tab is
                    // already selected.
                    setState(STATE_PERSONALIZED, false);
                }

            } else if (buttonId == R.string.coupon_other) {
                if (!isLoadDisabled) {
                    if (preference.isLogin()) {
                        SDMAnalytics.getInstance(CouponActivity.this).event(
                                "Coupons",
                                "Tap",
                                "More Coupons");
                    } else {
                        SDMAnalytics
                                .getInstance(CouponActivity.this)
                                .event("Coupons (Not Logged-in)",
                                        "Tap",
                                        "More Coupons");
                    }

                    setState(STATE_OTHER, false);
                }
            } else if (buttonId == R.string.filter) {

                Intent intent = new Intent(CouponActivity.this, CouponFilterActivity.class);

                // Only positive codes are sent, because -1 means none. When the extra is absent,
                // the result read in onActivityResult falls back to -1.
                if (filterBy > 0)
                    intent.putExtra("EXTRA_FILTER_BY", filterBy);

                if (sortBy > 0)
                    intent.putExtra("EXTRA_SORT_BY", sortBy);

                SDMAnalytics.getInstance(CouponActivity.this).event(
                        "Coupons",
                        "Tap",
                        "Filter");

                // Request code 4 is handled in onActivityResult, which reads the chosen filter and
                // sort back and re-shows the list.
                startActivityForResult(intent, 4);

            } else if (buttonId == R.drawable.icon_card) {

                // Records that the card screen was opened mid-request, so the later success path
                // saves the clip without animating toward a badge that is off screen.
                if (isLoadDisabled)
                    wentToDigitalCardWhileLoading = true;

                Intent intent = new Intent(CouponActivity.this, DigitalCardActivity.class);
                intent.putExtra("EXTRA_TAB_EFFECT", true);
                // REORDER_TO_FRONT brings an existing DigitalCardActivity instance forward instead
                // of creating a new one. NO_ANIMATION suppresses the transition, and
                // EXTRA_TAB_EFFECT is passed along.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 7 makes onActivityResult clear wentToDigitalCardWhileLoading and
                // rebuild the lists from the database.
                startActivityForResult(intent, 7);

                SDMAnalytics.getInstance(CouponActivity.this).event(
                        "Coupons",
                        "Tap",
                        "Digital Card");

            }
        }
    };

    /**
     * Handles the CouponExclusiveRequest response from requestPersonalizedList. A non-empty list
     * replaces mPersonalizedList and enables the filter button. A usable list is shown, saved to
     * the database and given the server saving totals; otherwise the title is shown and the screen
     * falls back to the other tab. A response that fails to parse shows the server error page
     * (code 1).
     */
    private APIResponseListener mPersonalizedListListener = new APIResponseListener() {

        @Override
        public void onResponse(String response) {

            LogUtility.i(TAG, "response ::::: " + response);
            CouponResponse couponResponse = (CouponResponse) new JsonParser(CouponResponse.class)
                    .parse(response);

            if (couponResponse != null) {

                if (couponResponse.CouponList != null && couponResponse.CouponList.size() > 0) {

                    LogUtility.d(TAG,
                            "response coupon list size ::::: " + couponResponse.CouponList.size());

                    // The response's coupons are copied into a new ArrayList, so later filtering
                    // and clearing of mPersonalizedList leave the parsed response list alone.
                    mPersonalizedList = new ArrayList<Coupon>();
                    mPersonalizedList.addAll(couponResponse.CouponList);
                    // enable filter button
                    actionBar.hideLeftBtn(false);

                } else {
                    // disable filter button
                    actionBar.hideLeftBtn(true);
                }

                // This check reads mPersonalizedList, not the response. When the response list is
                // empty the earlier contents are kept, so an earlier non-empty list can still be
                // shown here.
                if (mPersonalizedList != null && mPersonalizedList.size() > 0
                        && !TextUtils.isEmpty(mPersonalizedList.get(0).Title)) {

                    progressDialog.dismiss();
                    // personalized list is not null, highlights the personalize
                    // button
                    actionBar.setCenterLeftBtn(R.string.coupon_personalized);
                    actionBar.setCenterRightBtn(R.string.coupon_other);
                    actionBar.showCenterBtn();

                    showCouponList(mPersonalizedList);

                    // Caches the shown list so getPersonalizedAndOtherCouponLists and
                    // onActivityResult can rebuild it later without a request.
                    DatabaseUtils.saveCoupons(CouponActivity.this, mPersonalizedList);

                    // Runs after showCouponList, so the server's totals replace the sums that
                    // setCouponSavings computed from the list.
                    setSavingText(couponResponse);

                } else {

                    // Without usable personalized coupons the tab buttons are replaced by the
                    // plain title, and the other tab is forced.
                    actionBar.setTitle(getString(R.string.coupons));
                    actionBar.showCenterBtn(false);
                    setState(STATE_OTHER, false);
                }

                setLastUpdatedText();
                // Stored even when no list was shown, so setState can restore this response's
                // saving totals on a later switch to this tab.
                mPersonalizedCouponResponse = couponResponse;

            } else {
                progressDialog.dismiss();
                // Code 1 selects the server error message in showFullPageErrorMessage.
                showFullPageErrorMessage(1);
            }

            // Stops the swipe spinner, hides the loading overlay and cancels the pending 15-second
            // timeout.
            stopRefreshProgress();
        }
    };

    /**
     * Handles the AllCouponRequest response from requestOtherCouponList. It follows the same steps
     * as the personalized listener, but an unusable list shows the no-result page (code 0) instead
     * of switching tabs.
     */
    private APIResponseListener mOtherCouponListListener = new APIResponseListener() {

        @Override
        public void onResponse(String response) {

            LogUtility.i(TAG, "response ::::: " + response);
            CouponResponse couponResponse = (CouponResponse) new JsonParser(CouponResponse.class)
                    .parse(response);

            if (couponResponse != null) {
                if (couponResponse.CouponList != null && couponResponse.CouponList.size() > 0) {

                    LogUtility.d(TAG,
                            "response coupon list size ::::: " + couponResponse.CouponList.size());

                    // Copies the coupons into a new list so that clearing mOtherCouponList later
                    // does not touch the parsed response.
                    mOtherCouponList = new ArrayList<Coupon>();
                    mOtherCouponList.addAll(couponResponse.CouponList);
                    // enable filter button
                    actionBar.hideLeftBtn(false);

                } else {
                    // disable filter button
                    actionBar.hideLeftBtn(true);
                }

                // As with the personalized listener, an empty response leaves the earlier
                // mOtherCouponList in place, and this check decides whether that list is shown.
                if (mOtherCouponList != null && mOtherCouponList.size() > 0
                        && !TextUtils.isEmpty(mOtherCouponList.get(0).Title)) {

                    showCouponList(mOtherCouponList);

                    DatabaseUtils.saveCoupons(CouponActivity.this, mOtherCouponList);

                } else {
                    // Code 0 shows the no-result message.
                    showFullPageErrorMessage(0);
                }

                setLastUpdatedText();
                setSavingText(couponResponse);
                mOtherCouponResponse = couponResponse;
            } else {
                showFullPageErrorMessage(1);
            }

            // The progress dialog is dismissed on every path here, whether the parse succeeded or
            // failed.
            progressDialog.dismiss();
            stopRefreshProgress();
        }
    };

    /**
     * Replays the pending single-coupon add with its original row and card. It does nothing once a
     * response has cleared mCouponClipRequest.
     */
    private void ReloadCoupon() {
        if (mCouponClipRequest != null) {
            requestAddCoupon(mCouponClipRequest.coupon, mCouponClipRequest.position,
                    mCouponClipRequest.card, mCouponClipRequest.couponRow);
        }
    }

    /**
     * Collapses the sliding panel only when it is expanded; otherwise it does nothing.
     */
    private void closePanel() {

        if (mSlidingUpPanel != null) {
            if (mSlidingUpPanel.isPanelExpanded()) {
                mSlidingUpPanel.collapsePanel();
            }
        }
    }

    /**
     * Runs the runnable after the panel has finished collapsing, or at once when the panel is not
     * expanded. When mSlidingUpPanel is null neither branch runs, so the runnable is never called.
     * The temporary slide listener replaces the one installed in initView.
     */
    private void closePanel(final Runnable runnable) {
        if (mSlidingUpPanel != null) {
            if (mSlidingUpPanel.isPanelExpanded()) {
                mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                    }

                    @Override
                    public void onPanelHidden(View panel) {
                    }

                    @Override
                    public void onPanelExpanded(View panel) {
                    }

                    @Override
                    public void onPanelCollapsed(View panel) {
                        // The runnable runs first, and then the one-shot listener is removed so a
                        // later collapse does not run it again.
                        runnable.run();
                        mSlidingUpPanel.setPanelSlideListener(null);
                    }

                    @Override
                    public void onPanelAnchored(View panel) {
                    }
                });
                mSlidingUpPanel.collapsePanel();
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Shrinks a row's height from its current value to 1 pixel over 500 ms, updating its
     * LayoutParams on each frame. At the start it refreshes the badge count. At the end it calls
     * refreshAfterLoading and restores the row's info, alpha, translation and height.
     */
    private void doShrinkCouponAnimation(final CouponRow dismissView, final int nextCouponIndex,
            final int position) {

        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // The height restored at the end defaults to the row's own starting height.
        int nextCouponViewHeight = originalHeight;

        // The following row is looked up only when nextCouponIndex is before the last adapter
        // position. getChildAt indexes the laid-out children and returns null when out of range,
        // in which case the default height is kept.
        if (nextCouponIndex < mListView.getCount() - 1) {
            final CouponRow nextCouponView = (CouponRow) mListView.getChildAt(nextCouponIndex + 1);

            if (nextCouponView != null) {
                nextCouponViewHeight = nextCouponView.getHeight();
            }
        }

        // Animator for the height
        ValueAnimator heightAnimator = ValueAnimator.ofInt(originalHeight, 1).setDuration(500);
        // Copied into a final local so the anonymous listener below can read it.
        final int nextCouponViewHeightVar = nextCouponViewHeight;

        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The restore only runs while an adapter exists, because refreshAfterLoading reads
                // mAdapter.getItem(position).
                if (mAdapter != null) {

                    refreshAfterLoading(position);

                    // Restore the view after the shrinking animation
                    dismissView.showCouponInfo();
                    dismissView.setAlpha(1f);
                    dismissView.setTranslationX(0);
                    // The row is reset to the height of the row after it, not to 1 pixel, so the
                    // view is not left collapsed when it shows a coupon again.
                    lp.height = nextCouponViewHeightVar;
                    dismissView.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The badge count is read from the database when the shrink begins, not when it
                // ends.
                setClippedCouponNum(Long.toString(DatabaseUtils
                        .getNumberOfClippedCoupons(CouponActivity.this)));
            }

        });

        // Animation for updating the view's height
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value steps from originalHeight down to 1. Setting LayoutParams
                // again makes the list lay out the row at that height on each frame.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        heightAnimator.start();
    }

    /**
     * Returns a new list filtered by filterBy, or null when nothing is left. Code 1000 keeps
     * coupons that are not point offers, 1001 keeps point offers, and 0 or below keeps everything.
     * Any other positive code keeps nothing and so returns null. Example: PointOffer flags [true,
     * false, true] give two coupons with 1001 and one with 1000. Each call also logs the matching
     * filter analytics event, so every showCouponList call while a filter is active logs it again.
     */
    private List<Coupon> filterList(List<Coupon> list) {

        List<Coupon> filteredList = new ArrayList<Coupon>();

        if (filterBy > 0) {

            for (int i = 0; i < list.size(); i++) {

                boolean pointOffer = list.get(i).PointOffer;

                if (filterBy == 1000) {

                    if (!pointOffer)
                        filteredList.add(list.get(i));

                } else if (filterBy == 1001) {

                    if (pointOffer)
                        filteredList.add(list.get(i));
                }

            }
        } else {
            filteredList.addAll(list);
        }

        // The result is always a new list, so showCouponList can sort it without reordering the
        // caller's list.
        list = new ArrayList<Coupon>(filteredList);

        if (filterBy == 1000) {

            SDMAnalytics.getInstance(this).event(
                    "Coupons Sorting Filtering",
                    "Tap",
                    "Filter Dollars Off");

        } else if (filterBy == 1001) {

            SDMAnalytics.getInstance(this).event(
                    "Coupons Sorting Filtering",
                    "Tap",
                    "Filter Points Off");
        }

        // An empty result becomes null, which showCouponList treats as the no-result case (code
        // 0).
        if (list.size() <= 0) {
            return null;
        } else {
            return list;
        }
    }

    /**
     * Rebuilds both lists from the database, keeping only coupons with a non-empty CouponId that
     * are not redeemed and whose DisplayEndDate is still in the future. The tab changes only when
     * exactly one list is non-empty; otherwise mState keeps its value. setActionBarButtons can
     * still force the other tab, and setState then forces the display. Example: 2 personalized and
     * 0 other coupons give STATE_PERSONALIZED.
     */
    private void getPersonalizedAndOtherCouponLists() {
        List<Coupon> fullList = DatabaseUtils.getCoupons(this);
        mPersonalizedList = new ArrayList<Coupon>();
        mOtherCouponList = new ArrayList<Coupon>();

        for (Coupon coupon : fullList) {
            // new Date() is created for each coupon, so coupons are compared against the current
            // time.
            if (!TextUtils.isEmpty(coupon.CouponId) && !coupon.Redeemed
                    && coupon.DisplayEndDate.after(new Date())) {
                if (coupon.Personalized) {
                    mPersonalizedList.add(coupon);
                } else {
                    mOtherCouponList.add(coupon);
                }
            }
        }

        if (!mPersonalizedList.isEmpty() && mOtherCouponList.isEmpty()) {
            mState = STATE_PERSONALIZED;
        } else if (mPersonalizedList.isEmpty() && !mOtherCouponList.isEmpty()) {
            mState = STATE_OTHER;
        }
        // Runs after mState is chosen, because setActionBarButtons overrides it to STATE_OTHER
        // when there are no personalized coupons. setState with force then redraws even if that
        // tab was already selected.
        setActionBarButtons();
        setState(mState, true);
    }

    /**
     * Fetches the profile with the stored auth token. On an OK response it stores the profile in
     * SDMApplication and puts the first name in the navigation panel's account label. onResume
     * calls it through recoverFromCrash when the application holds no profile.
     */
    private void getProfile() {
        GetProfileRequest request = new GetProfileRequest();
        preference.getPassword();

        request.setAuthToken(preference.getAuthToken());
        request.request(new APIResponseListener() {

            @Override
            public void onResponse(String response) {
                GetProfileResponse profileResponse = (GetProfileResponse) new JsonParser(
                        GetProfileResponse.class).parse(response);

                // Requires both a parsed response and the response code "OK" before the
                // application profile is replaced.
                if (profileResponse != null
                        && TextUtils.equals(profileResponse.ResponseState.ResponseCode,
                                "OK")) {
                    ((SDMApplication) getApplication()).setProfile(profileResponse.ProfileInfo);
                    // The label is only changed when a non-empty first name is present; otherwise
                    // the text set by setupBottomNav stays.
                    if (profileResponse.ProfileInfo != null
                            && profileResponse.ProfileInfo.Name != null
                            && !TextUtils.isEmpty(profileResponse.ProfileInfo.Name.FirstName)) {
                        TextView nameTextView = (TextView) findViewById(R.id.icon_account);
                        nameTextView.setText(getString(
                                profileResponse.ProfileInfo.Name.FirstName != null ? R.string.name_opt_account
                                        : R.string.name_opt_account_no_name,
                                profileResponse.ProfileInfo.Name.FirstName));
                    }
                }
            }
        }, this);
    }

    /**
     * Returns the top edge of the window's visible display frame, which performAddCouponAnimation
     * treats as the status bar height. It subtracts this from screen coordinates so the flying
     * copy lines up inside rootView.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Looks up every view the other methods use and sets up the progress dialog, action bar,
     * sliding panel, bottom navigation, list listeners, error layout and brand-specific navigation
     * items. onCreate calls it before any request, because the response handlers and setState
     * dereference these fields.
     */
    private void initView() {

        couponLoadingView = (LinearLayout) findViewById(R.id.coupon_loading_view);

        progressDialog = new SDMProgressDialog(this);
        // initialize ProgressDialog
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                finish();
            }
        });

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.coupons));

        // The button ids sent to mActionBarListener are these resources: R.string.filter for the
        // left text button and R.drawable.icon_card for the right image button.
        actionBar.setLeftTextBtn(R.string.filter);
        actionBar.setRightImgBtn(R.drawable.icon_card);
        actionBar.setActionBarClickListener(mActionBarListener);

        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);

        // This listener only logs a navigation event when the panel opens. closePanel(Runnable)
        // replaces it with a one-shot listener that clears itself.
        mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                SDMAnalytics.getInstance(CouponActivity.this).event(
                        "Navigation",
                        "Tap",
                        "More");
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });

        setupBottomNav();

        // The right action-bar button is kept as a BadgeView. It shows the clipped count, bounces
        // after a clip and is the target of the fly-to-badge animation.
        optimumCardBtn = actionBar.getRightBtn();

        personalizedBtn = (SDMTextView) findViewById(R.id.actionbar_center_left_btn);
        otherBtn = (SDMTextView) findViewById(R.id.actionbar_center_right_btn);
        // Starts with the personalized tab selected, because setState treats the selected state of
        // personalizedBtn as the marker of the current tab.
        personalizedBtn.setSelected(true);

        topPanel = (RelativeLayout) findViewById(R.id.coupon_top_layout);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeLayout.setOnRefreshListener(this);
        // Three colors, given as ARGB components, that the refresh spinner cycles through.
        mSwipeLayout.setColorSchemeColors(Color.argb(255, 237, 26, 29), Color.argb(255, 73, 207,
                235), Color.argb(255, 141, 199, 63));

        mListView = (ListView) findViewById(R.id.coupon_listview);
        mListView.setOnItemClickListener(this);

        // The first scroll-state change on each tab, while logged in, sends one Scroll event. It
        // lists every displayed coupon ID after the last one that was fully visible on initial
        // display. Example: a recorded index of 3 in a 6-item list sends the IDs at positions 4
        // and 5, joined as "id4,id5".
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only the first scroll per tab is reported; the matching flag is cleared inside,
                // so later scrolls send nothing.
                if ((mState == STATE_PERSONALIZED && firstTimeScrollPersonalized)
                        || (mState == STATE_OTHER && firstTimeScrollOthers)) {
                    if (SDMPreference.getInstance(CouponActivity.this).isLogin()) {
                        int indexToTransmit = 0;

                        if (mState == STATE_PERSONALIZED) {
                            indexToTransmit = lastVisiblePersonalizedCouponIndex + 1;
                            firstTimeScrollPersonalized = false;
                        }
                        if (mState == STATE_OTHER) {
                            indexToTransmit = lastVisibleOthersCouponIndex + 1;
                            firstTimeScrollOthers = false;
                        }

                        AdvancedAnalytics advAnalytics = SDMAnalytics
                                .getInstance(CouponActivity.this).getAdvancedAnalytics();

                        advAnalytics
                                .setCategory("Coupons")
                                .setAction("Scroll")
                                .setCustomDimension(
                                        SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                        SDMPreference.getInstance(CouponActivity.this)
                                                .getSecuredCardNumber());
                        String visibleItems = "";
                        for (int a = indexToTransmit; a < mDisplayedCouponList.size(); a++) {
                            // The last ID is added without a trailing comma, so the IDs come out
                            // as a comma-separated list.
                            if (a == mDisplayedCouponList.size() - 1) {
                                visibleItems += mDisplayedCouponList.get(a).CouponId;
                            } else {
                                visibleItems += mDisplayedCouponList.get(a).CouponId + ",";
                            }

                        }
                        advAnalytics.setCustomDimension(
                                SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(), visibleItems);
                        advAnalytics.send();

                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        rootView = (RelativeLayout) findViewById(R.id.coupon_root_view);
        couponTotalNum = (SDMTextView) findViewById(R.id.coupon_total);
        loadAllBtn = (SDMTextView) findViewById(R.id.coupon_load_all_btn);
        loadAllBtn.setOnClickListener(this);
        refreshCouponsBtn = (SDMTextView) findViewById(R.id.coupons_refresh_button);
        refreshCouponsBtn.setOnClickListener(this);

        // Puts the loading overlay above its siblings so it covers the list while visible.
        couponLoadingView.bringToFront();

        errorLayout = (LinearLayout) findViewById(R.id.coupon_error_layout);
        errorLayout.setVisibility(View.GONE);
        ImageView errorImage = (ImageView) findViewById(R.id.fullpage_error_img);
        errorImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_coupons));
        errorImage.setVisibility(View.VISIBLE);
        errorMsg = (SDMTextView) findViewById(R.id.fullpage_error_message);
        pharmacyLayout = (RelativeLayout) findViewById(R.id.icon_pharamcy);
        storesLayout = (RelativeLayout) findViewById(R.id.icon_stores);
        storesTextView = findViewById(R.id.icon_store);
        storesDividerLine = findViewById(R.id.icon_store_divider);
        mNewCoupon = (TextView) findViewById(R.id.badge_count);

        // A boolean resource chooses the navigation layout. When true, the pharmacy item is hidden
        // and the separate stores layout is shown; when false, the pharmacy item and the inline
        // store text with its divider are shown. onClick sends both store ids to
        // StoreFinderActivity.
        if (getResources().getBoolean(R.bool.isPharmaprix)) {
            pharmacyLayout.setVisibility(View.GONE);
            storesLayout.setVisibility(View.VISIBLE);
            storesTextView.setVisibility(View.GONE);
            storesDividerLine.setVisibility(View.GONE);
        } else {
            pharmacyLayout.setVisibility(View.VISIBLE);
            storesLayout.setVisibility(View.GONE);
            storesTextView.setVisibility(View.VISIBLE);
            storesDividerLine.setVisibility(View.VISIBLE);
        }

        // The load-all button's visibility comes from a database config entry.
        showLoadAllButton();

        // Clears any badge that setupBottomNav set just above. onResume sets the count again from
        // the database.
        actionBar.setRightBadge(null);
    }

    /**
     * Marks every adapter item from index 1 on as clipped, saves each through updateDatabase,
     * recomputes the savings and collects the IDs for requestAddMultipleCoupons. It then flags the
     * tab as fully loaded, so later displays show clipped info, and switches to the no-result
     * page.
     */
    private void loadAllCoupons() {
        mAdapter.setShowClippedCouponInfo(true);

        List<String> couponIds = new ArrayList<String>();

        // Starts at index 1, as setCouponSavings does, so the item at position 0 is neither
        // clipped nor saved.
        for (int a = 1; a < mAdapter.getCount(); a++) {

            Coupon coupon = mAdapter.getItem(a);

            // Clipped is set on the adapter's own objects, so the setCouponSavings call below no
            // longer counts them.
            coupon.Clipped = true;
            mAdapter.notifyDataSetChanged();

            setCouponSavings(mAdapter.getmCouponList());

            updateDatabase(coupon);

            couponIds.add(coupon.CouponId);
        }

        SDMAnalytics.getInstance(this).event(
                "Coupons",
                "Tap",
                "Load all");

        requestAddMultipleCoupons(couponIds);

        // Only the active tab is marked. The other tab still shows unclipped info until it is
        // loaded too.
        switch (mState) {
            case STATE_PERSONALIZED:
                isAllPersonalizedLoaded = true;
                break;
            case STATE_OTHER:
                isAllOtherCouponsLoaded = true;
        }

        // Code 0 replaces the list with the no-result message once everything on this tab is
        // loaded.
        showFullPageErrorMessage(0);
    }

    private void openPharmacyUrl() {
        SDMUtils.openPharmacyUrl(this);
    }

    /**
     * Flips coupon.Clipped and acts only when the flip yields true. When the row is laid out,
     * shown and inside the visible range, and the card screen was not opened mid-request, a copy
     * of the row is added to rootView. The copy shrinks, flies to the badge and fades, and the
     * database, badge, list and tooltip are updated when it ends. Otherwise the database, badge
     * and list are updated at once.
     */
    private void performAddCouponAnimation(final Coupon coupon, final int position) {

        // Callers pass an unclipped coupon so the flip yields true. The loading dialog's okay
        // handler sets Clipped to false first for this reason. A coupon that is already clipped
        // would flip to false, and nothing else would run.
        coupon.Clipped = !coupon.Clipped;

        if (coupon.Clipped) {

            int firstListItemPosition = mListView.getFirstVisiblePosition();
            int lastListItemPosition = mListView.getLastVisiblePosition();

            // getChildAt takes an index among the laid-out children, so the first visible position
            // is subtracted. Example: position 12 with first visible 10 gives child 2. An index
            // out of range yields null, which sends control to the else branch.
            final CouponRow dismissView = (CouponRow) mListView.getChildAt(position
                    - firstListItemPosition);

            if (dismissView != null && dismissView.isShown() && position >= firstListItemPosition
                    && position <= lastListItemPosition && !wentToDigitalCardWhileLoading) {

                int[] location = new int[2];
                dismissView.getLocationOnScreen(location);

                ViewGroup.LayoutParams lp = dismissView.getLayoutParams();

                // A WRAP_CONTENT height is replaced with the measured pixel height, so the copy
                // added to rootView gets a fixed size. The row's own LayoutParams object is
                // changed in place and then shared with the copy.
                if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = dismissView.getMeasuredHeight();
                }

                // The copy is filled from the adapter's item at this position and styled as HERO
                // when that item is Featured.
                final Coupon c = mAdapter.getItem(position);

                final CouponRow addCouponView = new CouponRow(getApplicationContext());
                if (c.Featured) {
                    addCouponView.setStyle(CouponRow.COUPON_STYLE.HERO);
                } else {
                    addCouponView.setStyle(CouponRow.COUPON_STYLE.REGULAR);
                }

                addCouponView.setCouponInfo(c);

                addCouponView.showCouponInfo();

                // A transparent background keeps only the coupon content visible while the copy
                // flies over the screen.
                addCouponView.setBackgroundColor(getResources().getColor(R.color.transparent));

                if (lp != null) {
                    addCouponView.setLayoutParams(lp);
                }

                // Adding the copy to rootView lets it be drawn above the list and move outside the
                // list's bounds.
                rootView.addView(addCouponView);

                int[] badgeLocation = new int[2];
                // The set shares one interpolator among its children. With fill enabled, the end
                // state holds until onAnimationEnd hides the copy.
                final AnimationSet rotateAnim = new AnimationSet(true);
                rotateAnim.setFillEnabled(true);
                rotateAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The copy is hidden, not removed, when the animation ends.
                        addCouponView.setVisibility(View.GONE);

                        // The database write, badge count and list refresh wait until the
                        // animation ends, so the badge changes as the copy arrives.
                        updateDatabase(coupon);

                        setClippedCouponNum(Long.toString(DatabaseUtils
                                .getNumberOfClippedCoupons(CouponActivity.this)));
                        optimumCardBtn.startCountBounceAnimation();

                        // refreshAfterLoading re-shows the list and releases the isLoadDisabled
                        // lock and the item-click listener set by requestAddCoupon.
                        if (mAdapter != null) {
                            refreshAfterLoading(position);

                            // Restore the view after the shrinking animation
                            dismissView.showCouponInfo();
                            dismissView.setAlpha(1f);
                            dismissView.setTranslationX(0);

                        }
                        // Offers the digital card tooltip after a visible clip animation.
                        setupTooltipSceneCard();
                    }
                });

                View badgeIcon = optimumCardBtn.findViewById(R.id.badge_icon);

                badgeIcon.getLocationOnScreen(badgeLocation);

                if (statusBarHeight < 0) {
                    statusBarHeight = getStatusBarHeight();
                }

                // The start point is the row's screen position minus the status bar height. The
                // end point is the badge icon's position plus 1/2.5 of its width horizontally and
                // 1/2.5 of the status bar height vertically. Example: status bar 50, badge at
                // (900, 60) with width 40 gives an end of (916, 80); a row at (0, 400) starts at
                // (0, 350).
                int finalX = location[0];
                int finalY = location[1] - statusBarHeight;

                int bottomX = badgeLocation[0] + (int) (badgeIcon.getWidth() / 2.5f);
                int bottomY = (badgeLocation[1] + (int) (statusBarHeight / 2.5f));

                // Scales the copy to 7% of its size over 500 ms. Fill-after keeps it small for the
                // rest of the set.
                Animation nextAnim = new ScaleAnimation(1f, 0.07f, 1f, 0.07f);
                nextAnim.setFillAfter(true);
                nextAnim.setDuration(500);
                rotateAnim.addAnimation(nextAnim);

                // Absolute-pixel move from the row to the badge, starting after 50 ms and lasting
                // 500 ms, so it ends at 550 ms.
                nextAnim = new TranslateAnimation(finalX, bottomX, finalY, bottomY);
                nextAnim.setStartOffset(50);
                nextAnim.setDuration(500);
                rotateAnim.addAnimation(nextAnim);

                // Adds a second upward move of statusBarHeight pixels between 600 and 850 ms; its
                // x values are 0, so the horizontal position does not change. The whole set lasts
                // 850 ms.
                nextAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.ABSOLUTE, 0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0f,
                        TranslateAnimation.ABSOLUTE, -statusBarHeight);
                nextAnim.setDuration(250);
                nextAnim.setStartOffset(600);
                rotateAnim.addAnimation(nextAnim);

                // Fades to half opacity over the same 600 to 850 ms window as the final lift.
                nextAnim = new AlphaAnimation(1f, 0.5f);
                nextAnim.setDuration(250);
                nextAnim.setStartOffset(600);
                rotateAnim.addAnimation(nextAnim);

                addCouponView.setVisibility(View.VISIBLE);

                addCouponView.startAnimation(rotateAnim);

            } else {

                // When the row is not visible, or the card screen was opened, the coupon is saved
                // and the list refreshed without animation.
                updateDatabase(coupon);

                if (!wentToDigitalCardWhileLoading)
                    setClippedCouponNum(Long.toString(DatabaseUtils
                            .getNumberOfClippedCoupons(CouponActivity.this)));

                setClippedCouponNum(Long.toString(DatabaseUtils
                        .getNumberOfClippedCoupons(CouponActivity.this)));
                // The badge still bounces even when the fly animation is skipped.
                optimumCardBtn.startCountBounceAnimation();

                refreshAfterLoading(position);
            }
        }

    }

    /**
     * Called from onResume when the application has lost its profile; it fetches the profile
     * again.
     */
    private void recoverFromCrash() {
        getProfile();
    }

    /**
     * Retries refresh only when the previous call has not yet received a response.
     */
    private void recoverRefresh() {
        if (isRefreshing) {
            refresh();
        }
    }

    /**
     * Requests all coupons with the auth token and local timestamp, then rewrites the local cache
     * from the response. Expired highlighted continuity coupons are dropped before saving. A
     * reward dialog appears once for each new first reward coupon. Both lists are then rebuilt
     * from the database whatever the outcome. Last, a pending screenMode opens
     * LoadingCouponDialog, after picking the tab and scroll position of the received coupon.
     */
    private void refresh() {
        // it's the place that we start to call the api
        isLoadDisabled = false;
        showLoading();
        isRefreshing = true;
        Calendar localTimeStamp = Calendar.getInstance();
        localTimeStamp.setTimeZone(TimeZone.getDefault());

        AllCouponRequest request = new AllCouponRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(localTimeStamp.getTime());

        LogUtility.d(TAG, "auth token ::: " + preference.getAuthToken());
        request.request(new APIResponseListener() {

            @Override
            public void onResponse(String response) {
                LogUtility.i(TAG, "response ::::: " + response);

                // Built when the response arrives, so it holds the receivedCoupon current at that
                // moment, at most one coupon, or none.
                final List<Coupon> receivedCouponList = new ArrayList<Coupon>();

                if (receivedCoupon != null) {
                    receivedCouponList.add(receivedCoupon);
                }

                // Cleared before parsing, so recoverRefresh will not retry once any response has
                // arrived, even one that fails to parse.
                isRefreshing = false;

                CouponResponse couponResponse = (CouponResponse) new JsonParser(
                        CouponResponse.class).parse(response);

                List<Coupon> continuityCouponList = null;
                List<Coupon> couponsForRewardingPurpose = null;

                if (response != null && couponResponse != null
                        && couponResponse.CouponList != null && couponResponse.CouponList.size() > 0) {
                    LogUtility.d(TAG, "response coupon list size ::::: "
                            + couponResponse.CouponList.size());

                    continuityCouponList = new ArrayList<Coupon>();
                    couponsForRewardingPurpose = new ArrayList<Coupon>();

                    for (Coupon coupon : couponResponse.CouponList) {
                        // Highlighted continuity coupons whose DisplayEndDate has passed are
                        // collected for removal from the list that is saved and shown.
                        if (coupon.ContinuityOfferHighlighted && coupon.DisplayEndDate.before(new Date())) {
                            continuityCouponList.add(coupon);
                        }

                        // A reward candidate must have ShowRewardCoupon set, have started, not
                        // have ended, and be neither redeemed nor clipped at response time.
                        if (coupon.ShowRewardCoupon && coupon.StartDate.before(new Date()) && coupon.EndDate.after(new Date()) && !coupon.Redeemed && !coupon.Clipped) {
                            couponsForRewardingPurpose.add(coupon);
                        }
                    }

                    // to remove continuity coupons from displayed coupons
                    if (continuityCouponList.size() > 0) {
                        // Removes the same objects that were collected from this list above, so
                        // each one is found.
                        for (Coupon coupon : continuityCouponList) {
                            couponResponse.CouponList.remove(coupon);
                        }
                    }

                    // Kept for HomeActivity, which receives it through EXTRA_TPRS_AVAIABLE when
                    // the home item is tapped.
                    isTPRsAvaiable = couponResponse.TPRsAvaiable;

                    // Applied to the response list before it is written to the database below.
                    SDMUtils.updateSeenStatus(CouponActivity.this, couponResponse.CouponList);

                    ((SDMApplication) getApplication()).deleteCouponDatabase();
                    // The cached coupons are deleted on the line above and refilled from this
                    // response, so the database holds only the latest server list. The badge count
                    // is then read back from it.
                    DatabaseUtils.saveCoupons(CouponActivity.this, couponResponse.CouponList);
                    setClippedCouponNum(Long.toString(DatabaseUtils
                            .getNumberOfClippedCoupons(CouponActivity.this)));

                    // Only the first reward candidate's ID is compared with the last one shown, so
                    // the dialog appears once for each distinct ID. Example: stored "A" and a
                    // first candidate "A" show nothing; a first candidate "B" stores "B" and shows
                    // the dialog.
                    if (couponsForRewardingPurpose.size() > 0
                            && !preference.getShownRewardCouponId().equals(couponsForRewardingPurpose.get(0).CouponId)) {

                        preference.setShownRewardCouponId(couponsForRewardingPurpose.get(0).CouponId);

                        continuityCouplptsOverlayDialog = new ContinuityCouponRewardDialog(
                                CouponActivity.this);
                        continuityCouplptsOverlayDialog.setCanceledOnTouchOutside(false);
                        continuityCouplptsOverlayDialog.setCouponAdapter(couponsForRewardingPurpose);
                        continuityCouplptsOverlayDialog
                                .setContinuityCouponDialogListener(new ContinuityCouponRewardDialog.ContinuityCouponRewardDialogListener() {
                                    @Override
                                    public void onDialogOkayClick(ContinuityCouponRewardDialog dialog) {
                                    }
                                });
                        continuityCouplptsOverlayDialog.show();
                    }

                } else if (couponResponse != null
                        && TextUtils.equals(couponResponse.ResponseState.ResponseCode,
                                "OK")
                        && (couponResponse.CouponList == null || couponResponse.CouponList.size() == 0)) {
                    ((SDMApplication) getApplication()).deleteCouponDatabase();
                }

                // Runs on every path, including parse failure, where the database is left
                // untouched. The screen therefore always reflects the cache. An OK response with
                // no coupons deletes the cache first, which leads to empty lists.
                getPersonalizedAndOtherCouponLists();

                progressDialog.dismiss();
                setLastUpdatedText();
                stopRefreshProgress();

                // screenMode is read when the response arrives, so a value set after refresh was
                // called, as in onNewIntent, still applies.
                if (screenMode > 0) {

                    // In the LOADED and ALREADY_LOADED modes the screen moves to the received
                    // coupon.
                    if (screenMode == SCREEN_MODE_COUPON_ALREADY_LOADED
                            || screenMode == SCREEN_MODE_COUPON_LOADED) {

                        // A received coupon that is not personalized switches the screen to the
                        // other tab before its index is searched.
                        if (receivedCouponList.size() > 0 && !receivedCouponList.get(0).Personalized)
                            setState(STATE_OTHER, false);

                        // Searches the adapter's current list by CouponId. The last match wins,
                        // and the previous index stays when there is no match.
                        int a = 0;
                        if (mAdapter != null)
                        for (Coupon coupon : mAdapter.getmCouponList()) {

                            if (receivedCouponList.size() > 0
                                    && coupon.CouponId.equals(receivedCouponList.get(0).CouponId)) {
                                l2c_couponIndexInTheList = a;
                            }
                            a++;
                        }
                        // Scrolls to the found index one second later.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.setSelection(l2c_couponIndexInTheList);
                            }
                        }, 1000);
                    }

                    loadingCouponDialog = new LoadingCouponDialog(CouponActivity.this);
                    loadingCouponDialog.setCanceledOnTouchOutside(false);
                    // Mode and coupon are set first. The next lines can replace the mode or attach
                    // the okay listener.
                    loadingCouponDialog.setDialogMode(screenMode, receivedCouponList);

                    // With no received coupon, the loaded modes turn into the unavailable mode
                    // with no coupon list.
                    if (receivedCouponList.size() == 0
                            && (screenMode == SCREEN_MODE_COUPON_ALREADY_LOADED || screenMode == SCREEN_MODE_COUPON_LOADED)) {
                        loadingCouponDialog.setDialogMode(SCREEN_MODE_COUPON_UNAVAILABLE, null);
                    } else if (screenMode == SCREEN_MODE_COUPON_LOADED) {
                        // Only the LOADED mode gets an okay action. It re-enables badge updates,
                        // sets the coupon back to unclipped so performAddCouponAnimation flips it
                        // to clipped, and animates the row at the found index.
                        loadingCouponDialog
                                .setLoadingCouponDialogListener(new LoadingCouponDialog.LoadingCouponDialogListener() {
                                    @Override
                                    public void onDialogOkayClick(LoadingCouponDialog dialog) {

                                        canUpdateBadgeNumber = true;
                                        receivedCouponList.get(0).Clipped = false;
                                        performAddCouponAnimation(receivedCouponList.get(0),
                                                l2c_couponIndexInTheList);
                                    }
                                });
                    }
                    loadingCouponDialog.show();

                    // Reset so later refreshes do not reopen the dialog. onResume also sets the
                    // intent extra to 0.
                    screenMode = 0;
                }

            }

        }, this);
    }

    /**
     * Re-shows the list that the coupon at position belongs to. Personalized or highlighted
     * continuity coupons go to the personalized list; all others go to the other list. When that
     * source list is empty, the list area is hidden and the no-result page shown. It always
     * releases the clip lock and reattaches the item-click listener.
     */
    private void refreshAfterLoading(int position) {

        // Read before the list is re-shown, so the tab is chosen from the coupon that was just
        // handled.
        Coupon lastLoadedCoupon = mAdapter.getItem(position);

        int listSize = 0;

        if (lastLoadedCoupon.Personalized || lastLoadedCoupon.ContinuityOfferHighlighted) {
            showCouponList(mPersonalizedList);
            listSize = mPersonalizedList.size();
        } else {
            showCouponList(mOtherCouponList);
            listSize = mOtherCouponList.size();
        }

        // listSize is the size of the unfiltered source list. A list that is emptied only by the
        // filter is handled inside showCouponList instead.
        if (listSize == 0) {

            mListView.setVisibility(View.INVISIBLE);
            topPanel.setVisibility(View.INVISIBLE);
            mSwipeLayout.setVisibility(View.INVISIBLE);
            showFullPageErrorMessage(0);
        }

        mAdapter.notifyDataSetChanged();
        // Releases the lock and the item-click listener that requestAddCoupon and
        // requestDeleteCoupon removed before sending.
        isLoadDisabled = false;
        mListView.setOnItemClickListener(CouponActivity.this);
    }

    /**
     * Request to add a single coupon
     */
    private void requestAddCoupon(final Coupon coupon, final int position, final View card,
            final CouponRow couponRow) {

        // Saved before sending, so ReloadCoupon can replay exactly this request after recovery.
        mCouponClipRequest = new CouponClipRequest(coupon, position, card, couponRow);

        isLoadDisabled = true;
        // Button text state 2 is used while an add is pending, and 0 restores it after a failed
        // add. requestDeleteCoupon uses 3 while pending and 1 after a failure.
        couponRow.setLoadBtnText(2,
                coupon.ContinuityOfferHighlighted);
        // Tells the adapter which row is waiting. It is set back to -1 on success.
        mAdapter.setPendingCouponIndex(position);
        card.setClickable(false);
        mListView.setOnItemClickListener(null);

        if (coupon.ContinuityOfferHighlighted) {
            SDMAnalytics.getInstance(this).event(
                    "Continuity Offer",
                    "Tap",
                    "Continuity Offer Loaded");
        } else if (coupon.ShowRewardCoupon) {
            SDMAnalytics.getInstance(this).event(
                    "Continuity Offer",
                    "Tap",
                    "Continuity Load to Card");
        }

        // make api request
        Calendar localTimeStamp = Calendar.getInstance();
        localTimeStamp.setTimeZone(TimeZone.getDefault());

        AddCouponsRequest request = new AddCouponsRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(localTimeStamp.getTime());
        // The ID list is set to a new empty list before addCouponId appends the single ID.
        request.setCouponIds(new ArrayList<String>());

        request.addCouponId(coupon.CouponId);
        request.request(new APIResponseListener() {

            @Override
            public void onResponse(String response) {
                LogUtility.d(TAG, "response - " + response);

                BaseResponse baseResponse = (BaseResponse) new JsonParser(BaseResponse.class)
                        .parse(response);

                // Cleared before the result is checked, so recovery never replays a request that
                // got any response.
                mCouponClipRequest = null;

                if (baseResponse != null) {
                    if (TextUtils.equals(baseResponse.ResponseState.ResponseCode,
                            "OK")) {

                        // Runs the animation before clearing the pending index. Both lead to a
                        // redrawn list.
                        performAddCouponAnimation(coupon, position);
                        mAdapter.setPendingCouponIndex(-1);

                        // Detailed analytics with the card key and coupon ID are sent only for
                        // logged-in users.
                        if (SDMPreference.getInstance(CouponActivity.this).isLogin()) {
                            AdvancedAnalytics advAnalytics = SDMAnalytics
                                    .getInstance(CouponActivity.this).getAdvancedAnalytics();

                            advAnalytics
                                    .setCategory("Coupons")
                                    .setAction("Tap")
                                    .setLabel("Load to Card")
                                    .setCustomDimension(
                                            SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                            SDMPreference.getInstance(CouponActivity.this)
                                                    .getSecuredCardNumber())
                                    .setCustomDimension(
                                            SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
                                            coupon.CouponId);
                            advAnalytics.send();
                        }

                    } else {
                        // A non-OK response restores the lock state and shows the server error for
                        // its message code.
                        isLoadDisabled = false;
                        SDMUtils.showServerError(CouponActivity.this, baseResponse.ResponseState.MsgCode);
                        card.setClickable(true);
                        mListView.setOnItemClickListener(CouponActivity.this);
                        couponRow.setLoadBtnText(0,
                                coupon.ContinuityOfferHighlighted);
                    }

                } else {
                    // An unparsable response shows the generic server error and restores the row
                    // the same way.
                    isLoadDisabled = false;
                    SDMUtils.showMessage(CouponActivity.this, getString(R.string.error_server));
                    card.setClickable(true);
                    mListView.setOnItemClickListener(CouponActivity.this);
                    couponRow.setLoadBtnText(0,
                            coupon.ContinuityOfferHighlighted);
                }
            }

        }, new APIResponseErrorListener() {

            @Override
            public void onError(boolean isHandled, String error, int code, String errorMessageUser) {
                // Handled errors are left to the framework. Unhandled ones only restore the row
                // and the lock, without a full-page error.
                if (!isHandled) {
                    card.setClickable(true);
                    mListView.setOnItemClickListener(CouponActivity.this);
                    isLoadDisabled = false;
                    couponRow.setLoadBtnText(0,
                            coupon.ContinuityOfferHighlighted);
                }
            }

            @Override
            public boolean onGlobalError(String error, int code, String errorMessageUser) {
                // Global errors go to BaseActivity's handling.
                return CouponActivity.super.onGlobalError(error, code, errorMessageUser);
            }
        });
    }

    private void requestAddMultipleCoupons(final List<String> couponIds) {
    }

    /**
     * Request to delete a single coupon
     */
    private void requestDeleteCoupon(final Coupon coupon, final int position, final View card,
            final CouponRow couponRow) {
        isLoadDisabled = true;
        couponRow.setLoadBtnText(3,
                coupon.ContinuityOfferHighlighted);
        mAdapter.setPendingCouponIndex(position);
        card.setClickable(false);
        mListView.setOnItemClickListener(null);

        // make api request
        ArrayList<String> couponIds = new ArrayList<String>();
        // The removal request always carries exactly one ID.
        couponIds.add(coupon.CouponId);

        Calendar localTimeStamp = Calendar.getInstance();
        localTimeStamp.setTimeZone(TimeZone.getDefault());

        DeleteCouponsRequest request = new DeleteCouponsRequest();
        request.setCouponIds(couponIds);
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(localTimeStamp.getTime());
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {

                // Dismissed as soon as a response arrives, before it is parsed.
                progressDialog.dismiss();

                BaseResponse baseResponse = (BaseResponse) new JsonParser(BaseResponse.class)
                        .parse(response);

                if (baseResponse != null) {
                    if (TextUtils.equals(baseResponse.ResponseState.ResponseCode,
                            "OK")) {
                        // The position is checked against the adapter's current count before the
                        // item is read again, so a shorter list no longer tries to read past its
                        // end.
                        if (position < (mAdapter.getCount())) {
                            mAdapter.setPendingCouponIndex(-1);
                            // This shadows the coupon parameter with the adapter's current item at
                            // the same position, so the database and reminder changes use that
                            // object.
                            Coupon coupon = (Coupon) mAdapter.getItem(position);
                            DatabaseUtils.deleteShoppingItem(CouponActivity.this, coupon);
                            DatabaseUtils.unloadCoupon(CouponActivity.this, coupon);

                            // Cancels the shopping-list reminder keyed by the coupon's EndDate,
                            // the same key setShoppingItemReminder uses.
                            new PushNotifier(CouponActivity.this)
                                    .removeShoppingListReminder(coupon.EndDate);

                            if (SDMPreference.getInstance(CouponActivity.this).isLogin()) {
                                AdvancedAnalytics advAnalytics = SDMAnalytics
                                        .getInstance(CouponActivity.this).getAdvancedAnalytics();

                                advAnalytics
                                        .setCategory(
                                                "Optimum Card View")
                                        .setAction("Tap")
                                        .setLabel(
                                                "Delete Item")
                                        .setCustomDimension(
                                                SDMAnalytics.CUSTOM_DIMENSION.CustomerKey
                                                        .getValue(),
                                                SDMPreference.getInstance(CouponActivity.this)
                                                        .getSecuredCardNumber())
                                        .setCustomDimension(
                                                SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
                                                coupon.CouponId);
                                advAnalytics.send();
                            }
                        }

                        // The badge and bounce update after any OK response, even when the
                        // position check above failed.
                        setClippedCouponNum(Long.toString(DatabaseUtils
                                .getNumberOfClippedCoupons(CouponActivity.this)));
                        optimumCardBtn.startCountBounceAnimation();

                        if (mAdapter != null) {
                            refreshAfterLoading(position);
                        }
                    } else {
                        isLoadDisabled = false;
                        card.setClickable(true);
                        mListView.setOnItemClickListener(CouponActivity.this);
                        SDMUtils.showServerError(CouponActivity.this, baseResponse.ResponseState.MsgCode);
                        couponRow.setLoadBtnText(1,
                                coupon.ContinuityOfferHighlighted);
                    }
                }
            }
        }, this);
    }

    /**
     * Hides the list, then requests all coupons. The response is handled by
     * mOtherCouponListListener, and errors by onError.
     */
    private void requestOtherCouponList() {
        showLoading();
        // make api request
        Calendar localTimeStamp = Calendar.getInstance();
        localTimeStamp.setTimeZone(TimeZone.getDefault());

        AllCouponRequest request = new AllCouponRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(localTimeStamp.getTime());

        LogUtility.d(TAG, "auth token ::: " + preference.getAuthToken());
        request.request(mOtherCouponListListener, this);
    }

    /**
     * Sends two requests in a chain. The exclusive (personalized) request runs first, and only a
     * parsed response starts the all-coupons request inside it. After the second response it
     * updates the action-bar buttons and forces setState for the current mState. If the first
     * response fails to parse, the second request is never sent and the server error page is
     * shown.
     */
    private void requestPersonalizedAndOtherCouponLists() {
        showLoading();

        actionBar.setTitle(getString(R.string.coupons));
        // The tabs stay hidden until setActionBarButtons decides, after both lists arrive, whether
        // to show them.
        actionBar.showCenterBtn(false);

        Calendar localTimeStamp = Calendar.getInstance();
        localTimeStamp.setTimeZone(TimeZone.getDefault());

        CouponExclusiveRequest request = new CouponExclusiveRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(localTimeStamp.getTime());

        LogUtility.d(TAG, "auth token ::: " + preference.getAuthToken());
        request.request(new APIResponseListener() {

            @Override
            public void onResponse(String response) {
                CouponResponse couponResponse = (CouponResponse) new JsonParser(
                        CouponResponse.class).parse(response);

                if (couponResponse != null) {

                    // Stored even when its list is empty, so setState can still show its saving
                    // totals.
                    mPersonalizedCouponResponse = couponResponse;

                    if (couponResponse.CouponList != null && couponResponse.CouponList.size() > 0) {
                        LogUtility.d(
                                TAG,
                                "response personalized coupon list size ::::: "
                                        + couponResponse.CouponList.size());

                        mPersonalizedList = new ArrayList<Coupon>();
                        mPersonalizedList.addAll(couponResponse.CouponList);
                    }

                    Calendar localTimeStamp = Calendar.getInstance();
                    localTimeStamp.setTimeZone(TimeZone.getDefault());

                    AllCouponRequest request = new AllCouponRequest();
                    request.setAuthToken(preference.getAuthToken());
                    request.setLocalTimeStamp(localTimeStamp.getTime());

                    request.request(new APIResponseListener() {

                        @Override
                        public void onResponse(String response) {
                            LogUtility.i(TAG, "response ::::: " + response);
                            CouponResponse couponResponse = (CouponResponse) new JsonParser(
                                    CouponResponse.class).parse(response);

                            if (couponResponse != null) {
                                mOtherCouponResponse = couponResponse;
                                if (couponResponse.CouponList != null
                                        && couponResponse.CouponList.size() > 0) {

                                    LogUtility.d(TAG,
                                            "response other coupon list size ::::: "
                                                    + couponResponse.CouponList.size());

                                    mOtherCouponList = new ArrayList<Coupon>();
                                    mOtherCouponList.addAll(couponResponse.CouponList);
                                }

                                // Decides filter visibility, tab buttons and possibly a forced
                                // switch to the other tab before setState draws.
                                setActionBarButtons();

                                setLastUpdatedText();
                                setState(mState, true);
                            } else {
                                showFullPageErrorMessage(1);
                            }

                            progressDialog.dismiss();

                            stopRefreshProgress();
                        }

                    }, CouponActivity.this);

                } else {
                    progressDialog.dismiss();
                    showFullPageErrorMessage(1);
                }
            }
        }, this);
    }

    /**
     * Hides the list and requests personalized coupons. mPersonalizedListListener handles the
     * response, and onError handles failures.
     */
    private void requestPersonalizedList() {
        showLoading();

        CouponExclusiveRequest request = new CouponExclusiveRequest();
        request.setAuthToken(preference.getAuthToken());

        LogUtility.d(TAG, "auth token ::: " + preference.getAuthToken());
        request.request(mPersonalizedListListener, this);
    }

    /**
     * Sets both codes back to -1 (none). The comparator is only replaced when setComparator next
     * runs.
     */
    private void resetCouponFilters() {
        filterBy = -1;
        sortBy = -1;
    }

    /**
     * Sets up the action bar from the list sizes. The filter button shows when either list has
     * coupons. Both tab buttons show only when both lists are non-empty; otherwise the plain title
     * shows. An empty personalized list forces mState to STATE_OTHER. Example: 0 personalized and
     * 5 other give the filter, the title and the other tab. 3 personalized and 0 other give the
     * filter and the title, with mState left unchanged.
     */
    private void setActionBarButtons() {
        int numPersonalizedCoupons = 0;
        int numOtherCoupons = 0;

        if (mPersonalizedList != null)
            numPersonalizedCoupons = mPersonalizedList.size();

        if (mOtherCouponList != null)
            numOtherCoupons = mOtherCouponList.size();

        if (numPersonalizedCoupons > 0 || numOtherCoupons > 0) {
            actionBar.hideLeftBtn(false);
        } else {
            actionBar.hideLeftBtn(true);
        }
        // if there is no both, just show other coupon
        if (numPersonalizedCoupons > 0 && numOtherCoupons > 0) {
            actionBar.setCenterLeftBtn(R.string.coupon_personalized);
            actionBar.setCenterRightBtn(R.string.coupon_other);
            actionBar.showCenterBtn();
        } else {
            actionBar.setTitle(getString(R.string.coupons));
            actionBar.showCenterBtn(false);
        }

        if (numPersonalizedCoupons == 0) {
            mState = STATE_OTHER;
        }
    }

    /**
     * Shows the count on the card badge. Updates are blocked while canUpdateBadgeNumber is false,
     * except for null or "0", which always go through so the badge can be cleared. Empty and "0"
     * remove the badge. Example: "4" sets 4 only when updates are allowed, and "0" always clears
     * it.
     */
    private void setClippedCouponNum(String couponNum) {
        if (actionBar != null && (canUpdateBadgeNumber || couponNum == null || couponNum.equals("0"))) {
            actionBar.setRightBadge(TextUtils.isEmpty(couponNum) || couponNum.equals("0") ? null
                    : couponNum);
        }
    }

    /**
     * Maps sortBy to a comparator and logs an analytics event for each explicit choice. 2000 and
     * every other value, including -1, use the default order. 2001 sorts by value, 2002 by end
     * date and 2003 by popularity.
     */
    private void setComparator() {
        if (sortBy < 0) {
            currentComparator = new DefaultCouponComparator();
        }

        if (sortBy == 2000) {
            currentComparator = new DefaultCouponComparator();

            SDMAnalytics.getInstance(this).event(
                    "Coupons Sorting Filtering",
                    "Tap",
                    "Sort Relevance");

        } else if (sortBy == 2001) {
            currentComparator = new ValueCouponComparator();

            SDMAnalytics.getInstance(this).event(
                    "Coupons Sorting Filtering",
                    "Tap",
                    "Sort Value");

        } else if (sortBy == 2002) {
            currentComparator = new EndDateCouponComparator();

            SDMAnalytics.getInstance(this).event(
                    "Coupons Sorting Filtering",
                    "Tap",
                    "Sort Expiration");

        } else if (sortBy == 2003) {
            currentComparator = new PopularityCouponComparator();

            SDMAnalytics.getInstance(this).event(
                    "Coupons Sorting Filtering",
                    "Tap",
                    "Sort Most Clipped");

        } else {
            currentComparator = new DefaultCouponComparator();
        }
    }

    /**
     * Sums the value of every coupon from index 1 on that is neither redeemed nor clipped, into
     * separate point and dollar totals, and passes them to the adapter. Example: [c0, c1 point
     * offer worth 100, c2 dollar offer worth 2.5, c3 clipped dollar offer worth 1] gives 100
     * points and 2.5 dollars.
     */
    private void setCouponSavings(List<Coupon> coupons) {
        // Make the totals zero at start
        float dollarsOff = 0f;
        float pointsOff = 0f;
        // Sum the values of the coupons that are neither clipped nor redeemed,
        // starting at index one
        for (int a = 1; a < coupons.size(); a++) {
            Coupon c = coupons.get(a);

            if (!c.Redeemed && !c.Clipped) {
                if (c.PointOffer) {
                    pointsOff += c.CouponValue;
                } else {
                    dollarsOff += c.CouponValue;
                }
            }
        }
        // Update the saving texts
        setSavingText(dollarsOff, pointsOff);
    }

    /**
     * A null input empties the displayed list. The same list object is kept so the adapter built
     * on it sees the new contents.
     */
    private void setDisplayedCouponList(List<Coupon> couponList) {
        if (mDisplayedCouponList == null)
            mDisplayedCouponList = new ArrayList<Coupon>();
        if (couponList == null)
            couponList = new ArrayList<Coupon>();
        mDisplayedCouponList.clear();
        mDisplayedCouponList.addAll(couponList);
    }

    private void setLastUpdatedText() {
        Date a = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, HH:mma");
    }

    /**
     * Does nothing until an adapter exists, so on a first display only the call made after the
     * adapter is created has an effect.
     */
    private void setSavingText(float dollarsOff, float pointsOff) {

        if (mAdapter != null) {
            mAdapter.setDollarValue(dollarsOff);
            mAdapter.setPointValue(pointsOff);
        }
    }

    /**
     * Pushes the server-provided dollar and point values and the possible and already-saved
     * amounts into the adapter. They replace the totals computed by setCouponSavings.
     */
    private void setSavingText(CouponResponse couponResponse) {
        if (mAdapter != null) {

            mAdapter.setDollarValue(couponResponse.DollarValue);
            mAdapter.setPointValue(couponResponse.PointValue);

            mAdapter.setPossibleSaving(couponResponse.PossibleSaving);
            mAdapter.setAlreadySaving(couponResponse.AlreadySaving);
        }
    }

    private void setShoppingItemReminder(Coupon coupon) {
        // Schedules a shopping-list reminder keyed by the coupon's EndDate. requestDeleteCoupon
        // cancels it with the same date.
        new PushNotifier(this).setShoppingListReminder(coupon.EndDate);
    }

    /**
     * Shows a tab. The selected state of personalizedBtn marks the current tab, so without
     * forceSwitch a request for the tab already shown does nothing. A logged-out user gets the
     * login message (code 3). A logged-in user with an empty or null list gets the no-result
     * message and a hidden filter button. mState is updated on every path, including the early
     * break.
     */
    private void setState(int state, boolean forceSwitch) {
        switch (state) {
            case STATE_PERSONALIZED:
                if (personalizedBtn.isSelected() && !forceSwitch)
                    break;
                personalizedBtn.setSelected(true);
                otherBtn.setSelected(false);
                if (preference.isLogin()) {
                    if (mPersonalizedList != null && mPersonalizedList.size() > 0) {
                        showCouponList(mPersonalizedList);
                        actionBar.hideLeftBtn(false);
                        // Scrolls back to the top when a tab is shown.
                        mListView.setSelection(0);

                        // Marks this tab's coupons as seen before the unseen-coupon badge is
                        // recounted.
                        DatabaseUtils.updateCouponsSeenStatus(this, mPersonalizedList);

                        showCouponBadge();
                    } else {
                        showFullPageErrorMessage(0);
                        actionBar.hideLeftBtn(true);
                    }
                    // Restores the server totals from the last response for this tab, when there
                    // is one.
                    if (mPersonalizedCouponResponse != null)
                        setSavingText(mPersonalizedCouponResponse);
                } else {
                    showFullPageErrorMessage(3);
                }
                break;
            case STATE_OTHER:
                if (!personalizedBtn.isSelected() && !forceSwitch)
                    break;
                personalizedBtn.setSelected(false);
                otherBtn.setSelected(true);
                if (preference.isLogin()) {
                    if (mOtherCouponList != null && mOtherCouponList.size() > 0) {
                        showCouponList(mOtherCouponList);
                        actionBar.hideLeftBtn(false);
                        mListView.setSelection(0);

                        DatabaseUtils.updateCouponsSeenStatus(this, mOtherCouponList);

                        showCouponBadge();
                    } else {
                        showFullPageErrorMessage(0);
                        actionBar.hideLeftBtn(true);
                    }

                    if (mOtherCouponResponse != null)
                        setSavingText(mOtherCouponResponse);
                } else {
                    showFullPageErrorMessage(3);
                }
                break;
        }

        mState = state;
    }

    /**
     * Highlights the coupon item in the bottom navigation, then sets the account and login or
     * logout labels and the card badge for the login state. After the first layout it fixes the
     * navigation panel's height. onCreate, through initView, and every onResume call it.
     */
    private void setupBottomNav() {
        ImageView couponImgView = (ImageView) findViewById(R.id.img_coupon);
        SDMTextView couponTxtView = (SDMTextView) findViewById(R.id.text_coupon);
        couponTxtView.setTextColor(getResources().getColor(R.color.text_blue));
        couponImgView.setImageResource(R.drawable.icon_coupon_blue);
        findViewById(R.id.icon_coupon_indicator).setVisibility(View.VISIBLE);
        if (preference.isLogin()) {
            ((TextView) findViewById(R.id.icon_logout)).setText(getString(R.string.log_out));
            ((TextView) findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_logout, 0, 0, 0);
            // The account label gets the stored first name only when the application still holds a
            // profile with a name.
            Profile profile = ((SDMApplication) getApplication()).getProfile();
            if (profile != null && profile.Name != null) {
                ((TextView) findViewById(R.id.icon_account)).setText(getString(
                        R.string.name_opt_account, profile.Name.FirstName));
            }
            String couponNum = Long.toString(DatabaseUtils
                    .getNumberOfClippedCoupons(CouponActivity.this));
            setClippedCouponNum(couponNum);
        } else {
            ((TextView) findViewById(R.id.icon_account)).setText(getString(R.string.opt_account));
            ((TextView) findViewById(R.id.icon_logout)).setText(getString(R.string.log_in));
            ((TextView) findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_login, 0, 0, 0);
            actionBar.setRightBadge(null);
        }

        final View content = findViewById(R.id.navigation_panel);
        // One-shot layout listener. It removes itself first and then pins the navigation panel's
        // measured height as a fixed pixel height in its LayoutParams.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int viewHeight = content.getHeight();
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                lp.height = viewHeight;
                content.setLayoutParams(lp);
                content.invalidate();
            }
        });
    }

    /**
     * Shows the digital card tooltip under the action bar's card button when the user is logged in
     * and has not completed it. A tap on the tooltip, its step completion or its dismissal all
     * mark it completed, so it appears at most until one of them happens. A tap also clicks the
     * card button, which opens DigitalCardActivity.
     */
    private void setupTooltipSceneCard() {

        if (!preference.isCompleteOpenDigitalCardTooltip() && preference.isLogin()) {

            tooltip = (Tooltip) findViewById(R.id.tooltip);
            tooltip.configureSceneOne(this, getString(R.string.tooltip_home_digital_card),
                    actionBar.getRightBtn(), Tooltip.TIP_POSITION.BOTTOM, new Tooltip.OnTooltipListener() {

                        @Override
                        public void onToolTipClick() {
                            tooltip.finishTooltip(false);
                            actionBar.getRightBtn().performClick();
                            preference.setCompleteOpenDigitalCardTooltip();
                        }

                        @Override
                        public void onStepXComplete() {
                            tooltip.finishTooltip(false);
                            preference.setCompleteOpenDigitalCardTooltip();
                        }

                        @Override
                        public void onDismiss() {
                            preference.setCompleteOpenDigitalCardTooltip();
                            tooltip.finishTooltip(true);
                        }

                        @Override
                        public void onOverlayClick() {
                        }
                    });
            tooltip.startSceneOne();
        }

    }

    private void showCouponBadge() {
        // Counts unseen coupons across the database, not just the current tab, and hides the badge
        // when the count is 0.
        long newCouponCount = DatabaseUtils.getUnseenCouponCount(this);

        if (mNewCoupon != null) {
            if (newCouponCount > 0) {
                mNewCoupon.setText(Long.toString(newCouponCount));
                mNewCoupon.setVisibility(View.VISIBLE);
            } else {
                mNewCoupon.setVisibility(View.GONE);
            }

        }
    }

    private void showCouponList(List<Coupon> couponList) {
        showCouponList(couponList, false);
    }

    /**
     * Displays a list. A null or empty input, or a filter result of null, shows the no-result
     * page. Otherwise the filtered copy is sorted, the "N coupons" label set and the list views
     * shown. The result is copied into mDisplayedCouponList and the adapter is reused, or created
     * when none exists or modifyAdapter is true. Last, it queues the one-time Initial Display
     * analytics event for the tab.
     */
    private void showCouponList(List<Coupon> couponList, boolean modifyAdapter) {

        if (couponList != null && couponList.size() > 0) {

            couponList = filterList(couponList);

            if (couponList == null) {

                showFullPageErrorMessage(0);

            } else {

                // Sorts the filtered copy, so the source list keeps its order.
                Collections.sort(couponList, currentComparator);

                // The singular resource is used only for exactly one coupon. Example: 1 gives "1"
                // plus R.string.coupon, and 3 gives "3" plus R.string.coupons2.
                String couponNum = couponList.size()
                        + " "
                        + (couponList.size() > 1 ? getString(R.string.coupons2)
                                : getString(R.string.coupon));

                couponTotalNum.setText(couponNum);
                mSwipeLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                topPanel.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                progressDialog.dismiss();

                setDisplayedCouponList(couponList);
                // Computed before the adapter may be created, so on the first display it has no
                // effect; the call after binding repeats it.
                setCouponSavings(mDisplayedCouponList);

                // An existing adapter is kept and told that its backing list changed.
                // modifyAdapter, passed for a code-7 result with heroModified, forces a new
                // adapter and a rebind.
                if (mAdapter != null && !modifyAdapter) {

                    mAdapter.notifyDataSetChanged();
                } else {

                    mAdapter = new CouponAdapter(getApplicationContext(), mDisplayedCouponList,
                            false);
                    mAdapter.setCallback(this);
                }

                switch (mState) {
                    case STATE_PERSONALIZED:
                        if (isAllPersonalizedLoaded)
                            mAdapter.setShowClippedCouponInfo(true);
                        else
                            mAdapter.setShowClippedCouponInfo(false);
                        break;

                    case STATE_OTHER:
                        if (isAllOtherCouponsLoaded)
                            mAdapter.setShowClippedCouponInfo(true);
                        else
                            mAdapter.setShowClippedCouponInfo(false);
                        break;
                }

                // The adapter is attached only when the list has none or a new one was just built.
                if (mListView.getAdapter() == null || modifyAdapter) {
                    mListView.setAdapter(mAdapter);
                }

                setCouponSavings(mDisplayedCouponList);

                // Posted to the list's message queue so that first and last visible positions are
                // read after the pending layout.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SDMPreference.getInstance(CouponActivity.this).isLogin()) {
                            // Runs once per tab. The flag is set only after a successful send, so
                            // a failed attempt is tried again on the next display.
                            if ((mState == STATE_PERSONALIZED && !analyticsPersonalizedFlag)
                                    || (mState == STATE_OTHER && !analyticsOthersFlag)) {
                                try {
                                    int first = mListView.getFirstVisiblePosition();
                                    int last = mListView.getLastVisiblePosition();

                                    LogUtility.d(TAG, "First Visible: " + first);
                                    LogUtility.d(TAG, "Last Visible: " + last);

                                    // A last item whose bottom is below the list's bottom edge is
                                    // only partly shown, so it is excluded. Example: list height
                                    // 1000 and last child bottom 1080 take last from 4 to 3.
                                    View lastItem = mListView.getChildAt(last);
                                    if (lastItem.getBottom() > mListView.getHeight()) {
                                        last = last - 1;
                                        LogUtility.d(TAG, "Last completely visible: false");
                                    } else {
                                        LogUtility.d(TAG, "Last completely visible: true");
                                    }

                                    int visibleItems = 0;
                                    String visibleItemsList = "";

                                    // Joins the IDs from position 0 to last without a trailing
                                    // comma. visibleItems ends equal to last, and the scroll event
                                    // later starts after that index. Example: last 3 gives four
                                    // IDs and an index of 3, so the scroll event starts at 4.
                                    for (int i = 0; i <= last; i++) {
                                        if (i == last) {
                                            visibleItemsList += mDisplayedCouponList.get(i).CouponId;
                                        } else {
                                            visibleItemsList += mDisplayedCouponList.get(i).CouponId
                                                    + ",";
                                        }
                                        visibleItems = i;
                                    }

                                    LogUtility.d(TAG, "Completely Visible Items List: "
                                            + visibleItemsList);

                                    AdvancedAnalytics advAnalytics = SDMAnalytics.getInstance(
                                            CouponActivity.this).getAdvancedAnalytics();

                                    advAnalytics
                                            .setCategory(
                                                    "Coupons")
                                            .setAction(
                                                    "Initial Display")
                                            .setCustomDimension(
                                                    SDMAnalytics.CUSTOM_DIMENSION.CustomerKey
                                                            .getValue(),
                                                    SDMPreference.getInstance(
                                                            CouponActivity.this)
                                                            .getSecuredCardNumber())
                                            .setCustomDimension(
                                                    SDMAnalytics.CUSTOM_DIMENSION.CouponIDs
                                                            .getValue(), visibleItemsList);
                                    advAnalytics.send();

                                    if (mState == STATE_PERSONALIZED) {
                                        analyticsPersonalizedFlag = true;
                                        lastVisiblePersonalizedCouponIndex = visibleItems;
                                    }
                                    if (mState == STATE_OTHER) {
                                        analyticsOthersFlag = true;
                                        lastVisibleOthersCouponIndex = visibleItems;
                                    }

                                } catch (Exception e) {
                                    // Any failure while reading children or building the ID list
                                    // is only logged. The flag stays unset, so the event is
                                    // retried on the next display.
                                    LogUtility.d(TAG, "Exception in showing Coupons.");
                                }
                            }
                        }
                    }
                });

            }
        } else {
            showFullPageErrorMessage(0);
        }
    }

    /**
     * Hides the list, top panel and swipe layout, shows the error layout and dismisses the
     * progress dialog. Code 0 shows no results, 1 a server error, 2 a network error and 3 the
     * login prompt. Any other code leaves the earlier message text in place.
     */
    private void showFullPageErrorMessage(int code) {

        mListView.setVisibility(View.GONE);
        topPanel.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        mSwipeLayout.setVisibility(View.GONE);
        progressDialog.dismiss();

        switch (code) {
            case 0:
                errorMsg.setText(getString(R.string.coupon_no_result));
                break;
            case 1:
                errorMsg.setText(getString(R.string.error_server));
                break;
            case 2:
                errorMsg.setText(getString(R.string.error_network));
                break;
            case 3:
                errorMsg.setText(getString(R.string.coupon_error_login));
                break;
        }
    }

    /**
     * The button appears only when the LOAD_ALL_BUTTON config entry exists and its value equals
     * "on", ignoring case. Otherwise it is INVISIBLE, so it keeps its layout space.
     */
    private void showLoadAllButton() {
        Config config = DatabaseUtils
                .getConfig(this, ConfigKey.LOAD_ALL_BUTTON.toString());

        if (config != null) {
            if (config.Value.equalsIgnoreCase("on")) {
                loadAllBtn.setVisibility(View.VISIBLE);
            } else {
                loadAllBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            loadAllBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the list area and the error layout. The loading overlay and progress dialog are not
     * touched here.
     */
    private void showLoading() {

        mListView.setVisibility(View.GONE);
        topPanel.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mSwipeLayout.setVisibility(View.GONE);
    }

    /**
     * Called when a request finishes. It stops the spinner and hides the overlay at once, and
     * removes every pending callback of mStopProgress, so the 15-second timeout does not fire
     * later.
     */
    private void stopRefreshProgress() {
        mSwipeLayout.setRefreshing(false);
        couponLoadingView.setVisibility(View.GONE);
        if (mStopProgress != null) {

            mStopProgress.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Saves the coupon's clip status to the database and adds it to the
     * shopping list.
     * 
     * @param c
     *            - the coupon to be updated.
     */
    private boolean updateDatabase(Coupon c) {
        boolean success = false;

        DatabaseUtils.addShoppingItem(this, c);
        setShoppingItemReminder(c);

        success = DatabaseUtils.loadCoupon(this, c);

        return success;
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit transition animation for every way of closing this activity.
        overridePendingTransition(0, 0);
    }

    /**
     * All three result codes rebuild both lists from the database. They keep coupons that are not
     * clipped, expired or redeemed, unlike the DisplayEndDate check in
     * getPersonalizedAndOtherCouponLists. The current tab's subset is shown when an adapter exists
     * and the subset is non-empty, and refreshOverride is then set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4) {

            if (resultCode == RESULT_OK) {

                // Missing extras fall back to -1, meaning no filter or no sort.
                filterBy = data.getIntExtra("EXTRA_FILTER_BY", -1);
                sortBy = data.getIntExtra("EXTRA_SORT_BY", -1);

                // Sets the comparator before the list is rebuilt, so showCouponList below sorts
                // with the new order.
                setComparator();

                List<Coupon> coupons = DatabaseUtils.getCoupons(this);
                List<Coupon> displayedCoupons = new ArrayList<Coupon>();

                // Populate personalized and other coupons lists
                mPersonalizedList.clear();
                // Both lists are cleared and refilled in place.
                mOtherCouponList.clear();
                for (Coupon coupon : coupons) {
                    if (!coupon.Clipped && !coupon.Expired && !coupon.Redeemed) {
                        if (coupon.Personalized) {
                            mPersonalizedList.add(coupon);
                        } else {
                            mOtherCouponList.add(coupon);
                        }
                        // The displayed subset follows mState. Clipped coupons are left out of
                        // both lists here.
                        if (mState == STATE_PERSONALIZED && coupon.Personalized) {
                            displayedCoupons.add(coupon);
                        } else if (mState == STATE_OTHER && !coupon.Personalized) {
                            displayedCoupons.add(coupon);
                        }
                    }
                }

                if (mAdapter != null) {
                    if (!displayedCoupons.isEmpty()) {
                        // When the subset is empty, the previous display stays on screen.
                        showCouponList(displayedCoupons);
                    }
                }

                refreshOverride = true;
            }
        } else if (requestCode == 7) {

            if (resultCode == RESULT_OK) {

                // Returning from the card screen ends the skip-animation state set by the card
                // button.
                wentToDigitalCardWhileLoading = false;

                List<Coupon> coupons = DatabaseUtils.getCoupons(this);
                List<Coupon> displayedCoupons = new ArrayList<Coupon>();

                // Populate personalized and other coupons lists
                mPersonalizedList.clear();
                mOtherCouponList.clear();
                for (Coupon coupon : coupons) {
                    if (!coupon.Clipped && !coupon.Expired && !coupon.Redeemed) {
                        if (coupon.Personalized) {
                            mPersonalizedList.add(coupon);
                        } else {
                            mOtherCouponList.add(coupon);
                        }
                        if (mState == STATE_PERSONALIZED && coupon.Personalized) {
                            displayedCoupons.add(coupon);
                        } else if (mState == STATE_OTHER && !coupon.Personalized) {
                            displayedCoupons.add(coupon);
                        }
                    }
                }

                if (mAdapter != null) {
                    if (!displayedCoupons.isEmpty()) {
                        // A heroModified extra in the result forces a new adapter, so the rows are
                        // rebuilt instead of only refreshed.
                        showCouponList(displayedCoupons,
                                (data != null && data.getBooleanExtra("heroModified", false)));
                    }
                }

                refreshOverride = true;
            }
        } else if (requestCode == 5) {

            // Handled only when the personalized list exists, since both lists are cleared in
            // place below.
            if (resultCode == RESULT_OK && mPersonalizedList != null) {

                List<Coupon> coupons = DatabaseUtils.getCoupons(this);
                List<Coupon> displayedCoupons = new ArrayList<Coupon>();

                // Populate personalized and other coupons lists
                mPersonalizedList.clear();
                mOtherCouponList.clear();
                for (Coupon coupon : coupons) {
                    if (!coupon.Clipped && !coupon.Expired && !coupon.Redeemed) {
                        if (coupon.Personalized) {
                            mPersonalizedList.add(coupon);
                        } else {
                            mOtherCouponList.add(coupon);
                        }
                        if (mState == STATE_PERSONALIZED && coupon.Personalized) {
                            displayedCoupons.add(coupon);
                        } else if (mState == STATE_OTHER && !coupon.Personalized) {
                            displayedCoupons.add(coupon);
                        }
                    }
                }

                if (mAdapter != null) {
                    if (!displayedCoupons.isEmpty()) {
                        showCouponList(displayedCoupons);
                    }
                }

                refreshOverride = true;
            }
        }
    }

    /**
     * Every click first clears the filter and sort codes. It then handles load all, a manual
     * refresh, the logout or login flow, and the navigation items. Some items wait for the sliding
     * panel to collapse before launching; others launch first and then collapse it.
     */
    @Override
    public void onClick(View v) {
        resetCouponFilters();

        switch (v.getId()) {

            case R.id.coupon_load_all_btn:
                loadAllCoupons();
                break;
            case R.id.coupons_refresh_button:
                // Shows the overlay and starts refresh. The posted runnable hides the overlay
                // after 15 seconds unless stopRefreshProgress cancels it first.
                couponLoadingView.setVisibility(View.VISIBLE);
                refresh();
                mStopProgress = new Handler();
                mStopProgress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponLoadingView.setVisibility(View.GONE);
                    }
                }, 15000);
                break;
            case R.id.icon_home:
                // The home screen opens only after the panel has collapsed, and receives the TPR
                // flag from the last refresh.
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CouponActivity.this, HomeActivity.class);
                        intent.putExtra("EXTRA_TPRS_AVAIABLE", isTPRsAvaiable);
                        SDMUtils.launchActivityWithTabEffect(CouponActivity.this, intent);
                    }
                });
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Home");
                break;
            case R.id.icon_coupon:

                closePanel();
                break;
            case R.id.icon_flyer:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CouponActivity.this, FlyerActivity.class);
                        // FlyerActivity is opened with flyer type 2.
                        intent.putExtra("EXTRA_FLAYER_TYPE", 2);
                        SDMUtils.launchActivityWithTabEffect(CouponActivity.this, intent);
                    }
                });
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "eFlyer");
                break;
            case R.id.icon_pharamcy:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        // The same boolean resource as in initView decides between the in-app
                        // pharmacy screen and the external pharmacy URL.
                        if (getResources().getBoolean(R.bool.isPharmaprix)) {
                            SDMUtils.launchActivityWithTabEffect(CouponActivity.this,
                                    PharmaActivity.class);
                        } else {
                            openPharmacyUrl();
                        }
                    }
                });
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Pharmacy");
                break;

            case R.id.icon_stores:
            case R.id.icon_store:
                // Launches immediately and then collapses the panel, without waiting for the
                // collapse.
                Utils.launchActivity(this, StoreFinderActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Store Finder");
                break;
            case R.id.icon_account:
                Utils.launchActivity(this, MyOptimumActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Optimum Account");
                break;
            case R.id.icon_scan_my_card:
                SDMUtils.launchActivityWithTabEffect(this, DigitalCardActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Digital Card");
                break;
            case R.id.icon_shopping_list:
                SDMUtils.launchActivityWithTabEffect(this, ShoppingListActivity.class);
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Shopping List");
                closePanel();
                break;

            case R.id.icon_settings:
                Utils.launchActivity(this, SettingsActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event(
                        "Navigation",
                        "Tap",
                        "Settings");
                break;
            // There are three cases. A logged-in user with remember-me gets a confirmation dialog
            // showing the formatted card number and the profile email. A logged-in user without it
            // gets a yes/no/cancel dialog, where yes and no set remember-me to true or false
            // before logging out. A logged-out user is sent to LoginActivity.
            case R.id.icon_logout:

                // A final local copy lets the anonymous dialog listeners below use it.
                final SDMPreference preference = SDMPreference.getInstance(CouponActivity.this);

                if (preference.isLogin() && preference.getRememberMe()) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.view_sdm_logout_dialog, null);
                    TextView optimumCardNumber = (TextView) dialogView
                            .findViewById(R.id.logout_optimum_number);
                    optimumCardNumber.setText(SDMUtils.getFormatedCardNumber(CouponActivity.this));

                    TextView emailAddress = (TextView) dialogView
                            .findViewById(R.id.logout_email);
                    Profile profile = ((SDMApplication) getApplication()).getProfile();
                    if (profile != null && !TextUtils.isEmpty(profile.Email)) {
                        emailAddress.setText(profile.Email);
                    } else {
                        // When the profile or its email is missing, the field is set to empty
                        // text.
                        emailAddress.setText("");
                    }

                    SDMDialog dlg = new SDMDialog(CouponActivity.this);
                    dlg.setTitle(R.string.logout_title);
                    dlg.setContent(dialogView);
                    // The positive button is labelled Cancel and the negative one OK, so
                    // onDialogNegativeClick performs the logout and the positive handler does
                    // nothing.
                    dlg.setPositiveButton(getString(R.string.cancel));
                    dlg.setNegativeButton(getString(R.string.ok));
                    dlg.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                        @Override
                        public void onDialogPositiveClick(SDMDialog dialog) {
                        }

                        @Override
                        public void onDialogNegativeClick(SDMDialog dialog) {
                            preference.logout();
                            ((SDMApplication) getApplication()).removeUserInfo();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    SDMUtils.launchActivityWithTabEffect(CouponActivity.this,
                                            HomeActivity.class);
                                }
                            };
                            closePanel(runnable);
                            SDMAnalytics.getInstance(CouponActivity.this).event(
                                    "Navigation",
                                    "Tap",
                                    "Log Out");
                        }
                    });

                    dlg.show();
                } else if (preference.isLogin()) {

                    SDMAnalytics.getInstance(this).event(
                            "Navigation",
                            "Tap",
                            "Log Out");

                    SDMDialog dialog = new SDMDialog(this);
                    dialog.setTitle(R.string.logout_remember_me_title);

                    if (getResources().getBoolean(R.bool.isPharmaprix)) {
                        dialog.setContentText(getString(R.string.logout_remember_me_pharma_subtitle));
                    } else {
                        dialog.setContentText(getString(R.string.logout_remember_me_subtitle));
                    }
                    dialog.setPositiveButton(getString(R.string.yes));
                    dialog.setNegativeButton(getString(R.string.no));
                    // The neutral Cancel button has no handler here, so it closes the dialog
                    // without logging out.
                    dialog.setNeutralButton(getString(R.string.cancel));

                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                        private void logout() {
                            preference.logout();
                            ((SDMApplication) getApplication()).removeUserInfo();
                            // Refreshes the coupons right after the session is cleared. The home
                            // screen then opens once the panel has collapsed.
                            refresh();
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    SDMUtils.launchActivityWithTabEffect(CouponActivity.this,
                                            HomeActivity.class);
                                }
                            };
                            closePanel(runnable);

                            SDMAnalytics.getInstance(CouponActivity.this).event(
                                    "Navigation",
                                    "Tap",
                                    "Log Out");
                        }

                        @Override
                        public void onDialogPositiveClick(SDMDialog dialog) {
                            preference.setRememberMe(true);
                            logout();
                        }

                        @Override
                        public void onDialogNegativeClick(SDMDialog dialog) {
                            preference.setRememberMe(false);
                            logout();
                        }
                    });

                    dialog.show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // Login mode 0, with result code LOGIN.
                    intent.putExtra("EXTRA_LOGIN_MODE", 0);
                    startActivityForResult(intent, LOGIN);
                    closePanel();
                }
                break;
        }
    }

    /**
     * Ignored while a request is pending. A clipped coupon is removed from the card; any other
     * coupon is added.
     */
    @Override
    public void onClipBtnClick(Coupon coupon, int position, View card, CouponRow couponRow) {
        if (!isLoadDisabled) {
            if (coupon.Clipped) {
                requestDeleteCoupon(coupon, position, card, couponRow);
            } else {
                requestAddCoupon(coupon, position, card, couponRow);
            }
        }
    }

    /**
     * Reads the start tab, screen mode and received coupon from the launch intent, and freezes
     * badge updates in the LOADED mode. Views are built before any request so the response
     * handlers can use them. A logged-in user triggers a network refresh; a logged-out user gets
     * the lists rebuilt from the database. Last, the coupon broadcast receiver is registered.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_coupon);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to the personalized tab. setActionBarButtons can still force the other tab
            // after the data arrives.
            mState = intent.getIntExtra("EXTRA_START_TAB", STATE_PERSONALIZED);
            screenMode = intent.getIntExtra("EXTRA_COUPON_SCREEN_MODE", 0);

            // Badge updates stay frozen until the loading dialog's okay action adds the coupon, so
            // the count only changes then.
            if (screenMode == SCREEN_MODE_COUPON_LOADED)
                canUpdateBadgeNumber = false;

            receivedCoupon = (Coupon) getIntent().getSerializableExtra("EXTRA_COUPON");
        }

        initView();

        if (preference.isLogin()) {
            onRefresh();
        } else {
            getPersonalizedAndOtherCouponLists();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_FILTER_COUPONS");
        registerReceiver(mCouponsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCouponsReceiver);
    }

    /**
     * Shared error handler for requests that pass this. Unhandled errors replace the list with the
     * server error page (code 1) and stop any refresh progress.
     */
    @Override
    public void onError(boolean isHandled, String error, int code, String errorMessageUser) {
        if (!isHandled) {
            showFullPageErrorMessage(1);
            stopRefreshProgress();
        }
    }

    /**
     * Opens the detail screen with the tapped coupon, using request code 5, whose result rebuilds
     * the lists. Logged-in users also send an analytics tap event with the coupon ID.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(CouponActivity.this, CouponDetailActivity.class);
        i.putExtra("EXTRA_COUPON", (Coupon) mAdapter.getItem(position));
        startActivityForResult(i, 5);

        if (SDMPreference.getInstance(CouponActivity.this).isLogin()) {
            AdvancedAnalytics advAnalytics = SDMAnalytics.getInstance(CouponActivity.this)
                    .getAdvancedAnalytics();

            advAnalytics
                    .setCategory("Coupons")
                    .setAction("Tap")
                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                            SDMPreference.getInstance(CouponActivity.this).getSecuredCardNumber())
                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
                            mAdapter.getItem(position).CouponId);

            advAnalytics.send();
        }
    }

    /**
     * Handles a relaunch of the existing instance. It releases the clip lock and starts a refresh
     * when logged in, then reads the new screen mode and coupon. The refresh response reads these
     * fields when it arrives, so values set after the call still apply.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isLoadDisabled = false;
        if (preference.isLogin()) {
            onRefresh();
        }

        screenMode = intent.getIntExtra("EXTRA_COUPON_SCREEN_MODE", 0);

        if (screenMode == SCREEN_MODE_COUPON_LOADED)
            canUpdateBadgeNumber = false;

        // Read from the new intent. getIntent() keeps returning the original intent, so onResume's
        // extra checks still see the old one.
        receivedCoupon = (Coupon) intent.getSerializableExtra("EXTRA_COUPON");

        if (preference.isLogin()) {
            String couponNum = Long.toString(DatabaseUtils
                    .getNumberOfClippedCoupons(CouponActivity.this));
            setClippedCouponNum(couponNum);
            SDMAnalytics.getInstance(this).screen("Coupons");
        } else {
            SDMAnalytics.getInstance(this).screen(
                    "Coupons (Not Logged-in)");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called by the swipe gesture and by the lifecycle methods. It shows the overlay and spinner
     * and starts refresh. After 15 seconds the spinner stops unless stopRefreshProgress has
     * already cancelled the timeout.
     */
    @Override
    public void onRefresh() {
        couponLoadingView.setVisibility(View.VISIBLE);
        mSwipeLayout.setRefreshing(true);
        refresh();
        mStopProgress = new Handler();
        mStopProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 15000);
    }

    /**
     * Suppresses the transition when opened with the tab effect and zeroes the screen-mode extra,
     * so later reads of this intent get 0. It then releases the clip locks and refreshes when
     * logged in. It redraws the bottom navigation and badge, fetches the profile again if it is
     * missing, and logs screen and push-open analytics.
     */
    @Override
    protected void onResume() {

        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("EXTRA_TAB_EFFECT", false))
                overridePendingTransition(0, 0);
            // Runs before super.onResume, while the intent still holds the extras read in
            // onCreate.
            getIntent().putExtra("EXTRA_COUPON_SCREEN_MODE", 0);
        }

        super.onResume();

        isLoadDisabled = false;
        // Returning to this screen ends any skip-animation state left from opening the card screen
        // mid-request.
        wentToDigitalCardWhileLoading = false;

        if (preference.isLogin()) {
            onRefresh();
            actionBar.hideLeftBtn(false);
        } else {
            refreshOverride = false;
            actionBar.hideLeftBtn(true);
        }

        setupBottomNav();

        if (preference.isLogin()) {
            String couponNum = Long.toString(DatabaseUtils
                    .getNumberOfClippedCoupons(CouponActivity.this));
            setClippedCouponNum(couponNum);

            SDMAnalytics.getInstance(this).screen("Coupons");

            // A missing profile means the application state was lost, so it is fetched again with
            // the stored token.
            if (((SDMApplication) getApplication()).getProfile() == null)
                recoverFromCrash();
        } else {

            SDMAnalytics.getInstance(this).screen(
                    "Coupons (Not Logged-in)");
        }

        Intent intent = getIntent();
        // Logs a push-open event each time the screen resumes while the intent carries
        // EXTRA_VIA_PUSH.
        if (intent != null && intent.getBooleanExtra("EXTRA_VIA_PUSH", false)) {
            SDMAnalytics.getInstance(this).event("Push Notification",
                    "Tap",
                    "Opened Push Notification");

        }

    }

    @Override
    public void recoverFromNetworkError() {
        // Replays a pending single-coupon add, then retries a refresh that never got a response.
        ReloadCoupon();
        recoverRefresh();
    }

    @Override
    public void recoverFromServerError() {
        // Recovers from a server error the same way as from a network error.
        ReloadCoupon();
        recoverRefresh();
    }

}
