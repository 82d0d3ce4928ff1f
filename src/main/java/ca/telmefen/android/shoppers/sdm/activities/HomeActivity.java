/*
 * Drives the home screen: it builds a header bar, a coupon pager, an in-store offer pager and a
 * sliding bottom navigation panel, then fills them from a chain of asynchronous API requests for
 * home data, points, profile, coupons, slides, config, closest store and flyer pages. Each
 * listener parses its JSON reply and updates the local database, the application object or the
 * views, then usually calls hideProgress. hideProgress closes the shared progress dialog only once
 * every completion flag is set, and then starts the load-to-card tooltip. Coupons move from the
 * server into the database and back out through getCouponData, which filters them and hands them
 * to setupCouponData to rebuild the pager. Login state is read again in onCreate, onResume and
 * after a login result. Deep links and load-to-card links are routed in onCreate, onNewIntent and
 * CheckL2CData.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMConstants;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.adapters.CouponAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.CouponPagerAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.InStoreOfferPagerAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.LoggedOutPagerAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.SDMAPIManager;
import ca.telmefen.android.shoppers.sdm.core.requests.AddCouponsPubliclyRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.AddCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetClosestStoreRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetConfigRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.HomeDataRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferByCategoryRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferByPageRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.SlideContentRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.StoreDetailRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.UpdateCardTypeRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetConfigResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.HomeDataResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByCategoryResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByPageResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.SlideContentResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.StoreInfoResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.CacheSetting;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Slide;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.model.Timing;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.DeepLinksHelper;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.utils.comparators.DefaultCouponComparator;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.ContinuityCouponRewardDialog;
import ca.telmefen.android.shoppers.sdm.views.CouponRow;
import ca.telmefen.android.shoppers.sdm.views.InfiniteViewPager;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.ShadowLayout;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.location.LocationListener;
import com.lanneto.joomo.location.LocationManager;
import com.lanneto.joomo.location.LocationUtils;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * This is the Home screen activity class. Displays the various components like
 * my coupons, in-store offers, action bar etc.
 */
public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        NetworkRecoverInterface, ServerErrorRecoverInterface, ActionBar.ActionBarClickListener, APIResponseErrorListener,
        LocationListener {
    // --------------------------------------------------------------------------------------------
    // INNER CLASSES
    // --------------------------------------------------------------------------------------------

    private class AddCouponListener implements APIResponseListener {
        /**
         * The coupon row whose load button started the request. On success the row is animated
         * into the card button; on failure its button text is restored.
         */
        View view;

        public AddCouponListener(final View view) {
            this.view = view;
        }

        /**
         * Parses the reply twice: first as BaseResponse to check the response code, then as
         * CouponResponse to pick up the server's copy of the coupon. On OK the coupon is stored as
         * a shopping item and a loaded coupon and marked seen, the pager is rebuilt from the
         * database, and the fly-to-card animation runs. On any other code the server error is
         * shown and the pager and tooltip are enabled again so the user can retry.
         */
        @Override
        public void onResponse(final String response) {
            LogUtility.d(TAG, "response - " + response);
            // Called before parsing, so the swipe spinner stops even when the reply cannot be
            // read. hideProgress still checks every completion flag before it closes the dialog.
            hideProgress();
            final BaseResponse responseObj = (BaseResponse) new JsonParser(BaseResponse.class).parse(response);
            if (responseObj != null) {
                if (TextUtils.equals(responseObj.ResponseState.ResponseCode, "OK")) {
                    CouponResponse coupons = (CouponResponse) new JsonParser(CouponResponse.class).parse(response);
                    // When the reply carries coupons, the first one replaces the coupon that
                    // clipCoupon stored from the tapped row, so the database gets the server's
                    // copy. With an empty list the tapped coupon is kept.
                    if (coupons != null && coupons.CouponList != null && coupons.CouponList.size() > 0) {
                        mLoadedCoupon = coupons.CouponList.get(0);
                    }
                    if (mLoadedCoupon != null) {
                        DatabaseUtils.addShoppingItem(HomeActivity.this, mLoadedCoupon);
                        DatabaseUtils.loadCoupon(HomeActivity.this, mLoadedCoupon);
                        DatabaseUtils.updateCouponSeenStatus(HomeActivity.this, mLoadedCoupon);

                        // Re-reads the database, so the coupon just loaded leaves the unclipped
                        // list. setupCouponData uses mLoadedPosition, which is still set at this
                        // point, to keep the pager on the same page. getCouponData also sends a
                        // new home data request.
                        getCouponData();

                        // The loaded-coupon analytics event is sent only for a logged-in user,
                        // because its customer dimension is the stored secured card number.
                        if (SDMPreference.getInstance(HomeActivity.this).isLogin()) {

                            AdvancedAnalytics trackingEvent = SDMAnalytics.getInstance(HomeActivity.this).getAdvancedAnalytics();

                            trackingEvent.setCategory("Home Screen")
                                    .setAction("Tap")
                                    .setLabel("Coupons Load to Card")
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(HomeActivity.this).getSecuredCardNumber())
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(), mLoadedCoupon.CouponId);

                            trackingEvent.send();
                        }

                        // A highlighted continuity offer that is not a reward coupon is marked
                        // clipped in the in-memory list, and the home data is requested again.
                        // mHomeDataListener adds clipped, highlighted coupons inside their display
                        // window to the in-store carousel, so the offer appears there.
                        if (mLoadedCoupon.ContinuityOfferHighlighted && !mLoadedCoupon.ShowRewardCoupon) {
                            for (Coupon localCoupon : mCouponsList) {
                                if (localCoupon.CouponId.equals(mLoadedCoupon.CouponId)) {
                                    localCoupon.Clipped = true;
                                }
                            }
                            requestHomeData();
                        }
                    }

                    // Both values are cleared only after getCouponData has used them. Later pager
                    // rebuilds then leave the current page alone, because setupCouponData ignores
                    // a position of -1.
                    mLoadedCoupon = null;
                    mLoadedPosition = -1;

                    // The fly-to-card animation runs only on an OK reply. It empties the row and
                    // replaces its children with a bitmap of itself, so the view must be a
                    // ViewGroup.
                    performAddCoupon(view);
                } else {
                    // On failure the pager that clipCoupon disabled is enabled again and the
                    // tooltip accepts taps again. The button text returns to state 0, with the
                    // continuity flag taken from the coupon that is still stored.
                    SDMUtils.showServerError(HomeActivity.this, responseObj.ResponseState.MsgCode);
                    couponPullPager.setEnabled(true);
                    enableTooltip();
                    ((CouponRow) view).setLoadBtnText(0, mLoadedCoupon != null && mLoadedCoupon.ContinuityOfferHighlighted);
                }
            }
        }
    }

    /**
     * Gesture listener attached to the sliding panel for logged-in users. Neither callback
     * consumes the event: onFling returns false, and onSingleTapUp defers to the base class.
     */
    private class PagerGuesture extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            try {
                Math.abs(e1.getY() - e2.getY());
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * A tag for log.
     */
    private final String TAG = "HomeActivity";

    /**
     * The display limit for coupons.
     */
    private final int COUPON_LIMIT = 8;

    /**
     * The login activity request code.
     */
    private final int LOGIN = 1001;

    /**
     * The animation duration for incremental points. (not in use)
     */
    private final int ANIMATION_DURATION = 500;

    /**
     * The app's login state.
     */
    private boolean isLogin = false;

    // --------------------------------------------------------------------------------------------

    /**
     * The preferences.
     */
    SDMPreference preference = SDMPreference.getInstance(this);

    /**
     * The base layout.
     */
    private FrameLayout mBaseLayout;

    /**
     * The member's name.
     */
    private TextView mName;

    /**
     * The member's points balance.
     */
    private TextView mPoints;

    /**
     * The member's points value.
     */

    private TextView mValues;

    /**
     * The Dollar Sign after the Points Value
     */
    private TextView dollarSign;

    /**
     * The New Coupon Count
     */
    private TextView mNewCoupon;

    /**
     * The account text view in the navigation panel.
     */
    private TextView mAccount;

    /**
     * The home coupon badge.
     */
    private TextView mCoupons;

    /**
     * The loaded coupon layout that calls the digital card activity.
     */
    private RelativeLayout mLoadedCouponLayout;

    /**
     * The store near you that calls the store finder activity.
     */
    private View storesTextView;

    /**
     * The bottom line of the store near you.
     */
    private View storesDividerLine;

    /**
     * The pharmacy layout that calls the pharmacy activity.
     */
    private RelativeLayout pharmacyLayout;
    /**
     * The store near you that calls the store finder activity.
     */
    private RelativeLayout storesLayout;

    /**
     * The handler.
     */
    private Handler mHandler;

    /**
     * The handler that stops the refresh progress.
     */
    private Handler mStopProgress;

    /**
     * The SDM Action Bar.
     */
    private ActionBar actionBar;

    /**
     * The layout shown when all coupons are clipped.
     */
    private ShadowLayout allCouponsClippedLayout;

    /**
     * The dialog showing rewarded continuity coupons.
     */
    private ContinuityCouponRewardDialog continuityCouponRewardDialog;

    /**
     * The coupons displayed in the coupon pager.
     */
    private List<Coupon> couponList;

    /**
     * Whether the activity was opened through a deep link.
     */
    private boolean mIsDeepLink;

    /**
     * The latitude passed to the login screen.
     */
    private double mLatitude;

    /**
     * The longitude passed to the login screen.
     */
    private double mLongtiude;

    // --------------------------------------------------------------------------------------------

    /**
     * The coupon view pager.
     */
    private InfiniteViewPager couponPullPager;

    /**
     * The in-store offer view pager.
     */
    private ViewPager inStorePullPager;


    /**
     * The swipe refresh layout.
     */
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * The sliding panel used for the bottom navigator
     */
    private SlidingUpPanelLayout mSlidingUpPanel;

    /**
     * The height of the bottom navigator's menu, more on the upper part.
     */
    private int panelHeight;

    /**
     * The coupon pager adapter.
     */
    private PagerAdapter mCouponPagerAdapter;

    /**
     * The in-store offer pager adapter.
     */
    private InStoreOfferPagerAdapter inStoreAdapter;

    /**
     * The rating prompt. Keeping a reference lets showRatingDialog skip building a second prompt
     * while one is already showing.
     */
    private Dialog rateAppDialog;

    /**
     * The dialog for activated card, welcome dialog etc.
     */
    private SDMDialog dialog;
    /**
     * The store iinformation of the closest store. Used for TPR to lead to the correct flyer.
     */
    Store store;

    /**
     * The onboarding tooltip view. It is looked up in setupTooltipSceneOne or
     * setupTooltipSceneCard and stays null until one of them runs, which is why the other helpers
     * check it for null.
     */
    private Tooltip tooltip;

    /**
     * Indicate whether the points and home data requests have finished.
     */
    private boolean isGetPointsRequestComplete = false;
    /**
     * Set only by mHomeDataListener and never cleared, so after the first home data reply it no
     * longer holds back hideProgress.
     */
    private boolean isGetHomeDataRequestComplete = false;

    /**
     * Indicate when each data request has finished loading, so the progress can be hidden and the tooltip displayed.
     */
    private boolean isGetCouponComplete = true, isGetProfileComplete = true, isGetPointsComplete = true,
            isGetSlidesComplete = true;

    // --------------------------------------------------------------------------------------------

    /**
     * The gesture detector.
     */
    private GestureDetector gestureDetector;

    /**
     * The gesture listener.
     */
    private View.OnTouchListener gestureListener;

    /**
     * The new release slide for logged out.
     */
    private Slide slideLoggedOut;

    /**
     * The new release slide for logged in.
     */
    private Slide slideLoggedIn;

    /**
     * Indicating whether the progress dialog is shown for the first time.
     */
    boolean firstRefresh = true;

    /**
     * Indicating whether should do the animation.
     */
    private boolean firstTimeIncrementalAnimation = true;

    /**
     * Indicating whether first time load slide coupons animation should be applied
     */
    private boolean firstTimeSlideCouponAnimation = true;
    /**
     * Indicating whether the initial display analytics has not been sent yet
     */
    private boolean firstTimeMO01Sent = true;

    /**
     * The tagged coupon list (for analytics)
     */
    private Set<String> couponsTagged = new HashSet<String>();

    /**
     * Indicating whether TPR is available
     */
    private boolean isTPRAvailable = false;

    /**
     * The loaded coupon.
     */
    private Coupon mLoadedCoupon = null;

    /**
     * The current coupon item.
     */
    private int mLoadedPosition = -1;

    /**
     * The tool tip shown or not
     */
    private boolean isToolTipShown = true;

    /**
     * Saved saved card number , User Card.
     */
    private String savedCardNumber = "";

    /**
     * Received Secure Card Number
     */
    private String receivedSecureCardNumber = "";

    /**
     * Received Coupon Identification Number
     */
    private String receivedCouponId = "";

    /**
     * Masked Card Number
     */
    private String maskedCardNumber = "";


    /**
     * True if the card number saved on the device is the same as the card number received through the deeplink.
     */
    private boolean savedCardNumberIsTheSameAsLinksCardNumber = false;

    /**
     * Adapter over the first coupon returned by a public add-coupon reply, built in
     * mAddCouponPubliclyListener.
     */
    private CouponAdapter mAdapter = null;

    /**
     * Flag that indicates that customer is using a Encrypted Card Number, so prevent to make a decrypt from a encripted number already receives
     */

    private final boolean L2C_IsUsingEncryptedCardNum = true;

    /**
     * Indicate that the L2C flow is running and was handling for onResume()
     */

    private boolean L2C_FlowIsRunning = false;

    // coupon list
    private List<Coupon> mCouponsList = new ArrayList<Coupon>();

    /**
     * Disables the swipe refresh while a pager is being dragged.
     */
    private View.OnTouchListener toucher = new View.OnTouchListener() {
        // Turns pull-to-refresh off while a pager is being dragged, so the swipe layout does not
        // take over a horizontal swipe. It turns refresh back on when the finger lifts or the
        // gesture is cancelled. Returning false lets the pager still handle every event.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mSwipeLayout.setEnabled(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mSwipeLayout.setEnabled(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Zero-length translate that places the copied image at the row's screen x. Both x values are
     * origLoc[0] and both y values are 0, so a row at x = 40 moves the image 40 px right, and
     * setFillAfter holds it there. The vertical position is left unchanged.
     */
    private Animation createViewPositionAnim(final int[] origLoc) {
        Animation translate = new TranslateAnimation(origLoc[0], origLoc[0], 0, 0);
        translate.setDuration(0);
        translate.setFillAfter(true);
        return translate;
    }

    /**
     * Handles a load-to-card link in the intent's data URI. Any URI with a non-null encoded query
     * counts as a link. When logged in, the coupon is added through the public request using the
     * link's couponId and secureCardNumber parameters, and L2C_FlowIsRunning is set so onResume
     * skips its normal refresh. When logged out, both values are passed to
     * LoadingCouponByEmailActivity and this activity finishes. getQueryParameter returns null for
     * a parameter that is missing.
     */
    private void CheckL2CData(final Intent mIntent) {
        Uri mData = mIntent.getData();
        if (mData != null) {
            String query = mData.getEncodedQuery();
            String action_path = mData.getQueryParameter("action");
            String couponId = mData.getQueryParameter("couponId");
            String couponCardNumber = mData.getQueryParameter("secureCardNumber");

            if (query != null) {

                if (isLogin) {
                    requestAddCoupon(couponId, couponCardNumber);
                    L2C_FlowIsRunning = true;
                } else {
                    Intent intent = new Intent(this, LoadingCouponByEmailActivity.class);
                    intent.putExtra("EXTRA_L2C_COUPON_ID", couponId);
                    intent.putExtra("EXTRA_L2C_CARD_NUM", couponCardNumber);
                    Utils.launchActivity(HomeActivity.this, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Shows a one-off dialog chosen by the EXTRA_HOME_DIALOG int extra; the default -1 and 0 show
     * nothing. Type 1 shows the card-activated dialog, using the stored masked card number when it
     * has more than one character and the intent's number otherwise. Type 2 shows the welcome
     * dialog with the intent's number. Any other value is ignored, and both dialogs return early
     * for a null or empty number.
     */
    private void checkHomeDialog(final Intent mIntent) {
        int dialogType = mIntent.getIntExtra("EXTRA_HOME_DIALOG", -1);
        if (dialogType > 0) {
            String number = mIntent.getStringExtra("EXTRA_CARD_NUMBER");
            switch (dialogType) {
                case 1:
                    if (maskedCardNumber.length() > 1) {
                        showActivateDialog(maskedCardNumber);
                    } else {
                        showActivateDialog(number);
                    }
                    break;

                case 2:
                    showWelcomeDialog(number);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the cached pharmacy JSON for both languages when the config's UpdatedOn is later
     * than the time stored for the current locale's language. The downloads run on a plain
     * background thread because readJsonFromUrl blocks. Only the current language's timestamp is
     * compared, so the other language is refreshed whenever the current one is. An exception stops
     * the thread after its stack trace is printed. Anything already written by then stays stored.
     */
    private void checkPharmaJson(final Date updatedDate) {
        long previousTime = preference.getPharmaJsonUpdatedTime(Locale.getDefault().getLanguage());
        if (updatedDate.getTime() > previousTime) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL template takes one %s argument, filled here with a fixed string.
                        // Whether the resulting URL contains "-fr" decides which language the
                        // second download fetches.
                        String baseUrl = String.format(getString(R.string.pharma_json_url), "sdm-api-prod");
                        String jsonUrl = baseUrl;
                        String pharmaJson = SDMUtils.readJsonFromUrl(jsonUrl);
                        LogUtility.w(TAG, "---- Pharma json ---- \n" + pharmaJson);
                        preference.setPharmaJson(pharmaJson, Locale.getDefault().getLanguage());
                        preference.setPharmaJsonUpdatedTime(updatedDate.getTime(), Locale.getDefault().getLanguage());

                        // sync pharma json in another language
                        String newJsonUrl;
                        String lang;
                        // Worked example: a URL ending in "pharma-fr.json" becomes "pharma.json"
                        // and is stored as EN. A URL ending in "pharma.json" becomes
                        // "pharma-fr.json" and is stored as FR.
                        if (jsonUrl.contains("-fr")) {
                            newJsonUrl = jsonUrl.replace("-fr", "");
                            lang = "EN";
                        } else {
                            newJsonUrl = jsonUrl.replace(".json", "-fr.json");
                            lang = "FR";
                        }
                        String pharmaJson2 = SDMUtils.readJsonFromUrl(newJsonUrl);
                        preference.setPharmaJson(pharmaJson2, lang);
                        preference.setPharmaJsonUpdatedTime(updatedDate.getTime(), lang);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true at the first carousel item whose PersonalizedTPRsLink is set, and first tells
     * the coupon pager to refresh. An empty carousel list returns false and leaves the pager
     * untouched.
     */
    private boolean checkTPR(final HomeDataResponse response) {
        boolean returnValue = false;
        for (int i = 0; i < response.CarouselList.size(); i++) {
            if (response.CarouselList.get(i).PersonalizedTPRsLink == true) {
                if (mCouponPagerAdapter != null) {
                    // update coupon pager adapter(for TPR)
                    mCouponPagerAdapter.notifyDataSetChanged();
                }

                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Shows a non-cancelable upgrade dialog when Utils.versionCompare(current, minimum) returns 1.
     * Its positive button opens the store listing and finishes the activity. In every other case
     * the load-to-card link in the launching intent is processed, so a link is never handled while
     * the upgrade dialog is up. optVersion is only logged here.
     */
    private void checkVersion(final String minVersion, final String optVersion) {
        String currentVersion = Utils.getVersionName(this);
        LogUtility.i(TAG, "current version : " + currentVersion + ", mininumVersion : " + minVersion +
                ", optionalVersion : " + optVersion);

        if (Utils.versionCompare(currentVersion, minVersion) == 1) {
            SDMDialog dialog = new SDMDialog(this);
            Config releasedMessage = DatabaseUtils.getConfig(HomeActivity.this, ConfigKey.UPGRADE_MESSAGE.toString());
            // Uses the UPGRADE_MESSAGE config value as the title when that row exists, otherwise
            // the built-in force-update string.
            dialog.setTitle((releasedMessage != null) ? releasedMessage.Value : getString(R.string.force_update_title));
            dialog.setPositiveButton(getString(R.string.download));
            dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                @Override
                public void onDialogNegativeClick(final SDMDialog dialog) {

                }

                @Override
                public void onDialogPositiveClick(final SDMDialog dialog) {
                    SDMUtils.redirectToMarket(getApplicationContext());
                    finish();
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        } else {
            CheckL2CData(getIntent());
        }

    }

    /**
     * Performs the clipping of the coupon.
     *
     * @param view
     *            The view reference for the background change.
     */
    private void clipCoupon(final View view) {
        // Does nothing unless the tapped view carries its Coupon as a tag. The pager is disabled
        // until AddCouponListener or onError enables it again, and the view stays unclickable
        // until the animation resets it. This keeps a second tap from sending a duplicate add
        // request.
        if (view != null && view.getTag() != null) {
            couponPullPager.setEnabled(false);
            view.setClickable(false);
            Coupon coupon = (Coupon) view.getTag();
            showProgress();
            // Stored for AddCouponListener, which may replace it with the server's copy. The
            // position lets the rebuilt pager stay on this page. indexOf returns -1 when the
            // coupon is not in couponList, and setupCouponData treats -1 as no position.
            mLoadedCoupon = coupon;
            mLoadedPosition = couponList.indexOf(mLoadedCoupon);

            // A highlighted continuity offer is logged as a continuity load. A reward coupon is
            // logged as a reward load only when it is not also highlighted.
            if (coupon.ContinuityOfferHighlighted == true) {
                SDMAnalytics.getInstance(this).event("Continuity Offer", "Tap", "Continuity Offer Loaded");
            } else if (coupon.ShowRewardCoupon == true) {
                SDMAnalytics.getInstance(this).event("Continuity Offer", "Tap", "Continuity Load to Card");
            }


            // The device's local time goes with the request as its timestamp. Every timestamped
            // request in this class builds it the same way.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());

            AddCouponsRequest request = new AddCouponsRequest();
            String authToken = preference.getAuthToken();
            request.setAuthToken(preference.getAuthToken());
            request.setLocalTimeStamp(calendar.getTime());
            // The id list starts empty, so the request carries exactly this one coupon id.
            request.setCouponIds(new ArrayList<String>());
            request.addCouponId(coupon.CouponId);
            request.request(new AddCouponListener(view), this);
        }
    }

    /**
     * Collapses the bottom navigation panel only if it is expanded. A null or already collapsed
     * panel is left as it is.
     */
    private void closePanel() {
        if (mSlidingUpPanel != null) {
            if (mSlidingUpPanel.isPanelExpanded()) {
                mSlidingUpPanel.collapsePanel();
            }
        }
    }

    /**
     * Runs onSuccess only after the panel has fully collapsed, so a new screen does not open
     * mid-animation. If the panel is expanded, a one-shot slide listener runs the action on
     * collapse and then clears itself; if it is collapsed, the action runs at once. The panel
     * holds a single slide listener, so this one replaces the analytics listener from setupViews
     * until setupViews runs again. If the panel is null the action does not run.
     */
    private void closePanel(final Runnable onSuccess) {
        if (mSlidingUpPanel != null) {
            if (mSlidingUpPanel.isPanelExpanded()) {
                mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelAnchored(final View panel) {

                    }

                    @Override
                    public void onPanelCollapsed(final View panel) {
                        onSuccess.run();
                        mSlidingUpPanel.setPanelSlideListener(null);
                    }

                    @Override
                    public void onPanelExpanded(final View panel) {

                    }

                    @Override
                    public void onPanelHidden(final View panel) {

                    }

                    @Override
                    public void onPanelSlide(final View panel, final float slideOffset) {

                    }
                });

                mSlidingUpPanel.collapsePanel();
            } else {
                onSuccess.run();
            }
        }
    }

    /**
     * Moves the tooltip to its load-to-card completion text and records that step as done, so
     * setupTooltipSceneOne does not start it again.
     */
    private void completeTooltipStepOne() {
        if (tooltip != null) {
            tooltip.CompleteSceneX(getString(R.string.tooltip_home_load_to_card_complete));
            preference.setCompleteLoadToCardTooltip();
        }
    }

    /**
     * creates the view to move to the card
     *
     * @param view
     *            The view to copy.
     * @return Bitmap
     */
    private Bitmap createCacheView(final View view) {
        // The drawing cache is copied to a separate ARGB_4444 bitmap before destroyDrawingCache
        // releases the cached one. The immutable copy takes two bytes per pixel instead of four.
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = view.getDrawingCache(true).copy(Bitmap.Config.ARGB_4444, false);
        view.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Lets the tooltip respond to taps again after a failed load; it is a no-op before any tooltip
     * exists.
     */
    private void enableTooltip() {
        if (tooltip != null) {
            tooltip.setTooltipClickEnabled(true);
        }
    }

    /**
     * Resolves the closest store in two steps: the closest-store request returns a store id, then
     * a detail request with the same coordinates fetches the full record. The details go to the
     * application object and to store, and they trigger the first flyer page request if no flyers
     * have loaded yet. Every reply that reaches a listener ends with setClosestStoreReady(true);
     * onActionBarButtonClick reads that flag to choose between the store info screen and the store
     * finder.
     */
    private void getClosestStore(final double latitude, final double longitude) {
        GetClosestStoreRequest closestStoreRequest = new GetClosestStoreRequest();

        closestStoreRequest.setLatitude(latitude);
        closestStoreRequest.setLongitude(longitude);
        final SDMApplication application = (SDMApplication) getApplication();
        closestStoreRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                // The same parser instance, built with its flag array, is reused for the detail
                // reply below.
                final JsonParser storeResponseParser = new JsonParser(StoreInfoResponse.class,new boolean[]{true});
                StoreInfoResponse storeInfoResponse = (StoreInfoResponse) storeResponseParser.parse(response);

                if (storeInfoResponse != null &&
                        TextUtils.equals(storeInfoResponse.ResponseState.ResponseCode, "OK")) {
                    StoreDetailRequest storeDetailRequest = new StoreDetailRequest();
                    storeDetailRequest.setLatitude(latitude);
                    storeDetailRequest.setLongitude(longitude);
                    storeDetailRequest.setStoreId(storeInfoResponse.StoreDetails.StoreId);
                    storeDetailRequest.request(new APIResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            StoreInfoResponse detailsResponse = (StoreInfoResponse) storeResponseParser.parse(response);
                            if (detailsResponse != null && detailsResponse.StoreDetails != null) {
                                application.setClosestStore(detailsResponse.StoreDetails);
                                store = detailsResponse.StoreDetails;
                                if (!isFlyersLoaded)
                                    requestOfferByPage(0, null, null, null);
                            } else {
                                application.setClosestStore(null);
                            }

                            ((SDMApplication) getApplication()).setClosestStoreReady(true);
                        }
                    }, HomeActivity.this);
                } else {
                    application.setClosestStore(null);
                    ((SDMApplication) getApplication()).setClosestStoreReady(true);
                }
            }
        }, this);
    }

    /**
     * Performs a config request.
     */
    private void getConfigRequest() {
        // Fetches the remote config, saves the core values and the response code list to the
        // database, and then reads back the minimum version, optional version and push time. The
        // values must be saved before they are read. checkVersion runs first of the follow-ups
        // because it either shows the upgrade dialog or processes the load-to-card link. Only
        // onCreate calls this, and only when the launching intent has a data URI.
        GetConfigRequest request = new GetConfigRequest();
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(final String response) {
                LogUtility.d(TAG, "GetConfigRequest response :: " + response);
                GetConfigResponse configResponse = (GetConfigResponse) new JsonParser(GetConfigResponse.class)
                        .parse(response);
                if (configResponse != null) {
                    DatabaseUtils.saveConfigToDB(HomeActivity.this, configResponse.CoreConfig);

                    DatabaseUtils databaseUtils = new DatabaseUtils(HomeActivity.this);
                    databaseUtils.storeResponseCodeList(configResponse.ResponseCodeList);

                    Config configMininum = DatabaseUtils.getConfig(HomeActivity.this,
                            ConfigKey.MINIMUM_VERSION.toString());
                    String minVersion = (configMininum != null) ? configMininum.Value : null;
                    Config configOpt = DatabaseUtils.getConfig(HomeActivity.this,
                            ConfigKey.OPTIONAL_VERSION.toString());
                    String optVersion = (configOpt != null) ? configOpt.Value : null;
                    Config configTime = DatabaseUtils.getConfig(HomeActivity.this,
                            ConfigKey.PUSH_NOTIFICATION_TIME.toString());
                    String pushTime = (configTime != null) ? configTime.Value : null;
                    checkVersion(minVersion, optVersion);
                    setNewReleaseReminder(pushTime);

                    // Only cache settings whose type is "Pharmacy_Json" trigger a refresh; the
                    // other types are skipped.
                    for (CacheSetting cacheSetting : configResponse.CacheSettings) {
                        if (cacheSetting.CacheType.equals("Pharmacy_Json")) {
                            checkPharmaJson(cacheSetting.UpdatedOn);
                        }
                    }

                    // Assigned to a static field of the API manager, so every user of that class
                    // shares the server's domain list.
                    SDMAPIManager.verifiedDomainList = configResponse.SafeDomains;
                }
            }
        }, this);
    }

    /**
     * Retrieves the coupons for viewing and filtering for local storage.
     */
    private void getCouponData() {

        // Builds the carousel list from the coupons in the local database. A coupon qualifies when
        // it has an id, is neither clipped nor redeemed, and its display end date is still ahead.
        // Personalized coupons are added first, then regular ones, each in database order.
        // Example: database order R1, P1, R2, P2 gives P1, P2, R1, R2. setupCouponData then sorts
        // the list again with DefaultCouponComparator.
        List<Coupon> couponList = DatabaseUtils.getCoupons(this);
        List<Coupon> couponListPersonalized = new ArrayList<Coupon>();
        List<Coupon> couponListRegular = new ArrayList<Coupon>();
        List<Coupon> couponListLimited = new ArrayList<Coupon>();
        // When a store has been placed in the static EXTRA_STORE_OBJECT, the first flyer page is
        // requested so the pager can refresh its flyer state.
        if (SDMConstants.EXTRA_STORE_OBJECT != null)
            requestOfferByPage(0, null, null, null);

        // mCouponsList mirrors the whole database list, clipped coupons included, because the home
        // data listener and AddCouponListener look continuity coupons up in it.
        mCouponsList.clear();
        mCouponsList.addAll(couponList);
        // Every coupon refresh also requests home data, so the in-store carousel is rebuilt
        // whenever the coupon list is rebuilt.
        requestHomeData();

        Date now = new Date();
        for (Coupon coupon : couponList) {
            if (!TextUtils.isEmpty(coupon.CouponId)) {
                if (coupon.Clipped == false && coupon.Redeemed == false) {
                    if (now.getTime() < coupon.DisplayEndDate.getTime()) {
                        if (coupon.Personalized) {
                            couponListPersonalized.add(coupon);
                            couponListLimited.add(coupon);
                        } else {
                            couponListRegular.add(coupon);
                        }
                    }
                }
            }
        }
        for (Coupon coupon : couponList) {
            if (!TextUtils.isEmpty(coupon.CouponId)) {
                if (coupon.Clipped == false && coupon.Redeemed == false) {
                    if (now.getTime() < coupon.DisplayEndDate.getTime()) {
                        if (!coupon.Personalized)
                            couponListLimited.add(coupon);
                    }
                }
            }
        }


        // allLoaded is true when no displayable unclipped coupon is left, for example right after
        // the last one is loaded to the card.
        boolean allLoaded = (couponListLimited.size() == 0);

        SDMPreference preference = SDMPreference.getInstance(this);

        // Load-complete becomes "Y" only when the stored loaded flag is "Y" and nothing is left.
        // Any other case resets both load-complete and revisited to "N". performAddCoupon removes
        // a card from the pager only while load-complete is "N", and onResume sets revisited to
        // "Y" when load-complete is "Y".
        if (preference.getCouponLoaded().equals("Y") && allLoaded) {
            preference.setCouponLoadComplete("Y");
        } else {
            preference.setCouponRevisited("N");
            preference.setCouponLoadComplete("N");
        }
        // The two view-more flags are both true only when more than COUPON_LIMIT (8) coupons
        // qualify: 9 coupons give true, 8 give false.
        setupCouponData(couponListLimited, allLoaded, (couponListLimited.size() > COUPON_LIMIT),
                (couponListLimited.size() > COUPON_LIMIT));
    }

    /**
     * Fetches the profile. On OK it stores the profile in the application object, fills the
     * greeting, points and clipped count, and updates the account menu text. isGetProfileComplete
     * is set and hideProgress is called only on an OK reply; otherwise only the server error is
     * shown. recoverFromCrash is the only caller, and it clears the flag before calling.
     */
    private void getProfile() {
        GetProfileRequest request = new GetProfileRequest();
        String Password = preference.getPassword();
        request.setAuthToken(preference.getAuthToken());
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(final String response) {
                GetProfileResponse profileReponse = (GetProfileResponse) new JsonParser(GetProfileResponse.class)
                        .parse(response);
                if (profileReponse != null) {
                    if (TextUtils.equals(profileReponse.ResponseState.ResponseCode, "OK")) {
                        ((SDMApplication) getApplication()).setProfile(profileReponse.ProfileInfo);

                        if (profileReponse.ProfileInfo != null && profileReponse.ProfileInfo.Name != null &&
                                !TextUtils.isEmpty(profileReponse.ProfileInfo.Name.FirstName)) {
                            mName.setText(getString(R.string.welcome_name, profileReponse.ProfileInfo.Name.FirstName));
                            String couponCount = Long.toString(DatabaseUtils.getNumberOfClippedCoupons(HomeActivity.this));
                            setPointInfo(profileReponse.ProfileInfo.TotalPoints, profileReponse.ProfileInfo.PointsValue, couponCount);

                            mAccount.setText(getString((profileReponse.ProfileInfo.Name.FirstName != null) ? R.string.name_opt_account
                                    : R.string.name_opt_account_no_name, profileReponse.ProfileInfo.Name.FirstName));

                        }

                        isGetProfileComplete = true;
                        hideProgress();
                    } else {
                        SDMUtils.showServerError(HomeActivity.this, profileReponse.ResponseState.MsgCode);
                    }
                }
            }
        }, this);
    }

    /**
     * Hides the progress dialog.
     */
    private void hideProgress() {
        // The dialog closes only when every tracked request has finished. The first test compares
        // the login state with isGetPointsRequestComplete. Logged out, both are false and the test
        // passes. Logged in, it passes only after the points reply or a cached profile has set the
        // flag. For example, logged in with home data done but coupons pending,
        // isGetCouponComplete is false and the dialog stays. The swipe spinner is stopped on every
        // call either way.
        if (progressDialog.isShowing() && preference.isLogin() == isGetPointsRequestComplete
                && isGetHomeDataRequestComplete && isGetCouponComplete &&
                isGetProfileComplete && isGetPointsComplete && isGetSlidesComplete) {
            progressDialog.dismiss();
            // The load-to-card tooltip is started from here, after the dismiss, so it waits until
            // the progress dialog is gone.
            setupTooltipSceneOne();
        }
        stopRefreshProgress();
    }

    /**
     * Sets up the views from the XML.
     */
    private void initView() {
        // Wires both pagers and the swipe layout. It runs from onCreate and again from every
        // onResume, so the listeners and page margin are applied to the same views again each
        // time.
        couponPullPager = (InfiniteViewPager) findViewById(R.id.coupon_pager);
        // setupCouponData later raises this limit to the adapter's page count.
        couponPullPager.setOffscreenPageLimit(1);
        // margin between pages
        int pageMarginDp = 10;
        // 10 dp converted to pixels for the screen density; at density 2.0 that is 20 px between
        // pages.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMarginDp,
                getResources().getDisplayMetrics());
        couponPullPager.setPageMargin(pageMarginPx);
        couponPullPager.setOnTouchListener(toucher);
        couponPullPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            // Sends a scroll analytics event once per coupon id for the life of this activity,
            // because couponsTagged only ever grows. Page 0 is skipped because mHomeDataListener
            // tags the first coupon in its initial-display event. Only the logged-in
            // CouponPagerAdapter exposes coupons by position. performAddCoupon later replaces this
            // page listener with its own.
            @Override
            public void onPageSelected(int position) {
                // analytics
                if (preference.isLogin()) {
                    if (position != 0 && mCouponPagerAdapter.getCount() > 0 && mCouponPagerAdapter instanceof CouponPagerAdapter) {
                        Coupon coupon = ((CouponPagerAdapter) mCouponPagerAdapter).getCoupon(position);
                        if (coupon != null && !couponsTagged.contains(coupon.CouponId)) {
                            // send analytics
                            AdvancedAnalytics trackingEvent = SDMAnalytics.getInstance(HomeActivity.this).getAdvancedAnalytics();

                            trackingEvent.setCategory("Home Screen")
                                    .setAction("Scroll")
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                            SDMPreference.getInstance(HomeActivity.this).getSecuredCardNumber())
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(), coupon.CouponId);

                            // send tag
                            trackingEvent.send();

                            couponsTagged.add(coupon.CouponId);
                        }
                    }
                }
            }
        });
        initInstorePagerView();
        initSwipe();
    }

    private void initInstorePagerView() {
        // Same touch listener as the coupon pager, so dragging offers also pauses pull-to-refresh.
        inStorePullPager = (ViewPager) findViewById(R.id.instore_pager);
        inStorePullPager.setOnTouchListener(toucher);
    }

    /**
     * Initializes the swipe refresh layout.
     */
    private void initSwipe() {
        // Runs once, after the first layout, when real heights are known. It removes itself first
        // so later layouts do not resize the sections again. The space below the header bar is
        // split 64/36 between the coupon and in-store sections. Example: a 1600 px swipe layout
        // with a 200 px bar leaves 1400 px, giving the coupon section (int)(1400 × 0.64) = 896 px
        // and the in-store section (int)(1400 × 0.36) = 504 px.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the older name; removeOnGlobalLayoutListener
                // exists from JELLY_BEAN (API 16) on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mSwipeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mSwipeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int swipeRefreshLayoutHeight = mSwipeLayout.getHeight();
                int actionBarHeight = findViewById(R.id.bar_container).getHeight();

                View couponLayout = findViewById(R.id.layout_coupon);
                View instoreLayout = findViewById(R.id.layout_instore);
                ViewGroup.LayoutParams couponLayoutParams = couponLayout.getLayoutParams();
                ViewGroup.LayoutParams instoreLayoutParams = instoreLayout.getLayoutParams();

                float couponWeight = 0.64f;
                float insoreOfferWeight = 0.36f;
                couponLayoutParams.height = (int) ((swipeRefreshLayoutHeight - actionBarHeight) * couponWeight);
                couponLayout.setLayoutParams(couponLayoutParams);
                couponLayout.invalidate();

                instoreLayoutParams.height = (int) ((swipeRefreshLayoutHeight - actionBarHeight) * insoreOfferWeight);
                instoreLayout.setLayoutParams(instoreLayoutParams);
                instoreLayout.invalidate();
            }
        });

        mSwipeLayout.setOnRefreshListener(this);
        // The three opaque ARGB colours cycled by the refresh spinner.
        mSwipeLayout.setColorSchemeColors(Color.argb(255, 237, 26, 29), Color.argb(255, 73, 207, 235),
                Color.argb(255, 141, 199, 63));
    }

    /**
     * Loads the favourite store from its local table. Its department and timing lists are kept as
     * JSON text, so Gson turns them back into lists. Any exception, including an empty table,
     * where get(0) throws, sets the application's favourite store to null.
     */
    private void loadFavStore() {
        final SDMApplication application = (SDMApplication) getApplication();
        try {
            List list = getHelper().getDao(4).queryForAll();
            if (list != null || !list.isEmpty()) {
                Store store = (Store) list.get(0);
                // The anonymous TypeToken subclasses keep the generic list types available at
                // runtime, so Gson builds lists of String and Timing rather than untyped lists.
                store.Departments = new Gson().fromJson(store.DepartmentsJSON, new TypeToken<ArrayList<String>>() {
                }.getType());
                store.Timings = new Gson().fromJson(store.TimingJSON, new TypeToken<ArrayList<Timing>>() {
                }.getType());
                application.setFavoriteStore(store);
            }
        } catch (Exception e) {
            application.setFavoriteStore(null);
        }
    }

    private void openPharmacyUrl() {
        SDMUtils.openPharmacyUrl(this);
    }

    /**
     * purpose of this is to move the coupon into the card
     */
    private void performAddCoupon(final View viewToAnimate) {
        // Plays the load-to-card animation. The row is copied to a bitmap, emptied and given the
        // loaded background, and the copy is added to the base layout, where it shrinks and flies
        // toward the action bar's right button. When the last stage ends, the copy is removed and
        // the pager is enabled 1.5 s later. After 1 s the row is reset, and the card is dropped
        // from the adapter once a scroll settles. The clipped count badge is updated and bounced
        // straight away.
        final int[] origLoc = new int[2];
        // Read before the row is emptied, since the copy's starting x comes from it.
        viewToAnimate.getLocationOnScreen(origLoc);

        // The copy must be taken before removeAllViews, or the bitmap would show an empty row.
        final Bitmap bitmap = createCacheView(viewToAnimate);
        ((ViewGroup) viewToAnimate).removeAllViews();

        viewToAnimate.setBackgroundResource(R.drawable.img_coupon_loaded);
        final ImageView img = new ImageView(this);
        img.setImageBitmap(bitmap);

        img.setAnimation(createViewPositionAnim(origLoc));

        mBaseLayout.addView(img);

        final int[] bar_right_btn = new int[2];
        actionBar.getRightBtn().getLocationOnScreen(bar_right_btn);

        int barwidth = actionBar.getRightBtn().getMeasuredWidth();
        int barheight = actionBar.getRightBtn().getMeasuredWidth();

        int statusHeight = SDMUtils.getStatusBarHeight(this);

        // Offsets toward the card button. Example: a button at (900, 150), 100 px wide, with a 50
        // px status bar gives imgHeightSplit = 150 − 100 = 50, so the copy rises 50 px, and
        // imgWidthSplit = 900 + (int)(100 / 2.5) + 20 = 960 px to the right.
        final int imgHeightSplit = bar_right_btn[1] - (2 * statusHeight);
        final int imgWidthSplit = bar_right_btn[0] + (int) (barwidth / 2.5f) + 20;

        // The stages as configured: scale to 7%, a translate starting 50 ms in, then a lift by the
        // status-bar height and a fade to half opacity, both starting at 600 ms. Passing true to
        // AnimationSet makes all stages share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.setDuration(500);
        // Without pivot arguments the scale pivots at the top-left corner, so the copy shrinks
        // toward its own origin while it moves.
        Animation scale = new ScaleAnimation(1, 0.07f, 1, 0.07f);
        set.addAnimation(scale);
        final ViewPager dimView = couponPullPager;

        // The RELATIVE_TO_SELF 0 values start from the current position; the ABSOLUTE values move
        // x right by imgWidthSplit and y up by imgHeightSplit pixels.
        Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, imgWidthSplit,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -imgHeightSplit);
        trans.setDuration(500);
        trans.setStartOffset(50);
        set.addAnimation(trans);

        Animation trans3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -statusHeight);

        trans3.setDuration(250);
        trans3.setStartOffset(600);
        set.addAnimation(trans3);

        Animation alpha2 = new AlphaAnimation(1.0f, 0.5f);

        alpha2.setFillAfter(true);
        alpha2.setDuration(275);
        alpha2.setStartOffset(600);

        set.addAnimation(alpha2);
        // The listener sits on trans3, the last stage, so cleanup waits for the whole flight.
        trans3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                // Read once, so both delayed runnables work on the same adapter. All cleanup below
                // is skipped when the pager has no adapter.
                final CouponPagerAdapter couponPagerAdapter = (CouponPagerAdapter) dimView.getAdapter();
                img.clearAnimation();
                mBaseLayout.removeView(img);
                if (couponPagerAdapter != null) {
                    // Paging comes back 1.5 s after the flight, half a second after the row reset
                    // below.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dimView.setEnabled(true);
                        }
                    }, 1500);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The row gets back its normal look and can be tapped again.
                            viewToAnimate.setBackgroundDrawable(null);

                            viewToAnimate.setClickable(true);
                            viewToAnimate.clearAnimation();

                            // The loaded card is removed only after the next scroll settles to
                            // idle and only while load-complete is "N", so a page is never removed
                            // during a running scroll. The listener clears itself before removing
                            // the page. When one page is left, swiping is turned off. This
                            // replaces the analytics page listener installed by initView.
                            dimView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrollStateChanged(int state) {
                                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                                        if (preference.getCouponLoadComplete().equals("N")) {
                                            dimView.setOnPageChangeListener(null);
                                            couponPagerAdapter.removeView(dimView, (Coupon) viewToAnimate.getTag());
                                            if (couponPagerAdapter.getCount() == 1) {
                                                couponPullPager.setEnabled(false);
                                                couponPullPager.setPagingEnabled(false);
                                            }
                                            showCouponBadge();
                                        }
                                    }
                                }

                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                }
                            });

                            // When the loaded card was the last page and there is no show-more
                            // button, the list is rebuilt from the database at once instead of
                            // waiting for a scroll.
                            if (!couponPagerAdapter.isShowMoreBtn() && couponPagerAdapter.getCount() == 1) {
                                showCouponBadge();
                                getCouponData();
                            }

                            // tooltip only shows if the first slide is current loaded.
                            if (tooltip != null && tooltip.getVisibility() == View.VISIBLE) {
                                completeTooltipStepOne();
                            } else {
                                setupTooltipSceneCard();
                            }
                        }
                    }, 1000);

                    try {
                        // The database count already includes the coupon saved by
                        // AddCouponListener. Any exception is ignored, so the bounce still plays.
                        showClippedCouponNumber(Long.toString(DatabaseUtils
                                .getNumberOfClippedCoupons(HomeActivity.this)));
                    } catch (Exception e) {
                    }

                    actionBar.getRightBtn().startCountBounceAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
                // The pager stays disabled for the whole flight, so the card under the copy cannot
                // be swiped away.
                dimView.setEnabled(false);
            }
        });

        // setAnimation replaces the positioning animation set earlier, and the set plays from the
        // first frame on which the image is drawn.
        img.setAnimation(set);
    }

    /**
     * Attempts to recover the profile and points if a crash occurs to the home screen.
     */
    private void recoverFromCrash() {
        // Called from onResume when logged in but the application holds no profile. Both
        // completion flags are cleared before their requests, so hideProgress waits for the
        // profile and points replies. The location request refreshes the closest store. The dialog
        // itself appears only if showProgress has not run before.
        loadFavStore();

        showProgress();
        isGetProfileComplete = false;
        getProfile();
        isGetPointsComplete = false;
        requestPoints();
        requestLocation();
    }

    /**
     * Calls request add coupon.
     */
    private void requestAddCoupon(String CouponId, String couponCardNumber) {
        // Adds a coupon through the public request used by load-to-card links. It sends the link's
        // secure card number and, when one is stored, the device's own card number. The
        // secure-number flag is always true here. Replies go to mAddCouponPubliclyListener and
        // errors to mResponseErrorListener; for a logged-in user, both open another screen and
        // finish this one.
        receivedSecureCardNumber = couponCardNumber;
        receivedCouponId = CouponId;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        AddCouponsPubliclyRequest request = new AddCouponsPubliclyRequest();
        request.setLocalTimeStamp(calendar.getTime());
        request.setCouponId(CouponId);

        request.setSecureCardNumber(receivedSecureCardNumber);

        if (savedCardNumber != null && savedCardNumber.isEmpty() == false) {
            request.setAppCardNumber(savedCardNumber);
        }

        // enforce to indicate that card number is not in clear mode.
        request.setIsCardNumberSecureL2C(L2C_IsUsingEncryptedCardNum);

        request.request(mAddCouponPubliclyListener, mResponseErrorListener);
    }

    /**
     * Performs a request for the member's coupon list.
     */
    private void requestCouponList() {
        // Replaces the local coupon table with the server's list. isGetCouponComplete is cleared
        // first so the progress dialog waits for this reply. Expired, highlighted continuity
        // offers are dropped before saving. Reward coupons inside their StartDate–EndDate window
        // that are neither redeemed nor clipped are collected for the reward dialog. A non-empty
        // list updates the badge and pager; an OK reply with no coupons empties the table.
        isGetCouponComplete = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        AllCouponRequest request = new AllCouponRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(calendar.getTime());
        LogUtility.d(TAG, "auth token ::: " + (TextUtils.isEmpty(preference.getAuthToken()) ? "empty" : "****"));
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(final String response) {
                LogUtility.i(TAG, "response ::::: " + response);

                CouponResponse couponResponse = (CouponResponse) new JsonParser(CouponResponse.class).parse(response);
                if (response != null && couponResponse != null && couponResponse.CouponList != null
                        && couponResponse.CouponList.size() > 0) {
                    LogUtility.d(TAG, "response coupon list size ::::: " + couponResponse.CouponList.size());
                    isGetCouponComplete = true;
                    // isFlyersAvailable returns this value.
                    isTPRsAvailable = couponResponse.TPRsAvaiable;

                    List<Coupon> expiredContinuityOffers = new ArrayList<Coupon>();
                    List<Coupon> expiredRewardOffers = new ArrayList<Coupon>();
                    for (Coupon coupon : couponResponse.CouponList) {
                        // remove expired continuity offers.
                        if (coupon.ContinuityOfferHighlighted && coupon.DisplayEndDate.before(new Date())) {
                            expiredContinuityOffers.add(coupon);
                        }

                        // store any continuity offer coupons that can be recently rewarded.
                        // uses StartDate and EndDate rather than DisplayStartDate and DisplayEndDate.
                        if (coupon.ShowRewardCoupon &&
                                coupon.StartDate.before(new Date()) &&
                                coupon.EndDate.after(new Date()) &&
                                !coupon.Redeemed &&
                                !coupon.Clipped) {
                            expiredRewardOffers.add(coupon);
                        }

                    }

                    // remove the expired continuity offers
                    if (expiredContinuityOffers.size() > 0) {
                        // Removed after the loop, since removing from CouponList while iterating
                        // over it would throw ConcurrentModificationException.
                        for (Coupon expired : expiredContinuityOffers) {
                            couponResponse.CouponList.remove(expired);
                        }
                    }

                    // refresh the coupon list
                    mCouponsList.clear();
                    mCouponsList.addAll(couponResponse.CouponList);

                    // Runs before deleteAllCoupons, while the previous rows are still stored.
                    SDMUtils.updateSeenStatus(HomeActivity.this, couponResponse.CouponList);
                    DatabaseUtils.deleteAllCoupons(HomeActivity.this);
                    DatabaseUtils.saveCoupons(HomeActivity.this, couponResponse.CouponList);

                    showCouponBadge();
                    // getCouponData reads back the rows just saved, so the pager shows this reply.
                    // Its home data request is also what later calls hideProgress for this branch.
                    getCouponData();

                    // the reward dialog is shown only once per coupon.
                    if (expiredRewardOffers.size() > 0 && !preference.getShownRewardCouponId().equals(expiredRewardOffers.get(0).CouponId)) {
                        preference.setShownRewardCouponId(expiredRewardOffers.get(0).CouponId);
                        continuityCouponRewardDialog = new ContinuityCouponRewardDialog(HomeActivity.this);
                        continuityCouponRewardDialog.setCanceledOnTouchOutside(false);
                        continuityCouponRewardDialog.setCouponAdapter(expiredRewardOffers);
                        continuityCouponRewardDialog.setContinuityCouponDialogListener(new ContinuityCouponRewardDialog.ContinuityCouponRewardDialogListener() {
                            @Override
                            public void onDialogOkayClick(final ContinuityCouponRewardDialog dialog) {
                            }
                        });
                        continuityCouponRewardDialog.show();
                    }
                } else if (couponResponse != null && TextUtils.equals(couponResponse.ResponseState.ResponseCode,
                        "OK") && (couponResponse.CouponList == null || couponResponse.CouponList
                        .size() == 0)) {
                    // This branch calls hideProgress itself because it does not go through
                    // getCouponData and its home data request.
                    isGetCouponComplete = true;
                    DatabaseUtils.deleteAllCoupons(HomeActivity.this);
                    hideProgress();
                }
            }
        }, this);
    }

    /**
     * Performs a get points request.
     */
    private void requestGetPoints() {
        // Used by updateContent when logged in and there is no cached profile or the cache is
        // bypassed. Its listener sets isGetPointsRequestComplete, the flag hideProgress compares
        // with the login state.
        showProgress();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        GetPointsRequest request = new GetPointsRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(calendar.getTime());
        request.request(mGetPointsListener, this);
    }

    /**
     * Performs a request for the home page.
     */
    private void requestHomeData() {
        // Tagged with this activity and sent with the auth token only when logged in; logged out
        // it goes without a token. updateContent, getCouponData and AddCouponListener all call it,
        // so any coupon change also rebuilds the in-store carousel.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        HomeDataRequest request = new HomeDataRequest();
        request.setTag(this);
        if (preference.isLogin()) {
            request.setAuthToken(preference.getAuthToken());
        }

        request.setLocalTimeStamp(calendar.getTime());
        request.request(mHomeDataListener, this);
    }

    /**
     * When location is accessible, starts the location manager with a 15 s timeout and marks the
     * closest store not ready until onLocationChanged, OnGetLocationFailed or OnTimeout resolves
     * it. Without access the store is marked ready at once, so the store button opens the store
     * finder instead of waiting.
     */
    private void requestLocation() {
        if (LocationUtils.hasLocationAccessible(this)) {
            LocationManager locationManager = LocationManager.getInstance(this);
            locationManager.setTimeoutInterval(15000L);
            locationManager.activate(1, this);
            ((SDMApplication) getApplication()).setClosestStoreReady(false);
        } else {
            ((SDMApplication) getApplication()).setClosestStoreReady(true);
        }
    }

    /**
     * Requests the offer categories of the store in the static EXTRA_STORE_OBJECT, which also
     * replaces store. An empty store id sends nothing. The token is added only when logged in, and
     * a parsed reply sets isForFlyers through updateDatabaseForCatResponse.
     */
    private void requestOfferByCategory(String catIds) {
        SDMPreference preference = SDMPreference.getInstance(this);
        store = SDMConstants.EXTRA_STORE_OBJECT;
        String storeId = store.StoreId;

        if (!TextUtils.isEmpty(storeId)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            OfferByCategoryRequest request = new OfferByCategoryRequest();
            request.setLocalTimeStamp(calendar.getTime());
            request.setStoreId(storeId);
            request.setReturnCategoryList(true);
            if (preference.isLogin()) {

                LogUtility.i(TAG, "auth token ::: " + (TextUtils.isEmpty(preference.getAuthToken()) ? "empty" : "****"));
                request.setAuthToken(preference.getAuthToken());

            }
            request.request(new APIResponseListener() {
                @Override
                public void onResponse(final String response) {
                    LogUtility.i(TAG, "response ::::: " + response);
                    OfferByCategoryResponse offerByCategoryResponse = (OfferByCategoryResponse) new JsonParser(
                            OfferByCategoryResponse.class).parse(response);
                    if (offerByCategoryResponse != null) {
                        updateDatabaseForCatResponse(offerByCategoryResponse);
                    }
                }

            }, this);

        }
    }

    /**
     * True while flyer pages or categories are known for the current store. It is cleared when the
     * store has no id, when a page reply cannot be parsed, or when a page reply is empty and the
     * category reply then has no categories.
     */
    private boolean isForFlyers = true;
    /**
     * Set by the first parsed page reply. getClosestStore requests page 0 only while this is still
     * false.
     */
    private boolean isFlyersLoaded = false;
    /**
     * Starts from the launching intent's EXTRA_TPRS_AVAIABLE and is overwritten by each non-empty
     * coupon list reply.
     */
    private boolean isTPRsAvailable = false;
    /**
     * Routes the reply to a load-to-card link: it opens CouponActivity with a screen mode chosen
     * by the message code, logs a matching screen name and finishes this activity. An OK response
     * code together with message code 1000000 uses mode 1, 4100 uses mode 4, 9005 mode 2, and
     * 9999, any other code or an unreadable reply use mode 3. The two branches that return coupons
     * also pass the first one as EXTRA_COUPON. Every branch checks isLogin, and requestAddCoupon
     * is only reached from CheckL2CData's logged-in branch.
     */
    private APIResponseListener mAddCouponPubliclyListener = new APIResponseListener() {
        @Override
        public void onResponse(final String response) {
            LogUtility.d(TAG, "response - " + response);

            final BaseResponse responseObj = (BaseResponse) new JsonParser(BaseResponse.class).parse(response);
            if (responseObj != null) {
                if (TextUtils.equals(responseObj.ResponseState.ResponseCode, "OK")
                        && TextUtils.equals(responseObj.ResponseState.MsgCode, "1000000")) {

                    CouponResponse couponResponse = (CouponResponse) new JsonParser(CouponResponse.class).parse(response);
                    if (couponResponse != null && couponResponse.CouponList != null
                            && couponResponse.CouponList.size() > 0) {
                        List<Coupon> coupons = new ArrayList<Coupon>();
                        coupons.add(couponResponse.CouponList.get(0));
                        mAdapter = new CouponAdapter(HomeActivity.this, coupons, true, false);
                    }
                    if (isLogin) {
                        Intent intent = new Intent(HomeActivity.this, CouponActivity.class);
                        intent.putExtra("EXTRA_TAB_EFFECT", true);
                        intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 1);
                        if (couponResponse != null && couponResponse.CouponList != null
                                && couponResponse.CouponList.size() > 0)
                            intent.putExtra("EXTRA_COUPON", couponResponse.CouponList.get(0));
                        // NO_ANIMATION skips the transition, and REORDER_TO_FRONT brings an
                        // existing CouponActivity forward instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        HomeActivity.this.startActivity(intent);

                        SDMAnalytics.getInstance(HomeActivity.this).screen("Email Load to Card Logged In Coupon Added");
                        HomeActivity.this.finish();
                    }
                } else if (TextUtils.equals(responseObj.ResponseState.MsgCode, "4100")) {

                    CouponResponse couponResponse = (CouponResponse) new JsonParser(CouponResponse.class).parse(response);
                    if (couponResponse != null && couponResponse.CouponList != null
                            && couponResponse.CouponList.size() > 0) {
                        List<Coupon> coupons = new ArrayList<Coupon>();
                        coupons.add(couponResponse.CouponList.get(0));
                        mAdapter = new CouponAdapter(HomeActivity.this, coupons, true, false);
                    }
                    if (isLogin) {
                        Intent intent = new Intent(HomeActivity.this, CouponActivity.class);
                        intent.putExtra("EXTRA_TAB_EFFECT", true);
                        intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 4);
                        if (couponResponse != null && couponResponse.CouponList != null
                                && couponResponse.CouponList.size() > 0)
                            intent.putExtra("EXTRA_COUPON", couponResponse.CouponList.get(0));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        HomeActivity.this.startActivity(intent);

                        SDMAnalytics.getInstance(HomeActivity.this).screen(
                                "Email Load to Card Logged In Coupon Already Loaded");
                        HomeActivity.this.finish();
                    }
                } else if (TextUtils.equals(responseObj.ResponseState.MsgCode, "9005")) {
                    if (isLogin) {
                        Intent intent = new Intent(HomeActivity.this, CouponActivity.class);
                        intent.putExtra("EXTRA_TAB_EFFECT", true);
                        intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        HomeActivity.this.startActivity(intent);

                        SDMAnalytics.getInstance(HomeActivity.this).screen("Email Load to Card Logged In Coupon Expired");
                        HomeActivity.this.finish();
                    }
                } else if (TextUtils.equals(responseObj.ResponseState.MsgCode, "9999")) {
                    if (isLogin) {
                        Intent intent = new Intent(HomeActivity.this, CouponActivity.class);
                        intent.putExtra("EXTRA_TAB_EFFECT", true);
                        intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        HomeActivity.this.startActivity(intent);

                        SDMAnalytics.getInstance(HomeActivity.this).screen(
                                "Email Load to Card Logged In Coupon Unavailable");
                        HomeActivity.this.finish();
                    }
                } else {
                    if (isLogin) {
                        Intent intent = new Intent(HomeActivity.this, CouponActivity.class);
                        intent.putExtra("EXTRA_TAB_EFFECT", true);
                        intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        HomeActivity.this.startActivity(intent);

                        SDMAnalytics.getInstance(HomeActivity.this).screen(
                                "Email Load to Card Logged In Coupon Unavailable");
                        HomeActivity.this.finish();
                    }
                }
            } else {
                if (isLogin) {
                    Intent intent = new Intent(HomeActivity.this, CouponActivity.class);
                    intent.putExtra("EXTRA_TAB_EFFECT", true);
                    intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    HomeActivity.this.startActivity(intent);

                    SDMAnalytics.getInstance(HomeActivity.this).screen(
                            "Email Load to Card Logged In Coupon Unavailable");
                    HomeActivity.this.finish();
                }
            }
        }
    };
    /**
     * Sets isGetPointsRequestComplete and calls hideProgress before parsing, so the dialog can
     * close even when the reply is unreadable. A parsed reply updates the header, the stored point
     * balance and the cached point info.
     */
    private APIResponseListener mGetPointsListener = new APIResponseListener() {
        @Override
        public void onResponse(final String response) {
            isGetPointsRequestComplete = true;
            hideProgress();
            GetPointsResponse pointsResponse = (GetPointsResponse) new JsonParser(GetPointsResponse.class)
                    .parse(response);
            if (pointsResponse != null) {
                setPointInfo(pointsResponse);
                preference.setProfilePoints(pointsResponse.PointBalance + "");

                // cache point info
                SDMUtils.savePointInfo(HomeActivity.this, pointsResponse);
            }

        }
    };
    /**
     * Builds the in-store carousel from the home data. Clipped, highlighted continuity coupons
     * inside their display window are added to the carousel, TPR availability is recomputed, and a
     * new adapter routes taps by the tapped view's tag string. The first reply while logged in
     * also sends the initial-display analytics event with the first coupon and any personalized
     * TPR.
     */
    private APIResponseListener mHomeDataListener = new APIResponseListener() {
        @Override
        public void onResponse(final String response) {
            isGetHomeDataRequestComplete = true;
            hideProgress();
            LogUtility.d(TAG, "response - " + response);

            HomeDataResponse homeResponse = (HomeDataResponse) new JsonParser(HomeDataResponse.class).parse(response);
            if (homeResponse != null) {

                // carousel will show running continuity offer coupons.
                if (mCouponsList != null) {
                    for (Coupon coupon : mCouponsList) {
                        if (coupon.ContinuityOfferHighlighted
                                && coupon.Clipped
                                && coupon.DisplayStartDate.before(new Date()) && coupon.DisplayEndDate.after(new Date()))
                            homeResponse.AddCouponToCarousel(coupon);
                    }
                }

                isTPRAvailable = checkTPR(homeResponse);
                inStoreAdapter = new InStoreOfferPagerAdapter(HomeActivity.this, homeResponse.Images,
                        homeResponse.CarouselList, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String action = (String) v.getTag();
                        if (action != null) {
                            if (action.contains("sdm://")) {
                                Utils.launchActivity(HomeActivity.this, FlyerActivity.class);
                            } else if (action.equals("sdm::closestStore")) {
                                Intent intent = new Intent(HomeActivity.this, StoreInfoActivity.class);
                                intent.putExtra("store_info_mode", "closest_store_mode");
                                Utils.launchActivity(HomeActivity.this, intent);
                            } else if (action.equals("sdm::personalizedTPR")) {
                                Intent intent = new Intent(HomeActivity.this, FlyerActivity.class);
                                intent.putExtra("EXTRA_FLAYER_TYPE", 1);
                                SDMUtils.launchActivityWithTabEffect(HomeActivity.this, intent);
                            } else if (action.equals("sdm::eFlyer")) {
                                Intent intent = new Intent(HomeActivity.this, FlyerActivity.class);
                                intent.putExtra("EXTRA_FLAYER_TYPE", 2);
                                SDMUtils.launchActivityWithTabEffect(HomeActivity.this, intent);
                            } else if (action.equals("sdm::LoginForTPRsLink")) {
                                Intent intent = new Intent(HomeActivity.this,
                                        LoginActivity.class);
                                intent.putExtra("EXTRA_LOGIN_MODE", 0);
                                intent.putExtra("EXTRA_GO_FLYER_AFTER_LOGIN", true);
                                intent.putExtra("EXTRA_GO_HOME_AFTER_LOGIN", false);
                                startActivityForResult(intent, LOGIN);
                            } else if (action.equals("sdm::MassOffersLink")) {
                                Intent intent = new Intent(HomeActivity.this, MassOffersActivity.class);
                                Utils.launchActivity(HomeActivity.this, intent);
                            } else if (action.contains("CONT::")) {
                                String couponId = action.replace("CONT::", "");
                                // Starts as an empty Coupon, so when no id matches, CouponId stays
                                // null and no screen opens. With duplicate ids the last match
                                // wins.
                                Coupon selectedCoupon = new Coupon();
                                for (Coupon coupon : mCouponsList) {
                                    if (coupon.CouponId.equals(couponId)) {
                                        selectedCoupon = coupon;
                                    }
                                }
                                if (selectedCoupon != null && selectedCoupon.CouponId != null) {
                                    Intent intent = new Intent(HomeActivity.this, CouponDetailActivity.class);
                                    intent.putExtra("EXTRA_COUPON", selectedCoupon);
                                    Utils.launchActivity(HomeActivity.this, intent);
                                }

                            } else {
                                Intent intent = new Intent(HomeActivity.this, MassOfferDetailsActivity.class);
                                intent.putExtra("EXTRA_OFFER_ID", action);
                                Utils.launchActivity(HomeActivity.this, intent);
                            }
                            // The fade transition is applied after every non-null action,
                            // including a "CONT::" tag that matched nothing.
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        }
                    }
                });

                inStorePullPager.setAdapter(inStoreAdapter);
                // Every carousel page stays attached, so swiping never rebuilds them.
                inStorePullPager.setOffscreenPageLimit(inStoreAdapter.getCount());
                // analytics
                if (firstTimeMO01Sent && preference.isLogin()) {
                    AdvancedAnalytics trackingEvent = SDMAnalytics.getInstance(HomeActivity.this).getAdvancedAnalytics();

                    trackingEvent.setCategory("Home Screen")
                            .setAction("Initial Display")
                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                    SDMPreference.getInstance(HomeActivity.this).getSecuredCardNumber());

                    // tag coupon id
                    if (mCouponPagerAdapter instanceof CouponPagerAdapter) {
                        if (((CouponPagerAdapter) mCouponPagerAdapter).getCouponCount() > 0) {
                            Coupon coupon = ((CouponPagerAdapter) mCouponPagerAdapter).getCoupon(0);
                            if (coupon != null) {
                                trackingEvent.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
                                        coupon.CouponId);
                            }
                        }
                    }

                    // check tpr
                    if (mCouponPagerAdapter instanceof CouponPagerAdapter) {
                        // When TPRs are available the coupon list is rebuilt so the pager picks up
                        // the TPR page. That sends a new home data request; by the time its reply
                        // arrives, firstTimeMO01Sent is false, so this block does not run twice.
                        if (isTPRAvailable) {
                            getCouponData();
                        }
                    }

                    // tag tpr id
                    if (inStoreAdapter.getPersonalizedTPR() != null) {
                        trackingEvent.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.RecommendedTPRs.getValue(),
                                inStoreAdapter.getPersonalizedTPR().OfferDetails.OfferId);
                    }

                    // send tags
                    trackingEvent.send();

                    firstTimeMO01Sent = false;
                }
            }
        }
    };
    /**
     * Any error on the public add request opens LoadingCouponByEmailActivity in screen mode 10 and
     * finishes this activity; onGlobalError returns false.
     */
    private APIResponseErrorListener mResponseErrorListener = new APIResponseErrorListener() {

        @Override
        public boolean onGlobalError(String message, int errorCode, String method_name) {
            Intent intent = new Intent(HomeActivity.this, LoadingCouponByEmailActivity.class);
            intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 10);
            HomeActivity.this.startActivity(intent);
            HomeActivity.this.finish();
            return false;
        }

        @Override
        public void onError(boolean error_was_handled, String message, int errorCode, String method_name) {
            Intent intent = new Intent(HomeActivity.this, LoadingCouponByEmailActivity.class);
            intent.putExtra("EXTRA_COUPON_SCREEN_MODE", 10);
            HomeActivity.this.startActivity(intent);
            HomeActivity.this.finish();
        }
    };

    /**
     * Requests one flyer page for the current store: EXTRA_STORE_OBJECT is used when it is set,
     * otherwise the store found by getClosestStore. cancelRequest is called with this activity
     * first. The language is fixed to EN. An empty store id or an unreadable reply clears
     * isForFlyers; a parsed reply marks flyers loaded and goes to updateDatabaseForPageResponse.
     */
    private void requestOfferByPage(final int index, String pageId, String pubId, String cursor) {

        JoomoManager.getInstance().getAPIManager().cancelRequest(this);
        if (SDMConstants.EXTRA_STORE_OBJECT != null) {
            store = SDMConstants.EXTRA_STORE_OBJECT;
        }
        String storeId = store.StoreId;

        if (TextUtils.isEmpty(storeId)) {
            isForFlyers = false;
        } else {
            OfferByPageRequest request = new OfferByPageRequest();
            request.setLanguage("EN");
            request.setStoreId(storeId);
            // pageId is sent whenever it is non-null, even if empty; pubId and cursor must also
            // contain text.
            if (pageId != null) {
                request.setPageId(pageId);
            }
            if (pubId != null && !TextUtils.isEmpty(pubId)) {
                request.setPubId(pubId);
            }
            if (cursor != null && !TextUtils.isEmpty(cursor)) {
                request.setCursor(cursor);
            }

            request.setReturnPageList(true);

            request.request(new APIResponseListener() {
                @Override
                public void onResponse(final String response) {
                    LogUtility.i(TAG, "response ::::: " + response);
                    OfferByPageResponse offerByPageResponse = (OfferByPageResponse) new JsonParser(
                            OfferByPageResponse.class).parse(response);
                    if (offerByPageResponse != null) {
                        isFlyersLoaded = true;
                        updateDatabaseForPageResponse(offerByPageResponse, index);
                    } else {
                        isForFlyers = false;
                    }
                }

            }, this);

        }
    }

    /**
     * Performs a callgetpoints request.
     */
    private void requestPoints() {
        // Points request used in onCreate, in onNewIntent and by crash recovery. Unlike
        // requestGetPoints it sets isGetPointsComplete, not isGetPointsRequestComplete. It sets
        // the flag and calls hideProgress whether or not the reply parsed, so an unreadable reply
        // does not keep the dialog open.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        GetPointsRequest request = new GetPointsRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(calendar.getTime());
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(final String response) {

                GetPointsResponse pointsResponse = (GetPointsResponse) new JsonParser(GetPointsResponse.class)
                        .parse(response);
                if (pointsResponse != null) {
                    setPointInfo(pointsResponse);
                    preference.setProfilePoints(pointsResponse.PointBalance + "");

                    // cache point info
                    SDMUtils.savePointInfo(HomeActivity.this, pointsResponse);
                }
                isGetPointsComplete = true;
                hideProgress();
            }
        }, this);
    }

    /**
     * Retrieves the in-store offers from the web service.
     */
    private void requestSlideList() {
        // Downloads the slide content and replaces the stored slides. The logged-in and logged-out
        // release slides are kept for the pagers. Logged out, the pager is rebuilt at once with
        // the new slide; logged in, the slide is used the next time setupCouponData runs. Both
        // branches set isGetSlidesComplete and call hideProgress, but an empty reply leaves the
        // stored slides in place.
        isGetSlidesComplete = false;
        showProgress();
        final SDMPreference preference = SDMPreference.getInstance(this);
        SlideContentRequest request = new SlideContentRequest();
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(final String response) {
                SlideContentResponse slideContentResponse = (SlideContentResponse) new JsonParser(
                        SlideContentResponse.class).parse(response);
                if (response != null && slideContentResponse != null && slideContentResponse.SlideList != null
                        && slideContentResponse.SlideList.size() > 0) {

                    isGetSlidesComplete = true;
                    ((SDMApplication) getApplication()).deleteSlidesDatabase();
                    DatabaseUtils.saveSlides(HomeActivity.this, slideContentResponse.SlideList);
                    slideLoggedIn = SDMUtils.getLoggedInSlide(slideContentResponse.SlideList);
                    slideLoggedOut = SDMUtils.getLoggedOutSlide(slideContentResponse.SlideList);
                    if (!preference.isLogin()) {
                        setupLogoutPager();
                    }
                    hideProgress();
                } else {
                    isGetSlidesComplete = true;
                    hideProgress();
                }
            }
        }, this);
    }

    /**
     * Requests the physical card be activated
     */
    private void requestUpdateCardType() {
        // Asks the server for a physical card; the welcome dialog's Yes button triggers it. An OK
        // reply shows a confirmation toast, and other codes show the server's error message.
        // Errors not already handled show a fixed toast. A global error closes the progress and
        // passes on to the base activity's handler.
        showProgress();
        UpdateCardTypeRequest request = new UpdateCardTypeRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setPhysicalCard(true);

        request.request(new APIResponseListener() {
                            @Override
                            public void onResponse(final String response) {
                                LogUtility.i(TAG, "response ::::: " + response);
                                hideProgress();
                                BaseResponse baseResponse = (BaseResponse) new JsonParser(BaseResponse.class)
                                        .parse(response);
                                if (baseResponse != null) {
                                    if (TextUtils.equals(baseResponse.ResponseState.ResponseCode,
                                            "OK")) {
                                        Toast.makeText(HomeActivity.this, R.string.physical_card_request,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        SDMUtils.showServerError(HomeActivity.this, baseResponse.ResponseState.MsgCode);
                                    }
                                }
                            }
                        },
                new APIResponseErrorListener() {
                    @Override
                    public void onError(boolean error_was_handled, String message, int errorCode,
                                        String method_name) {
                        if (!error_was_handled) {
                            Toast.makeText(HomeActivity.this, "Failed to Request Physical Card", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public boolean onGlobalError(String message, int errorCode, String method_name) {
                        hideProgress();
                        return HomeActivity.super.onGlobalError(message, errorCode, method_name);
                    }
                });
    }

    /**
     * Sets up the content of the activity.
     */
    private void setContents() {
        // updatePanelHeight only registers a layout listener, so the panel height is recorded
        // after the next layout while updateContent starts loading at once.
        updatePanelHeight();
        updateContent(true, false);
    }

    /**
     * Schedules the new-release alarm for the configured time and stores that time; pushTime is
     * null when the config row is missing.
     */
    private void setNewReleaseReminder(final String pushTime) {
        new PushNotifier(this).setNewReleaseAlarm(pushTime);
        preference.setNewReleaseTime(pushTime);
    }

    /**
     * Sets the member's points info,
     *
     * @param points
     *            The GetPointInfo from the server.
     */
    private void setPointInfo(final GetPointsResponse points) {
        // The numbers become strings through concatenation, and the clipped count comes from the
        // database. A null response clears the header.
        if (points != null) {
            setPointInfo(points.PointBalance + "", points.PointValue + "",
                    Long.toString(DatabaseUtils.getNumberOfClippedCoupons(getApplicationContext())));
        } else {
            setPointInfo(null, null, null);
        }
    }

    /**
     * Sets the member's points info,
     *
     * @param points
     *            The point balance.
     * @param values
     *            The point value.
     * @param clippedCoupon
     *            The string format of the clipped coupon number.
     */
    private void setPointInfo(final String points, final String values, final String clippedCoupon) {
        // Does nothing until setupViews has bound the logged-in header views. The first time
        // values arrive, points and dollar value count up from 0 over 3 s with an accelerating
        // curve; later calls set the text directly. Both strings are parsed as floats and
        // truncated for the count-up, e.g. "1234.9" counts up to 1234. Null or empty input clears
        // the header and hides the dollar sign.
        if (mPoints != null && mValues != null) {
            if (!TextUtils.isEmpty(points) && !TextUtils.isEmpty(values)) {
                if (firstTimeIncrementalAnimation) {
                    ValueAnimator animatorPoints = ValueAnimator.ofInt(0, (int) Float.parseFloat(points));
                    ValueAnimator animatorValues = ValueAnimator.ofInt(0, (int) Float.parseFloat(values));

                    animatorPoints.setDuration(3000);
                    animatorValues.setDuration(3000);

                    animatorPoints.setInterpolator(new AccelerateInterpolator());
                    animatorValues.setInterpolator(new AccelerateInterpolator());

                    animatorPoints.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            String value = String.valueOf((Integer) animation.getAnimatedValue());
                            mPoints.setText(SDMUtils.addCommaAsNumber(value));
                        }
                    });

                    animatorValues.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            String value = String.valueOf((Integer) animation.getAnimatedValue());
                            mValues.setText(SDMUtils.addCommaAsNumber(value));
                        }
                    });
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animatorPoints, animatorValues);
                    animatorSet.start();
                    // Set back to true whenever the login screen is opened, so the count-up plays
                    // again for the next login.
                    firstTimeIncrementalAnimation = false;
                } else {
                    mPoints.setText(SDMUtils.addCommaAsNumber(points));
                    mValues.setText(SDMUtils.addCommaAsNumber(values));
                }

                showClippedCouponNumber(SDMUtils.addCommaAsNumber(clippedCoupon));
                dollarSign.setVisibility(View.VISIBLE);
            } else {
                mPoints.setText("");
                mValues.setText("");
                showClippedCouponNumber("");
                dollarSign.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Binds the sliding panel and marks home as the current item in the bottom navigation with its
     * blue icon, blue label and indicator.
     */
    private void setupBottomNav() {
        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);

        ImageView home = (ImageView) findViewById(R.id.img_home);
        home.setImageResource(R.drawable.icon_home_blue);
        TextView roatyTextView = (TextView) findViewById(R.id.text_home);
        roatyTextView.setTextColor(getResources().getColor(R.color.text_blue));
        findViewById(R.id.icon_home_indicator).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the coupon pager's adapter with the logged-out one built from the logged-out
     * release slide. Tapping a CouponRow opens its details; other taps pass the view stored in
     * their tag to clipCoupon. If the in-store adapter exists, highlighted and reward continuity
     * coupons are removed from the carousel, and the adapter is set again so the pager redraws.
     */
    private void setupLogoutPager() {
        couponPullPager.removeAllViews();
        allCouponsClippedLayout.setVisibility(View.GONE);

        mCouponPagerAdapter = new LoggedOutPagerAdapter(this, slideLoggedOut, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v instanceof CouponRow) {
                    Intent intent = new Intent(HomeActivity.this, CouponDetailActivity.class);
                    intent.putExtra("EXTRA_COUPON", (Coupon) v.getTag());
                    Utils.launchActivity(HomeActivity.this, intent);
                } else {
                    clipCoupon((View) v.getTag());
                }
            }
        });

        couponPullPager.setAdapter(mCouponPagerAdapter);
        couponPullPager.setEnabled(true);

        // remove already loaded coupons from carousel
        if (inStoreAdapter != null) {
            if (mCouponsList != null) {
                for (Coupon coupon : mCouponsList) {
                    if (coupon.ContinuityOfferHighlighted || coupon.ShowRewardCoupon) {
                        inStoreAdapter.RemoveThisCouponFromCarousel(coupon);
                    }
                }
                inStorePullPager.setAdapter(inStoreAdapter);
                inStorePullPager.setOffscreenPageLimit(inStoreAdapter.getCount());
            }
        }
    }

    /**
     * Shows the digital card tooltip on its own, pointing at the action bar's right button, for
     * logged-in users until it is recorded as complete. Tapping the tooltip opens the card by
     * clicking that button. Only dismissing it or finishing the step records completion; a tap
     * does not.
     */
    private void setupTooltipSceneCard() {
        if (preference.isCompleteOpenDigitalCardTooltip() == false) {
            if (preference.isLogin()) {// digital card icon
                tooltip = (Tooltip) findViewById(R.id.tooltip);
                tooltip.configureSceneOne(this, getString(R.string.tooltip_home_digital_card), actionBar.getRightBtn(),
                        Tooltip.TIP_POSITION.BOTTOM, new Tooltip.OnTooltipListener() {
                            @Override
                            public void onDismiss() {
                                preference.setCompleteOpenDigitalCardTooltip();
                                tooltip.finishTooltip(true);
                            }

                            @Override
                            public void onOverlayClick() {
                            }

                            @Override
                            public void onStepXComplete() {
                                tooltip.finishTooltip(false);
                                preference.setCompleteOpenDigitalCardTooltip();
                            }

                            @Override
                            public void onToolTipClick() {
                                tooltip.finishTooltip(false);
                                actionBar.getRightBtn().performClick();
                            }
                        });
                tooltip.startSceneOne();
            }
        }
    }

    /**
     * Starts the two-step onboarding: step one points at the load-to-card button of the pager's
     * first child, and step two, setupTooltipSceneTwo, points at the card button. isToolTipShown
     * is cleared so the delayed call in setupCouponData does not start it again. It runs only when
     * logged in, when the step is not yet complete, and when the first child is a CouponRow.
     */
    private void setupTooltipSceneOne() {
        if (preference.isCompleteLoadToCardTooltip() == false) {// load to card brief

            if (preference.isLogin()) {
                isToolTipShown = false;
                tooltip = (Tooltip) findViewById(R.id.tooltip);
                if (couponPullPager.getChildAt(0) instanceof CouponRow) {
                    final CouponRow couponRow = (CouponRow) couponPullPager.getChildAt(0);
                    tooltip.configureSceneOne(this, getString(R.string.tooltip_home_load_to_card),
                            couponRow.getLoadToCardBtn(), Tooltip.TIP_POSITION.TOP_RIGHT, new Tooltip.OnTooltipListener() {
                                @Override
                                public void onDismiss() {
                                    couponPullPager.setCustomTag(false);
                                    tooltip.finishTooltip(true);
                                    preference.setCompleteLoadToCardTooltip();
                                }

                                @Override
                                public void onOverlayClick() {
                                }

                                @Override
                                public void onStepXComplete() {
                                    setupTooltipSceneTwo();
                                }

                                @Override
                                public void onToolTipClick() {
                                    couponRow.getLoadToCardBtn().performClick();
                                }
                            });

                    // Moves the pager to page 1 when the logged-in slide is first in order; the
                    // custom tag it sets is cleared when the tooltip is dismissed.
                    showNextDependingOnSlide();
                    tooltip.startSceneOne();
                }
            }
        }
    }

    /**
     * Second onboarding step, reached from step one's onStepXComplete; it reuses the same tooltip
     * view. Unlike setupTooltipSceneCard, a tap here also records completion.
     */
    private void setupTooltipSceneTwo() {
        if (tooltip != null) {
            if (preference.isCompleteOpenDigitalCardTooltip() == false) {// digital card icon
                if (preference.isLogin()) {
                    tooltip.configureSceneX(getString(R.string.tooltip_home_digital_card), actionBar.getRightBtn(),
                            Tooltip.TIP_POSITION.BOTTOM, new Tooltip.OnTooltipListener() {
                                @Override
                                public void onDismiss() {
                                    preference.setCompleteOpenDigitalCardTooltip();
                                    tooltip.finishTooltip(true);
                                }

                                @Override
                                public void onOverlayClick() {
                                }

                                @Override
                                public void onStepXComplete() {
                                    tooltip.finishTooltip(false);
                                    preference.setCompleteOpenDigitalCardTooltip();
                                }

                                @Override
                                public void onToolTipClick() {
                                    tooltip.finishTooltip(false);
                                    actionBar.getRightBtn().performClick();
                                    preference.setCompleteOpenDigitalCardTooltip();
                                }
                            });
                    tooltip.startSceneX();
                }
            }
        }
    }

    /**
     * Set up the views.
     *
     * @param isLogin
     *            The logged in bool.
     */
    private void setupViews(final boolean isLogin) {
        LinearLayout barContainer = (LinearLayout) findViewById(R.id.bar_container);
        // The header bar is emptied and filled again on every call: onCreate, onResume, the login
        // result and logout all call this. The view references below are therefore looked up again
        // each time.
        barContainer.removeAllViews();

        if (isLogin) {
            // The gesture listener goes on the sliding panel for logged-in users only.
            gestureDetector = new GestureDetector(new PagerGuesture());
            gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
            mSlidingUpPanel.setOnTouchListener(gestureListener);
            // Logs a navigation event whenever the panel is expanded; closePanel(Runnable) may
            // swap this listener out.
            mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelAnchored(final View panel) {

                }

                @Override
                public void onPanelCollapsed(final View panel) {

                }

                @Override
                public void onPanelExpanded(View panel) {
                    SDMAnalytics.getInstance(HomeActivity.this).event("Navigation", "Tap", "More");
                }

                @Override
                public void onPanelHidden(View panel) {

                }

                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }
            });

            View.inflate(this, R.layout.layout_welcomebar, barContainer);

            barContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Utils.launchActivity(HomeActivity.this, MyOptimumActivity.class);

                    SDMAnalytics.getInstance(HomeActivity.this).event("Home Screen", "Tap", "Points Bar");
                }
            });

            mName = (TextView) findViewById(R.id.my_optimum_name);
            mPoints = (TextView) findViewById(R.id.my_optimum_points);
            mValues = (TextView) findViewById(R.id.opt_values);
            dollarSign = (TextView) findViewById(R.id.opt_values_dollar);
            mCoupons = (TextView) findViewById(R.id.my_optimum_values);
            mNewCoupon = (TextView) findViewById(R.id.badge_count);
            mLoadedCouponLayout = (RelativeLayout) findViewById(R.id.loaded_coupon_layout);
            mLoadedCouponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Utils.launchActivity(HomeActivity.this, DigitalCardActivity.class);

                    SDMAnalytics.getInstance(HomeActivity.this).event("Home Screen", "Tap", "Digital Card");
                }
            });
            // A cached profile fills the header at once; without one the header stays blank until
            // a points or profile reply arrives.
            Profile profile = ((SDMApplication) getApplication()).getProfile();
            if (profile != null) {
                mName.setText(getString(R.string.welcome_name, profile.Name.FirstName));
                String couponCount = Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this));
                setPointInfo(profile.TotalPoints, profile.PointsValue, couponCount);

                mAccount.setText(getString(R.string.name_opt_account, profile.Name.FirstName));

            }

            TextView textView = (TextView) findViewById(R.id.icon_logout);
            textView.setText(getString(R.string.log_out));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_logout, 0, 0, 0);
        } else {
            // Logged-out header: the login bar has no click handler, the badges are hidden, the
            // logged-out pager is installed and the points are cleared.
            View.inflate(this, R.layout.layout_loginbar, barContainer);

            barContainer.setOnClickListener(null);

            mAccount.setText(getString(R.string.opt_account));

            TextView textView = (TextView) findViewById(R.id.icon_logout);
            textView.setText(getString(R.string.log_in));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_login, 0, 0, 0);
            findViewById(R.id.badge_count).setVisibility(View.INVISIBLE);
            actionBar.setRightBadge(null);

            setupLogoutPager();

            setPointInfo(null);
        }
    }

    /**
     * Shows the card-activated dialog built from the shared activate layout, with the plastic card
     * request and welcome title hidden. The message includes the profile's email, or an empty
     * string when there is none. A null or empty card number shows nothing.
     */
    private void showActivateDialog(final String cardNumber) {
        if (cardNumber != null && !TextUtils.isEmpty(cardNumber)) {
            View view = View.inflate(this, R.layout.dialog_activate, null);
            View requestLayout = view.findViewById(R.id.request_plastic_card_layout);
            requestLayout.setVisibility(View.GONE);
            View welcomeTitle = view.findViewById(R.id.welcome_title);
            welcomeTitle.setVisibility(View.GONE);
            TextView cardText = (TextView) view.findViewById(R.id.card_num);
            cardText.setText(getString(R.string.card_num_head) + " " + SDMUtils.formatCardNumber(cardNumber));

            SDMTextView title = (SDMTextView) view.findViewById(R.id.activate_title);
            if (((SDMApplication) getApplication()).getProfile() != null &&
                    ((SDMApplication) getApplication()).getProfile().Email != null) {
                title.setText(getString(R.string.you_can_now_scan, ((SDMApplication) getApplication()).getProfile().Email));
            } else {
                title.setText(getString(R.string.you_can_now_scan, ""));
            }

            dialog = new SDMDialog(this);
            dialog.setContent(view);
            dialog.setTitle(R.string.card_activated);
            dialog.setPositiveButton(getString(R.string.ok));
            dialog.show();
        }
    }

    /**
     * Sets the clipped coupon number.
     *
     * @param clippedCouponNumber
     *            The string format of the clipped coupon number.
     */
    private void showClippedCouponNumber(final String clippedCouponNumber) {
        // Empty input leaves both views unchanged. The action bar badge is hidden for "0" and
        // shows the number otherwise. mCoupons exists only after the logged-in header has been
        // inflated.
        if (!TextUtils.isEmpty(clippedCouponNumber)) {
            if (mCoupons != null) {
                mCoupons.setText(clippedCouponNumber);
            }
            if (actionBar != null) {
                actionBar.setRightBadge((clippedCouponNumber.equals("0")) ? null : clippedCouponNumber);
            }
        }
    }

    private void showCouponBadge() {
        // The database's count of unseen coupons is shown on the badge, which is hidden when the
        // count is zero.
        long count = DatabaseUtils.getUnseenCouponCount(this);
        if (mNewCoupon != null) {
            if (count > 0) {
                mNewCoupon.setText(Long.toString(count));
                mNewCoupon.setVisibility(View.VISIBLE);
            } else {
                mNewCoupon.setVisibility(View.GONE);
            }
        }
    }

    private void showNextDependingOnSlide() {
        // Only a logged-in slide with OrderNumber 1 moves the pager to page 1 and sets its custom
        // tag.
        if (slideLoggedIn != null && slideLoggedIn.OrderNumber == 1) {
            couponPullPager.setCurrentItem(1);
            couponPullPager.setCustomTag(true);
        }
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgress() {
        // Shows the dialog only on the first call for this activity. firstRefresh is never set
        // back, so later loads run without the dialog and rely on the swipe spinner.
        if (firstRefresh) {
            progressDialog.show();
            firstRefresh = false;
        }
    }

    /**
     * Shows the welcome dialog with the card number and the activate title hidden. Yes requests a
     * physical card and No does nothing. A null or empty number shows nothing.
     */
    private void showWelcomeDialog(final String cardNumber) {
        if (cardNumber != null && !TextUtils.isEmpty(cardNumber)) {
            View view = View.inflate(this, R.layout.dialog_activate, null);

            TextView cardText = (TextView) view.findViewById(R.id.card_num);
            cardText.setText(getString(R.string.card_num_head) + " " + SDMUtils.formatCardNumber(cardNumber));
            View activateTitle = view.findViewById(R.id.activate_title);
            activateTitle.setVisibility(View.GONE);

            dialog = new SDMDialog(this);
            dialog.setContent(view);
            dialog.setTitle(R.string.welcome_to_optimum);
            dialog.setTitleColor(getResources().getColor(R.color.sdm_red));
            dialog.setPositiveButton(getString(R.string.yes));
            dialog.setNegativeButton(getString(R.string.no));

            dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                @Override
                public void onDialogNegativeClick(final SDMDialog dialog) {
                }

                @Override
                public void onDialogPositiveClick(final SDMDialog dialog) {
                    requestUpdateCardType();
                }
            });
            dialog.show();
        }
    }

    /**
     * Stops the swipe refresh
     */
    private void stopRefreshProgress() {
        // Also cancels the 15 s fallback posted by onRefresh, so it cannot fire later.
        mSwipeLayout.setRefreshing(false);
        if (mStopProgress != null) {
            mStopProgress.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Updates the activity's content.
     */
    private void updateContent(final boolean showDialog, final boolean dontUseCache) {

        // Shows the progress dialog when asked; showProgress shows it only on its first call. The
        // boolean resource flag picks between two navigation layouts, then home data is requested.
        // Logged in, points come from the cached profile unless dontUseCache is set or there is no
        // profile. The pager is then rebuilt from the database.
        if (showDialog) {
            showProgress();

        }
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

        requestHomeData();
        if (preference.isLogin()) {
            Profile profile = ((SDMApplication) getApplication()).getProfile();
            // A cached profile counts as a finished points request, so hideProgress does not wait
            // for a request that was never sent.
            if (profile == null || dontUseCache) {
                requestGetPoints();
            } else {
                setPointInfo(profile.TotalPoints, profile.PointsValue,
                        Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
                isGetPointsRequestComplete = true;
            }
        }
        getCouponData();
    }

    /**
     * Updates the panel height.
     */
    private void updatePanelHeight() {
        // After the first layout, fixes the navigation panel's height at its measured value and
        // stores it in panelHeight. The listener removes itself, so this happens once per call.
        final View navPanel = findViewById(R.id.navigation_panel);
        navPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int temHeight = navPanel.getHeight();
                ViewGroup.LayoutParams layoutParam = navPanel.getLayoutParams();
                layoutParam.height = temHeight;
                panelHeight = layoutParam.height;
                navPanel.setLayoutParams(layoutParam);
                navPanel.invalidate();
            }
        });
    }

    /**
     * Both location failure callbacks mark the closest store ready with no store and stop the
     * location manager, so the store button falls back to the store finder.
     */
    @Override
    public void OnGetLocationFailed(int errorCode) {
        ((SDMApplication) getApplication()).setClosestStoreReady(true);
        LocationManager.getInstance(this).deactivate();
    }

    @Override
    public void OnTimeout() {
        ((SDMApplication) getApplication()).setClosestStoreReady(true);
        LocationManager.getInstance(this).deactivate();
    }

    /**
     * Returns isTPRsAvailable, the TPR flag from the coupon reply or the launching intent.
     */
    public boolean isFlyersAvailable() {
        return isTPRsAvailable;
    }

    /**
     * Returns what checkTPR found in the last home data carousel.
     */
    public boolean isTPRAvaiable() {
        return isTPRAvailable;
    }

    /**
     * Buttons are told apart by their drawable id. The card button opens the digital card. The
     * location button opens the favourite store when there is one. Otherwise it opens the store
     * finder when location permission is missing or the lookup has finished without a store. In
     * every other case it opens the closest-store info screen, first restarting the lookup if no
     * store is known yet. Example: no favourite, permission granted, lookup still pending leads to
     * the info screen.
     */
    @Override
    public void onActionBarButtonClick(final int id) {
        if (id == R.drawable.icon_card) {
            Intent intent = new Intent(this, DigitalCardActivity.class);
            SDMUtils.launchActivityWithTabEffect(this, intent);
            if (preference.isLogin()) {
                SDMAnalytics.getInstance(this).event("Home Screen", "Tap", "Digital Card");
            } else {
                SDMAnalytics.getInstance(this).event("Home Screen (not logged in) ", "Tap", "Digital Card");
            }
        } else if (id == R.drawable.icon_location) {
            Store favStore = ((SDMApplication) getApplication()).getFavoriteStore();
            Store closestStore = ((SDMApplication) getApplication()).getClosestStore();

            boolean isClosestStoreReady = ((SDMApplication) getApplication()).isClosestStoreReady();
            int permissionCheck = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if (favStore != null) {
                Intent intent = new Intent(this, StoreInfoActivity.class);
                intent.putExtra("store_info_mode", "favorite_store_mode");
                Utils.launchActivity(this, intent);
            } else {
                if ((closestStore == null && isClosestStoreReady) || permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Utils.launchActivity(HomeActivity.this, StoreFinderActivity.class);
                } else {
                    if (closestStore == null) {
                        requestLocation();
                    }
                    Intent intent = new Intent(this, StoreInfoActivity.class);
                    intent.putExtra("store_info_mode", "closest_store_mode");
                    Utils.launchActivity(this, intent);
                }
            }

            if (preference.isLogin()) {
                SDMAnalytics.getInstance(this).event("Home Screen", "Tap", "Store Finder");
            } else {
                SDMAnalytics.getInstance(this).event("Home Screen (not logged in) ", "Tap", "Store Finder");
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful LOGIN result rebuilds the header as logged in and reloads all content;
        // a cancelled login leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN:
                    setupViews(true);
                    TextView btn_logout = (TextView) findViewById(R.id.icon_logout);
                    btn_logout.setText(getString(R.string.signout));
                    setContents();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open panel. Otherwise it starts the launcher's home screen
        // instead of calling super, so back does not finish this activity.
        if (mSlidingUpPanel.isPanelExpanded()) {
            mSlidingUpPanel.collapsePanel();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Public click handler dispatched by view id. Items that use closePanel(Runnable) open their
     * screen only after the panel has collapsed; the others open the screen first and collapse the
     * panel alongside.
     */
    public void onClick(final View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
            case R.id.login_join: {
                intent = new Intent(this,
                        LoginActivity.class);
                intent.putExtra("EXTRA_LOGIN_MODE", 0);
                startActivityForResult(intent, LOGIN);
                // Set back so the points count-up plays again after this login.
                firstTimeIncrementalAnimation = true;
                break;
            }
            case R.id.btn_join:
                Utils.launchActivity(this, SignUpActivity.class);
                break;
            case R.id.view_other_coupons_btn:
                SDMUtils.launchActivityWithTabEffect(this, CouponActivity.class);
                break;
            case R.id.icon_home:
                closePanel();
                break;
            case R.id.icon_coupon:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        SDMUtils.launchActivityWithTabEffect(HomeActivity.this, CouponActivity.class);
                    }
                });
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Coupons");
                break;
            case R.id.icon_flyer:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(HomeActivity.this, FlyerActivity.class);
                        intent.putExtra("EXTRA_FLAYER_TYPE", 2);
                        SDMUtils.launchActivityWithTabEffect(HomeActivity.this, intent);
                    }
                });
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "eFlyer");
                break;
            case R.id.icon_pharamcy:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getBoolean(R.bool.isPharmaprix)) {
                            SDMUtils.launchActivityWithTabEffect(HomeActivity.this, PharmaActivity.class);
                        } else {
                            openPharmacyUrl();
                        }
                    }
                });
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Pharmacy");
                break;
            case R.id.icon_stores:
            case R.id.icon_store:
                Utils.launchActivity(this, StoreFinderActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Store Finder");
                break;
            case R.id.icon_account:
                Utils.launchActivity(this, MyOptimumActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Optimum Account");
                break;
            case R.id.icon_scan_my_card: {
                SDMUtils.launchActivityWithTabEffect(this, DigitalCardActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Digital Card");
                break;
            }
            case R.id.icon_shopping_list: {
                SDMUtils.launchActivityWithTabEffect(this, ShoppingListActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Shopping List");
                break;
            }
            case R.id.icon_settings:
                Utils.launchActivity(this, SettingsActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Settings");
                break;
            case R.id.icon_logout: {

                // Three cases. Logged in with remember-me: a confirm dialog with the card number
                // and email, where the negative (OK) button logs out and the positive (Cancel)
                // does nothing. Logged in without remember-me: a yes/no/cancel dialog where yes
                // and no both log out and differ only in the remember-me value they store. Logged
                // out: the login screen opens with the stored coordinates.
                if (preference.isLogin() && preference.getRememberMe()) {
                    View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.view_sdm_logout_dialog, null);

                    TextView opNumberTextView = (TextView) view.findViewById(R.id.logout_optimum_number);
                    opNumberTextView.setText(SDMUtils.getFormatedCardNumber(this));

                    TextView emailTextView = (TextView) view.findViewById(R.id.logout_email);
                    Profile profile = ((SDMApplication) getApplication()).getProfile();

                    if (profile != null && !TextUtils.isEmpty(profile.Email)) {
                        emailTextView.setText(profile.Email);
                    } else {
                        emailTextView.setText("");
                    }

                    dialog = new SDMDialog(this);
                    dialog.setTitle(R.string.logout_title);
                    dialog.setContent(view);
                    dialog.setPositiveButton(getString(R.string.cancel));
                    dialog.setNegativeButton(getString(R.string.ok));
                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                        @Override
                        public void onDialogNegativeClick(final SDMDialog dialog) {
                            // Order: preferences, then application user data, then the logged-out
                            // header. The menu item is then relabelled to log in and the panel
                            // closed.
                            preference.logout();
                            ((SDMApplication) getApplication()).removeUserInfo();
                            setupViews(false);
                            TextView btn_logout = (TextView) findViewById(R.id.icon_logout);
                            btn_logout.setText(getString(R.string.log_in));
                            closePanel();
                            SDMAnalytics.getInstance(HomeActivity.this).event("Navigation", "Tap", "Log Out");
                        }

                        @Override
                        public void onDialogPositiveClick(final SDMDialog dialog) {
                        }
                    });
                    dialog.show();

                } else {
                    if (preference.isLogin()) {
                        SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Log Out");

                        dialog = new SDMDialog(this);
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
                            public void onDialogNegativeClick(final SDMDialog dialog) {
                                preference.setRememberMe(false);

                                logout();
                            }

                            @Override
                            public void onDialogPositiveClick(final SDMDialog dialog) {
                                preference.setRememberMe(true);

                                logout();
                            }

                            private void logout() {
                                preference.logout();
                                ((SDMApplication) getApplication()).removeUserInfo();
                                setupViews(false);
                                TextView btn_logout = (TextView) findViewById(R.id.icon_logout);
                                btn_logout.setText(getString(R.string.log_in));
                                closePanel();
                                SDMAnalytics.getInstance(HomeActivity.this).event("Navigation", "Tap", "Log Out");
                            }
                        });
                        dialog.show();
                    } else {
                        intent = new Intent(getApplicationContext(),
                                LoginActivity.class);

                        intent.putExtra("EXTRA_LOGIN_MODE", 0);

                        // The coordinates come from the launching intent and are -1.0 when it did
                        // not carry them.
                        intent.putExtra("EXTRA_LONGITUDE", mLongtiude);
                        intent.putExtra("EXTRA_LATITUDE", mLatitude);
                        startActivityForResult(intent, LOGIN);
                        closePanel();
                        firstTimeIncrementalAnimation = true;
                    }
                }

                break;
            }
            case R.id.btn_join_optimum:
                Utils.launchActivity(this, SignUpActivity.class);
                break;
            case R.id.loaded_coupon_layout: {
                Utils.launchActivity(this, DigitalCardActivity.class);
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Routes the launch before building the screen. A stored load-to-card secure card with no
        // data URI hands off to LoadingCouponByEmailActivity and finishes without a layout.
        // Otherwise all stored load-to-card state is cleared, the layout is built, and the
        // logged-in requests, slides, header, rating prompt, content and home dialog follow in
        // that order.
        super.onCreate(savedInstanceState);

        // isLogin is read here and again in onResume; listeners such as mAddCouponPubliclyListener
        // test this field rather than the preference.
        isLogin = preference.isLogin();
        savedCardNumber = preference.getCardNumber();

        maskedCardNumber = preference.getL2C_MaskedCardNumber();

        Intent intent = getIntent();

        Uri openURI = intent.getData();

        // Config is fetched only for launches with a data URI; its reply runs checkVersion, which
        // then handles the load-to-card link.
        if (openURI != null) {
            getConfigRequest();
        }

        SDMPreference preference = SDMPreference.getInstance(this);

        // A stored value with more than one character counts as a pending load-to-card flow; an
        // empty or one-character value does not.
        if (preference.getL2C_SecureCard().length() > 1 && openURI == null) {
            Intent mIntent = new Intent(this, LoadingCouponByEmailActivity.class);
            Utils.launchActivity(this, mIntent);
            finish();
        } else {
            preference.setL2C_SecureCard("");
            preference.setL2C_IdentityToken("");
            preference.setL2C_CouponId("");
            preference.setL2C_SavedCardNum("");
            preference.setL2C_MaskedCardNumber("");
            setContentView(R.layout.activity_home);
            mBaseLayout = (FrameLayout) findViewById(R.id.root);
            actionBar = (ActionBar) findViewById(R.id.actionbar);
            actionBar.setActionBarClickListener(this);
            actionBar.setRightBadge(null);

            RelativeLayout coupons_clipped_layout = (RelativeLayout) findViewById(R.id.layout_all_coupons_clipped);
            allCouponsClippedLayout = (ShadowLayout) coupons_clipped_layout
                    .findViewById(R.id.layout_all_coupons_clipped);
            allCouponsClippedLayout.setVisibility(View.GONE);
            allCouponsClippedLayout.setShadowDepth(0.1f);
            mHandler = new Handler();

            setupBottomNav();

            progressDialog = new SDMProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    JoomoManager.getInstance().getAPIManager().cancelRequest(this);
                }
            });
            mAccount = (TextView) findViewById(R.id.icon_account);
            // -1.0 stands in for a coordinate the intent did not carry.
            mLongtiude = intent.getDoubleExtra("EXTRA_LONGITUDE", -1.0d);
            mLatitude = intent.getDoubleExtra("EXTRA_LATITUDE", -1.0d);
            isTPRsAvailable = intent.getBooleanExtra("EXTRA_TPRS_AVAIABLE", false);

            pharmacyLayout = (RelativeLayout) findViewById(R.id.icon_pharamcy);
            storesLayout = (RelativeLayout) findViewById(R.id.icon_stores);
            storesTextView = findViewById(R.id.icon_store);
            storesDividerLine = findViewById(R.id.icon_store_divider);

            initView();

            // isGetPointsComplete is cleared before requestPoints so the dialog waits for it;
            // requestCouponList clears its own flag.
            if (isLogin) {
                isGetPointsComplete = false;
                requestPoints();
                requestCouponList();
            }

            requestSlideList();
            setupViews(isLogin);
            try {
                // The prompt appears when the remind count is a multiple of the configured
                // frequency: with frequency 5 it shows at counts 0, 5 and 10. A missing config
                // row, a non-numeric value or a frequency of 0 throws, the exception is caught and
                // no prompt appears.
                if (this.preference.hasRatingDone() == false) {
                    Config config = DatabaseUtils.getConfig(this, ConfigKey.APP_RATING_FREQUENCY.toString());
                    if (this.preference.getRatingRemindCount() % Integer.valueOf(config.Value) == 0) {
                        showRatingDialog();
                        SDMAnalytics.getInstance(this).screen("Ratings and Reviews");
                    }
                }
            } catch (Exception e) {
            }
            setContents();
            checkHomeDialog(intent);
            ((SDMApplication) getApplication()).homeScreenVisited = true;
        }
    }

    /**
     * For errors not already handled, the progress is closed (subject to its flags) and the coupon
     * pager that clipCoupon disabled is enabled again.
     */
    @Override
    public void onError(boolean error_was_handled, String message, int errorCode, String method_name) {
        if (!error_was_handled) {
            hideProgress();
            couponPullPager.setEnabled(true);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // The first fix starts the closest-store lookup and the location manager is stopped, so
        // each requestLocation leads to one lookup.
        getClosestStore(location.getLatitude(), location.getLongitude());
        LocationManager.getInstance(this).deactivate();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        // A data URI with no host, or a host other than "home", is a deep link: DeepLinksHelper
        // handles it, and mIsDeepLink makes the next onResume skip its refresh. Any other intent
        // checks for a load-to-card link and reloads the logged-in data, slides, content and home
        // dialog.
        if (data != null && (data.getHost() == null || !data.getHost().equals("home"))) {
            mIsDeepLink = true;
            String host = data.getHost();
            if (preference.isLogin()) {
                DeepLinksHelper.handleDeepLink(this, data);
            } else {
                DeepLinksHelper.handleDeepLinkWithoutLogin(this, data);
            }


        } else {
            CheckL2CData(intent);

            if (preference.isLogin()) {
                requestPoints();
                requestCouponList();
            }

            requestSlideList();
            setContents();
            checkHomeDialog(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the dialog stored in the dialog field is dismissed; the rating and reward dialogs
        // are left as they are.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Refreshes the home content when the screen is pulled down.
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads everything, bypassing the cached profile and without the
        // progress dialog. A 15 s fallback stops the spinner if no reply arrives;
        // stopRefreshProgress cancels that fallback when any reply reaches hideProgress.
        mSwipeLayout.setRefreshing(true);

        updateContent(false, true);
        if (preference.isLogin()) {
            requestCouponList();
        }

        requestSlideList();

        mStopProgress = new Handler();
        mStopProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 15000);
    }

    @Override
    protected void onResume() {

        // There are three paths. During a load-to-card flow, or right after a deep link, only the
        // base onResume runs and the deep-link flag is cleared. Otherwise the views are wired
        // again, the header is rebuilt from the current login state, logged-in coupon data is
        // reloaded from the database, and crash recovery runs if the profile was lost. Each path
        // calls super.onResume exactly once, as the platform requires.
        if (!L2C_FlowIsRunning) {
            if (!mIsDeepLink) {
                initView();

                // Tab-style launches turn off the enter transition.
                if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_TAB_EFFECT", false) == true) {
                    this.overridePendingTransition(0, 0);
                }

                super.onResume();
                stopRefreshProgress();

                isLogin = preference.isLogin();
                setupViews(isLogin);

                SDMPreference preference = SDMPreference.getInstance(this);

                if (preference != null) {
                    // Revisited becomes "Y" when the user comes back after every coupon was
                    // loaded; getCouponData sets it back to "N" while coupons remain.
                    if (preference.getCouponLoadComplete().equals("Y")) {
                        preference.setCouponRevisited("Y");
                    }
                }

                if (isLogin) {
                    showClippedCouponNumber(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
                    SDMAnalytics.getInstance(this).screen("Home Screen");
                    getCouponData();
                } else {
                    SDMAnalytics.getInstance(this).screen("Home Screen (not logged in) ");
                }
                SDMUtils.checkForCrashes(this);

                // A logged-in user with no profile in the application object, for example after
                // the process was restarted, gets the profile and points fetched again.
                if (isLogin && ((SDMApplication) getApplication()).getProfile() == null) {
                    recoverFromCrash();
                }

                Intent intent = getIntent();
                if (intent != null && intent.getBooleanExtra("EXTRA_VIA_PUSH", false) == true) {
                    SDMAnalytics.getInstance(this).event("Push Notification", "Tap", "Opened Push Notification");
                }
                showCouponBadge();
            } else {
                super.onResume();

                mIsDeepLink = false;
            }
        } else {
            super.onResume();

            mIsDeepLink = false;
        }
    }

    @Override
    public void recoverFromNetworkError() {
        // Reloads with the dialog requested and the cached profile bypassed; showProgress shows
        // the dialog only if it has not appeared before.
        updateContent(true, true);
    }

    @Override
    public void recoverFromServerError() {
        // Same reload as the network case, bypassing the cached profile.
        updateContent(true, true);
    }

    /**
     * Rebuilds the logged-in coupon pager and does nothing when logged out. The input is sorted in
     * place with DefaultCouponComparator, then the first COUPON_LIMIT (8) coupons whose display
     * end is still ahead are kept; 12 eligible coupons give the first 8 after sorting. Swiping is
     * turned off for a single page. A stored load position is restored and capped at the last
     * coupon: position 5 with 4 coupons selects item 3.
     */
    public void setupCouponData(final List<Coupon> couponList2, final boolean isTop3ViewAll,
                                final boolean needViewOtherCoupon, final boolean needShowViewAll) {

        if (preference.isLogin()) {

            // get the top coupons
            couponList = new ArrayList<Coupon>();
            if (couponList2 != null) {
                // The sort reorders the caller's list.
                Collections.sort(couponList2, new DefaultCouponComparator());

                Date now = new Date();
                for (int i = 0; i < couponList2.size() && couponList.size() < COUPON_LIMIT; i++) {
                    if (now.getTime() < couponList2.get(i).DisplayEndDate.getTime()) {
                        couponList.add(couponList2.get(i));
                    }
                }
            }

            if (couponList != null) {
                int indicatorSize = (int) getResources().getDimension(R.dimen.home_indicator_size);
                int indicatorMargin = (int) getResources().getDimension(R.dimen.margin_2times);
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                        indicatorSize, indicatorSize);
                layoutParams.setMargins(indicatorMargin, 0, indicatorMargin, 0);

                couponPullPager.removeAllViews();

                mCouponPagerAdapter = new CouponPagerAdapter(this, couponList, slideLoggedIn, new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if (v instanceof CouponRow) {
                            Intent intent = new Intent(HomeActivity.this, CouponDetailActivity.class);
                            intent.putExtra("EXTRA_COUPON", (Coupon) v.getTag());
                            Utils.launchActivity(HomeActivity.this, intent);
                        } else {
                            // The button's tag is its row; after the request starts, the row's
                            // button shows state 2.
                            clipCoupon((View) v.getTag());
                            ((CouponRow) v.getTag()).setLoadBtnText(2, false);
                        }
                    }
                }, isTop3ViewAll, needViewOtherCoupon, needShowViewAll);
                couponPullPager.setAdapter(mCouponPagerAdapter);
                // Every page stays attached, so the page removed after a load disappears without
                // other pages being rebuilt.
                couponPullPager.setOffscreenPageLimit(mCouponPagerAdapter.getCount());

                if (mCouponPagerAdapter.getCount() > 0) {

                    allCouponsClippedLayout.setVisibility(View.GONE);
                    couponPullPager.setVisibility(View.VISIBLE);
                    couponPullPager.setEnabled(true);

                    // The slide-in animation plays only for the first non-empty pager of this
                    // activity.
                    if (firstTimeSlideCouponAnimation) {
                        couponPullPager.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_right_to_left_with_heartbeat));
                        firstTimeSlideCouponAnimation = false;
                    }

                    if (mCouponPagerAdapter.getCount() == 1) {
                        couponPullPager.setPagingEnabled(false);
                    } else {
                        couponPullPager.setPagingEnabled(true);
                    }

                } else {
                    couponPullPager.setEnabled(false);
                }

                if (mLoadedPosition != -1) {
                    if (mLoadedPosition >= couponList.size()) {
                        couponPullPager.setCurrentItem(couponList.size() - 1);
                    } else {
                        couponPullPager.setCurrentItem(mLoadedPosition);
                    }
                }
            }

            // When no dialog is showing, the load-to-card tooltip is tried 250 ms later, and only
            // while isToolTipShown is still true. setupTooltipSceneOne needs the pager's first
            // child, which may not exist right after setAdapter.
            if (!progressDialog.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isToolTipShown) {
                            setupTooltipSceneOne();
                        }
                    }
                }, 250);
            }
        }
    }

    /**
     * Builds a new rating dialog unless one is already showing. Yes opens the store listing and No
     * opens feedback; both record the rating as done, so onCreate stops prompting. Dismiss only
     * closes the dialog, so onCreate's check can show it again later.
     */
    public void showRatingDialog() {
        LogUtility.i(TAG, "SHOWING RATE APP");

        if (rateAppDialog == null || !rateAppDialog.isShowing()) {
            rateAppDialog = new Dialog(this, R.style.custom_dialog_theme);
            rateAppDialog.setContentView(R.layout.dialog_rating);

            TextView rateAppNo = (TextView) rateAppDialog.findViewById(R.id.rating_dialog_no);
            TextView rateAppYes = (TextView) rateAppDialog.findViewById(R.id.rating_dialog_yes);
            TextView rateAppDismiss = (TextView) rateAppDialog.findViewById(R.id.rating_dialog_dismiss);

            rateAppNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDMAnalytics.getInstance(HomeActivity.this).event("Ratings and Reviews", "Tap", "No Review");

                    Utils.launchActivity(HomeActivity.this, FeedbackActivity.class);
                    preference.setRatingDone(true);
                    rateAppDialog.dismiss();
                }
            });

            rateAppYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDMAnalytics.getInstance(HomeActivity.this).event("Ratings and Reviews", "Tap", "Yes Review");

                    SDMUtils.redirectToMarket(getApplicationContext());

                    preference.setRatingDone(true);
                    rateAppDialog.dismiss();
                }
            });

            rateAppDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDMAnalytics.getInstance(HomeActivity.this).event("Ratings and Reviews", "Tap", "Dismiss Review");
                    rateAppDialog.dismiss();
                }
            });

            rateAppDialog.show();
        }
    }

    /**
     * isForFlyers is true only when categories came back, and the coupon pager is then told to
     * refresh.
     */
    public void updateDatabaseForCatResponse(final OfferByCategoryResponse offerByCategoryResponse) {
        isForFlyers = offerByCategoryResponse.CategoryList != null && offerByCategoryResponse.CategoryList.size() > 0;
        mCouponPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Flyers count as available when either the page list or the page data is non-empty; && binds
     * tighter than ||. For example, an empty page list with 3 page data entries gives true. When
     * both are empty, the category request decides instead.
     */
    public void updateDatabaseForPageResponse(final OfferByPageResponse offerByPageResponse, final int pageNo) {
        isForFlyers = (offerByPageResponse.FlyerPageList != null && offerByPageResponse.FlyerPageList.size() > 0 || offerByPageResponse.FlyerPageData != null
                && offerByPageResponse.FlyerPageData.size() > 0);
        if (!isForFlyers) {
            requestOfferByCategory(null);
        } else {

            mCouponPagerAdapter.notifyDataSetChanged();

        }
    }
}
