/*
 * Shows a flyer as a horizontally paged strip of page images stacked above a grid of the offers on
 * the current page, all inside a vertical scroll view whose offset decides the mode. Scrolling to
 * 0 is "full mode", where the pager is scaled up and a gesture overlay takes the touches;
 * scrolling to minViewPagerHeight is "page mode", where the offer grid shows beneath. Offers are
 * fetched per page with OfferByPageRequest, handed to the activity's
 * updateDatabaseForPageResponse, and rendered through showContents, which caches them in
 * mOfferList by pager position. setActivity must run first, because it triggers inflation and the
 * first request. Touch, scroll, page-change and animation callbacks share the mode flags, cached
 * lists and pending Runnables held in fields.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.FlyerActivity;
import ca.telmefen.android.shoppers.sdm.activities.FlyerOfferDetailsActivity;
import ca.telmefen.android.shoppers.sdm.activities.FlyerZoomPageActivity;
import ca.telmefen.android.shoppers.sdm.adapters.FlyerPagerAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.OfferAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferByPageRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByPageResponse;
import ca.telmefen.android.shoppers.sdm.model.Flyer;
import ca.telmefen.android.shoppers.sdm.model.Offer;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

/**
 * The view is also the API error listener for its own requests, so request failures arrive in
 * onError and onGlobalError. Passing `this` to cancelRequest cancels whatever requests were
 * registered with it.
 */
public class FlyerByPageView extends RelativeLayout implements View.OnTouchListener, OfferAdapter.OfferAddListener, APIResponseErrorListener {

    private String TAG = "FlyerByPageView";
    
    // constants
    private final float THRESHOLD_PAGE_MODE = 0.5f;
    /**
     * Both thresholds are fractions of screenHeight, compared with on-screen Y positions and
     * scroll offsets. With a 2000 px screen, page mode covers 1000 to 1400 px and full mode lies
     * above 1400 px.
     */
    private final float THRESHOLD_FULL_MODE = 0.7f;

    // adapters and task
    private OfferAdapter offerAdapter;
    private FlyerPagerAdapter mPagerAdapter;
    /**
     * Posted with a 200 ms delay and removed before each new post, so only the latest
     * high-resolution load runs.
     */
    private Runnable mGetHighResolutionImgTask;
    /**
     * The debounced offer refresh from updateOfferList. cancelSetOffers removes it when the pager
     * starts moving.
     */
    private Runnable mRequestOfferListTask;

    // context and activity
    private FlyerActivity mActivity;
    private Context mContext;
    private View mRootView;

    // analytics
    private AdvancedAnalytics analyticsOnVisible;

    // screen size
    private int screenWidth;
    private int screenHeight;
    /**
     * The scroll offset at which the view is in page mode: the root height minus the pager's
     * content height. It stays -1 until setLayoutLocation measures a shown pager.
     */
    private int minViewPagerHeight = -1;
    /**
     * Equals the root view height. It becomes the height of the invisible header, so the grid
     * starts one full screen below the top of the scroll content.
     */
    private int maxViewPagerHeight = -1;

    // offer
    private int currentFlyerPosition;
    private float maxScale = -1.0f;
    /**
     * Page thumbnails of the unexpired flyers. Code that reads it for pager position p uses index
     * p + 1.
     */
    private List<Flyer.PageThumbnail> mThumbnailList = new ArrayList<>();
    /**
     * Cached offers per pager position, holding one list per thumbnail. An empty list means the
     * page has not been fetched yet.
     */
    private List<List<Offer>> mOfferList = new ArrayList<>();
    
    // views
    private SDMTextView fullPageErrorMsg;
    private ImageView fullPageErrorImg;
    private SDMTextView gridErrorMsg;
    private ImageView gridErrorImg;
    private TextView scrollHandleDate;
    private TextView scrollHandleTitle;
    private View scrollHint;

    private LinearLayout scrollViewHandle;
    private LinearLayout scrollViewInvisibleHeader;
    private LinearLayout scrollViewInvisibleFooter;
    private LinearLayout errorLayout;
    private LinearLayout gridErrorLayout;
    private LinearLayout gridLoadingLayout;
    private LinearLayout loadMoreLayout;
    private LinearLayout mGestureDetectorLayout;

    private FrameLayout gridViewWrapper;

    private ExpandableHeightGridView mGridView;

    private FlyerScrollView mScrollView;
    private FlyerViewPager mViewPager;
    private ImageView zoomBtn;
    
    // gesture detector
    private GestureDetector gestureDetector;
    
    // paging
    private String pagingCursor;
    
    // scroll
    private boolean startScrollingOnViewPager = false;

    // flags
    private boolean lockGridView = true;
    /**
     * Set while the pager is dragging or settling. A pending refresh that finds it set clears it
     * and does nothing.
     */
    private boolean isRefreshCanceled = false;
    private boolean isScrollAdjusted = false;
    private boolean isViewPagerSet = false;
    private boolean isFullPageMode = false;
    private boolean isZoomed = false;

    /**
     * Page numbers whose "Scroll" analytics event has already been sent, so each page reports at
     * most once.
     */
    private Set<String> firstScrollStatusPerPage = new HashSet<>();
    /**
     * Makes the first scroll callback after creation send no analytics; that callback is typically
     * caused by the initial programmatic scroll.
     */
    private boolean firstScroll = true;
    /**
     * Lets setVisibility skip the page-mode animation on the first time the view becomes visible.
     */
    boolean isShownOnce = false;

    public FlyerByPageView(Context context) {
        super(context);
        mContext = context;
    }

    public FlyerByPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FlyerByPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Drops both the pending debounced refresh and any in-flight offer request, so a page the user
     * swiped away from cannot overwrite the grid.
     */
    private void cancelSetOffers() {
        removeCallbacks(mRequestOfferListTask);
        JoomoManager.getInstance().getAPIManager().cancelRequest(this);
    }

    /**
     * The overlay is shown and clickable only in full mode, where it intercepts touches meant for
     * the gesture detector.
     */
    private void enableGestureDetectorLayout(boolean enable) {
        if (enable) {
            mGestureDetectorLayout.setClickable(true);
            mGestureDetectorLayout.setVisibility(View.VISIBLE);
        } else {
            mGestureDetectorLayout.setClickable(false);
            mGestureDetectorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a line like "From March 03 to 09" followed by the localized days-left text. For
     * French locales the day comes first, and month names follow the default locale because no
     * Locale is passed to SimpleDateFormat.
     */
    private String getSubTitle(Flyer flyer) {
        SimpleDateFormat sdf;
        String language = Locale.getDefault().toString();
        if (language.startsWith("fr")) {
            sdf = new SimpleDateFormat("dd MMMM");
        } else {
            sdf = new SimpleDateFormat("MMMM dd");
        }

        String firstPart = sdf.format(flyer.StartDate);

        Calendar calStart = Calendar.getInstance();
        calStart.setTime(flyer.StartDate);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(flyer.EndDate);

        String secondPart;
        // The end date is shortened to the day number only for English locales when both dates
        // fall in the same month field (the year is not compared). Example: March 03 to March 09
        // gives "March 03" and "09".
        if((calStart.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH)) && language.startsWith("en")){
            sdf = new SimpleDateFormat("dd");
            secondPart = sdf.format(flyer.EndDate);
        } else {
            secondPart = sdf.format(flyer.EndDate);
        }
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis(); // 1 second = 1000 millis
        long endTimestamp = calEnd.getTimeInMillis();
        // Integer division truncates toward zero and then 1 is added. An end 36 hours away gives 1
        // + 1 = 2 days, one 10 hours away gives 0 + 1 = 1 (the singular string), and one that
        // passed 10 hours ago also gives 1.
        long diff = (endTimestamp - now)/(1000 * 60 * 60 * 24) + 1;
        if (diff == 1) {
            return mContext.getString(R.string.from) + " " + firstPart + " " + mContext.getString(R.string.to) + " " + secondPart + " " + mContext.getText(R.string.eflyer_day_left).toString();
        } else {
            return mContext.getString(R.string.from) + " " + firstPart + " " + mContext.getString(R.string.to) + " " + secondPart + " " + String.format(mContext.getText(R.string.eflyer_days_left).toString(), diff);
        }
    }

    /**
     * Inflates the layout into this view and wires every listener. It runs from init, so calling
     * init again inflates and adds another copy of the layout.
     */
    private void initView() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Inflating with attachToRoot false and then calling addView keeps a direct reference to
        // the inflated root, whose height setLayoutLocation measures.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_flyer_bypages, this, false);
        this.addView(mRootView);

        mGestureDetectorLayout = (LinearLayout) mRootView.findViewById(R.id.flyer_by_page_gesture_detector_layout);
        enableGestureDetectorLayout(false);

        gestureDetector = new GestureDetector(mContext, new GestureListener());
        mGestureDetectorLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is whatever GestureListener returns: vertical gestures are
                // consumed, and a finger lift then snaps back to page mode. Horizontal gestures
                // are not consumed and are passed to the pager, so pages can still be swiped in
                // full mode.
                if (gestureDetector.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        startScrollingOnViewPager = false;
                        moveToPageModeWithAnimation();
                    }
                    return true;
                } else {
                    mViewPager.onTouchEvent(event);
                    return false;
                }
            }
        });

        scrollHandleTitle = (TextView) mRootView.findViewById(R.id.flyer_by_page_scroll_handle_title);
        scrollHandleDate = (TextView) mRootView.findViewById(R.id.flyer_by_page_scroll_handle_date);

        scrollViewHandle = (LinearLayout) mRootView.findViewById(R.id.flyer_by_page_scroll_handle);
        scrollViewInvisibleHeader = (LinearLayout) mRootView.findViewById(R.id.flyer_by_page_scroll_invisible_header);
        scrollViewInvisibleFooter = (LinearLayout) mRootView.findViewById(R.id.flyer_by_page_scroll_invisible_footer);

        mScrollView = (FlyerScrollView) mRootView.findViewById(R.id.flyer_by_page_scroll);
        mScrollView.setSmoothScrollingEnabled(true);

        mScrollView.setCallBack(new FlyerScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Scroll reactions are suppressed while the activity's full-page loading is
                // showing, unless the list tooltip is completed or the user is logged out.
                if (!mActivity.isFullpageLoadingShowing() && (SDMPreference.getInstance(mContext).isCompleteLoadToListTooltip() || !(SDMPreference.getInstance(mContext).isLogin()))) {

                // Scales the pager in proportion to how far the content is scrolled above page
                // mode, giving a continuous zoom between the two modes.
                zoomViewPagerByY(scrollY);

                if (scrollY > 0) {
                    showZoomButton(false);
                } else {
                    showZoomButton(true);
                }

                // loading next items
                if (mGridView.getCount() > 0 && !lockGridView) {
                    // Infinite paging: a next page is requested only when the server returned a
                    // cursor and the grid is unlocked. Locking until the response arrives stops
                    // repeated scroll events from sending duplicate requests.
                    if (pagingCursor != null && !TextUtils.isEmpty(pagingCursor)) {
                        View lastItem = mGridView.getChildAt(mGridView.getCount() - 1);

                        if (lastItem != null) {
                            int[] location = new int[2];
                            lastItem.getLocationOnScreen(location);

                            // The request fires once the last grid child's top edge is above the
                            // bottom of the screen, meaning the end of the grid has scrolled into
                            // view.
                            if (location[1] < screenHeight) {
                                LogUtility.i(TAG, "Loading next items... lastItem's Y :: " + location[1] + " ... screenHeight :: " + screenHeight);
                                loadMoreLayout.setVisibility(VISIBLE);
                                int pagePosition = mViewPager.getCurrentItem();
                                // Passes the same pagination cursor so the server returns the next
                                // batch for the current page. The response's offers are appended
                                // to the existing adapter, because offerAdapter is not reset here.
                                requestOfferByPage(pagePosition, mThumbnailList.get(pagePosition + 1).PageId, mThumbnailList.get(pagePosition).PubId, pagingCursor);
                                lockGridView = true;
                            }
                        }
                    }
                }

                    if (SDMPreference.getInstance(mContext).isLogin()) {
                        // The first scroll callback only clears firstScroll. From the second one
                        // on, the current page is reported once, and only if its cached list has
                        // more than two offers.
                        if (!firstScroll) {
                            if (getVisibility() == VISIBLE && mViewPager.getChildCount() > 0 && mThumbnailList.size() > 0) {
                                if ((mViewPager.getCurrentItem() + 1) < mThumbnailList.size()) {
                                    String pageNumber = mThumbnailList.get(mViewPager.getCurrentItem() + 1).PageNumber;
                                    if (!firstScrollStatusPerPage.contains(pageNumber)) {
                                        if (mViewPager.getCurrentItem() < mOfferList.size()) {

                                            List<Offer> offerList = mOfferList.get(mViewPager.getCurrentItem());
                                            // Offers 0 and 1 are already reported by the "Initial
                                            // Display" event in setOfferAdapter, so scrolling
                                            // reports those from index 2 onward.
                                            if (offerList != null && offerList.size() > 2) {
                                                firstScrollStatusPerPage.add(pageNumber);

                                                Offer offer = offerList.get(0);
                                                AdvancedAnalytics analytics = SDMAnalytics.getInstance(mContext).getAdvancedAnalytics();
                                                analytics.setCategory("Flyer: Page View")
                                                        .setAction("Scroll")
                                                        .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(mContext).getSecuredCardNumber());

                                                String offerLabels = "";
                                                // Joins model numbers with commas and no trailing
                                                // comma. Five offers give "m2,m3,m4" from indices 2,
                                                // 3 and 4.
                                                for (int i = 2; i < offerList.size(); i++) {
                                                    if (i == offerList.size() -1) {
                                                        offerLabels += offerList.get(i).ModelNumber;
                                                    } else {
                                                        offerLabels += offerList.get(i).ModelNumber + ",";
                                                    }
                                                }

                                                analytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), offerLabels).setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offer.PubId);
                                                analytics.send();

                                            }

                                        }
                                    }

                                }
                            }

                        } else {
                            firstScroll = false;
                        }

                    } else {

                        firstScroll = false;

                    }
                }
            }
        });
        // Decides whether a touch on the scroll view belongs to the pager (horizontal paging) or
        // to the scroll view (vertical drawer movement), and snaps the drawer when the finger
        // lifts.
        mScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While loading is showing and the tooltip is not completed, the method falls
                // through to return true, consuming every touch so the content cannot be moved.
                if (!mActivity.isFullpageLoadingShowing() || SDMPreference.getInstance(mContext).isCompleteLoadToListTooltip()) {
                    int[] locationTab = new int[2];
                    mViewPager.getLocationOnScreen(locationTab);
                    // x is the screen Y of the pager's bottom edge, and y is the screen Y of the
                    // handle's top edge. Only vertical coordinates are compared despite the names.
                    int x = locationTab[1] + mViewPager.getHeight();
                    boolean isPossibleX = false;

                    int[] locationRect = new int[2];
                    scrollViewHandle.getLocationOnScreen(locationRect);
                    int y = locationRect[1];
                    boolean isPossibleY = false;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        startScrollingOnViewPager = false;
                    }

                    int touchY = (int) event.getRawY();
                    if (x > touchY) {
                        isPossibleX = true;
                    }

                    // A touch above the handle qualifies for the pager, and so does a touch
                    // anywhere once a gesture has already started on the pager. This lets a
                    // horizontal swipe that drifts below the handle keep driving the pager until
                    // the finger lifts.
                    if (y <= touchY && !startScrollingOnViewPager) {
                        isPossibleY = false;
                    } else {
                        isPossibleY = true;
                    }

                    // Forwarding MotionEvents by hand can make the pager throw for a pointer index
                    // that is out of range. The event is consumed in either case so the scroll
                    // view does not react to it too.
                    if (isPossibleX && isPossibleY) {
                        try {
                            startScrollingOnViewPager = true;
                            mViewPager.onTouchEvent(event);
                            return true;
                        } catch (Exception e) {
                            LogUtility.e(TAG, "java.lang.IllegalArgumentException: pointerIndex out of range .... ");
                            return true;
                        }

                    } else {
                        // Fling is enabled only when the handle sits in the upper half of the
                        // screen. Lower down, the drawer is left to the snapping in smoothScroll
                        // so a fling cannot skip the mode change.
                        if (y < (screenHeight * THRESHOLD_PAGE_MODE)) {
                            mScrollView.setFlingEnabled(true);
                        } else {
                            mScrollView.setFlingEnabled(false);
                        }

                        // Returning false afterwards lets the scroll view still process the lift
                        // itself, while smoothScroll starts the snap animation based on where the
                        // handle was released.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            startScrollingOnViewPager = false;
                            smoothScroll(y);
                        }
                        return false;
                    }
                }
                // Reached only while interaction is blocked during loading.
                return true;
            }
        });

        gridViewWrapper = (FrameLayout) mRootView.findViewById(R.id.flyer_by_page_gridview_wrapper);
        mGridView = (ExpandableHeightGridView) mRootView.findViewById(R.id.flyer_by_page_gridview);
        mGridView.setExpanded(true);
        loadMoreLayout = (LinearLayout) mRootView.findViewById(R.id.flyer_by_page_load_more);

        mViewPager = (FlyerViewPager) mRootView.findViewById(R.id.flyer_by_page_viewpager);
        mViewPager.setCallback(new FlyerViewPager.FlyerViewPagerListener() {
            @Override
            public void onCenterClick() {
                // A scroll offset of 0 means full mode, so a tap on the center of the page opens
                // the zoom screen. In any other position the same tap first expands to full mode.
                if (mScrollView.getScrollY() == 0) {
                    launchZoomPageActivity();
                } else {
                    moveToFullModeWithAnimation();
                }
            }
        });
        // The pages are scaled according to their offset; see ZoomOutPageTransformer.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        List<Flyer.PageThumbnail> list = new ArrayList<>();
        list.add(new Flyer.PageThumbnail());
        mPagerAdapter = new FlyerPagerAdapter(mContext, list);
        final ViewTreeObserver vto = mViewPager.getViewTreeObserver();
        // Runs once after the first layout, when the pager and root have real heights, to size the
        // header and make the first scroll to page mode. The listener removes itself so later
        // layouts do not run this again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setLayoutLocation();

                if (vto.isAlive()) {
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });

        zoomBtn = (ImageView) findViewById(R.id.flyer_by_page_zoom_btn);
        zoomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchZoomPageActivity();
            }
        });

        scrollHint = findViewById(R.id.flyer_by_page_scroll_hint);
        scrollHint.setVisibility(GONE);

        errorLayout = (LinearLayout) findViewById(R.id.flyer_by_page_fullpage_msg_error);
        fullPageErrorMsg = (SDMTextView) errorLayout.findViewById(R.id.fullpage_error_message);
        fullPageErrorImg = (ImageView) errorLayout.findViewById(R.id.fullpage_error_img);

        gridLoadingLayout = (LinearLayout) findViewById(R.id.flyer_by_page_gridview_loading);
        gridErrorLayout = (LinearLayout) findViewById(R.id.flyer_by_page_gridview_error);
        gridErrorMsg = (SDMTextView) gridErrorLayout.findViewById(R.id.fullpage_error_message);
        gridErrorImg = (ImageView) gridErrorLayout.findViewById(R.id.fullpage_error_img);
    }

    /**
     * Opens the zoom screen for the thumbnail at current pager item + 1. It does nothing while no
     * thumbnail exists at that index.
     */
    private void launchZoomPageActivity() {
        int pagePosition = mViewPager.getCurrentItem() + 1;

        if (mThumbnailList.size() > 0 && pagePosition < mThumbnailList.size()) {
            Flyer.PageThumbnail pageThumbnail = mThumbnailList.get(pagePosition);
            Intent intentZoom = new Intent(mContext, FlyerZoomPageActivity.class);
            intentZoom.putExtra("EXTRA_FLYER_PAGE", pageThumbnail);
            mActivity.startActivity(intentZoom);
            // Zero enter and exit animations make the zoom screen appear in place of the page
            // without a transition.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Animates the scroll offset to 0 over 500 ms. The overlay and flag are set right away, not at
     * the end of the animation, so gestures and the high-resolution load apply during the
     * animation.
     */
    private void moveToFullModeWithAnimation() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", 0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                if (maxScale < 0) {
                    maxScale = mViewPager.getScaleX();
                }

                showZoomButton(true);
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
        // From here on, the overlay's GestureListener gets the touches instead of the scroll view.
        enableGestureDetectorLayout(true);

        isFullPageMode = true;
        replaceWithHighResolutionImg();
    }

    /**
     * Animates back to minViewPagerHeight. If the page changed while in full mode, the offers are
     * refreshed only when the animation ends, because updateOfferList does nothing while
     * isFullPageMode is still true.
     */
    private void moveToPageModeWithAnimation() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", minViewPagerHeight);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isFullPageMode = false;

                // currentFlyerPosition is the page whose offers the grid shows, so a mismatch
                // means the user paged while zoomed.
                if (currentFlyerPosition != mViewPager.getCurrentItem()) {
                    updateOfferList(mViewPager.getCurrentItem());
                }
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
        enableGestureDetectorLayout(false);

        isFullPageMode = false;
        showZoomButton(false);
    }

    /**
     * Setting offerAdapter to null makes the next setOfferAdapter call build a new adapter instead
     * of appending to the old page's offers. The footer spacer keeps the scroll height while the
     * grid is empty.
     */
    private void refreshAdapter(int position) {
        offerAdapter = null;
        scrollViewInvisibleFooter.setVisibility(VISIBLE);

        if (mThumbnailList.size() > (position + 1)) {
            Flyer.PageThumbnail pageThumbnail = mThumbnailList.get(position + 1);
            updateOfferList(position);
            replaceWithHighResolutionImg();
            scrollHandleTitle.setText(pageThumbnail.title);
            scrollHandleDate.setText(pageThumbnail.subTitle);

        }
    }

    /**
     * Only in full mode: loads the current page's full image into the page's PhotoView, unless the
     * thumbnail reports it is already high resolution.
     */
    private void replaceWithHighResolutionImg() {
        removeCallbacks(mGetHighResolutionImgTask);
        if (isFullPageMode && mViewPager.getChildCount() != 0) {
            final int position = mViewPager.getCurrentItem() + 1;
            if (mThumbnailList.size() > position) {
                final Flyer.PageThumbnail currentThumbnail = mThumbnailList.get(position);
                if (!currentThumbnail.isHighResolution()) {
                    // The Thread is only posted as a Runnable and never started, so run() executes
                    // on the UI thread after 200 ms, when the pager has settled on a page.
                    mGetHighResolutionImgTask = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Finds the page view by the tag equal to the thumbnail index. If the
                            // page is not currently attached, the load is skipped.
                            View v = mViewPager.findViewWithTag(position);
                            if (v != null) {
                                PhotoView img = (PhotoView)v.findViewById(R.id.eflyer_page_high_resolution);

                                img.setVisibility(VISIBLE);
                                if (currentThumbnail != null) {
                                    if (!TextUtils.isEmpty(currentThumbnail.ImageUrl)) {
                                        // Spaces are percent-encoded so Picasso can load URLs that
                                        // contain them.
                                        Picasso.with(mContext).load(currentThumbnail.ImageUrl.replaceAll(" ", "%20")).into(img);
                                    }
                                }
                            } else {
                                removeCallbacks(mGetHighResolutionImgTask);
                            }

                        }
                    });
                    postDelayed(mGetHighResolutionImgTask, 200);
                }
            }
        }
    }

    /**
     * The entry point for a fresh page load: shows the grid spinner, then issues the request
     * without a cursor.
     */
    private void requestOfferByPage(int position, String pageId, String pubId) {
        showGridViewLoading(true);
        requestOfferByPage(position, pageId, pubId, null);
    }


    /**
     * Shared by first loads and paging. The response is handed to the activity; a null parse
     * result shows a server error. A transport failure comes back through onError.
     */
    private void requestOfferByPage(final int position, String pageId, String pubId, String paginationCursor) {
        // Only one offer request is kept in flight. A new page or next batch cancels the previous
        // one.
        JoomoManager.getInstance().getAPIManager().cancelRequest(this);

        mScrollView.setVisibility(VISIBLE);
        String storeId = mActivity.getStoreId();

        // Without a store ID no request is sent and the loading state stays as it is.
        if (!TextUtils.isEmpty(storeId)) {
            OfferByPageRequest request = new OfferByPageRequest();
            request.setLanguage("EN");
            request.setStoreId(storeId);

            if (pageId != null) {
                request.setPageId(pageId);
            }

            if (pubId != null && !TextUtils.isEmpty(pubId)) {
                request.setPubId(pubId);
            }

            if (paginationCursor != null && !TextUtils.isEmpty(paginationCursor)) {
                request.setCursor(paginationCursor);
            }

            // The page list is requested only until the pager has been built from the first
            // response.
            if(!isViewPagerSet) {
                request.setReturnPageList(true);
            }

            request.request(new APIResponseListener() {
                @Override
                public void onResponse(String s) {
                    LogUtility.i(TAG, "response ::::: " + s);
                    JsonParser parser = new JsonParser(OfferByPageResponse.class);
                    OfferByPageResponse result = (OfferByPageResponse) parser.parse(s);
                    if (result != null) {
                        mActivity.updateDatabaseForPageResponse(result, position);
                    } else {
                        showFullPageError(true, 1);
                    }

                    // Runs after every response, including a parse failure, so paging is unlocked
                    // again even when no data arrived.
                    loadMoreLayout.setVisibility(GONE);
                    lockGridView = false;

                }
            }, this);
        }
    }

    /**
     * Measures the mode positions and sizes the header. It runs while heights are unknown or the
     * header is still shorter than the root, so a view measured while hidden is fixed on a later
     * call.
     */
    private void setLayoutLocation() {
        if (mViewPager.isShown() && (maxViewPagerHeight <= 0 || minViewPagerHeight <= 0 || scrollViewInvisibleHeader.getHeight() < maxViewPagerHeight)) {
            int[] locationTab = new int[2];
            mViewPager.getLocationOnScreen(locationTab);
            int contentHeight = mViewPager.getHeight() - mViewPager.getPaddingBottom() - mViewPager.getPaddingTop();
            // Example: a root of 1600 px and a pager 1000 px high with 100 px top and bottom
            // padding gives content of 800, min = 800 and max = 1600. Scrolling to 800 then leaves
            // exactly the pager's padded strip visible above the grid.
            minViewPagerHeight = mRootView.getHeight() - contentHeight;
            maxViewPagerHeight = mRootView.getHeight();

            LogUtility.d(TAG, "min :: " + minViewPagerHeight + " /// max :: " + maxViewPagerHeight);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollViewInvisibleHeader.getLayoutParams();
            params.height = maxViewPagerHeight;
            scrollViewInvisibleHeader.setLayoutParams(params);

            // Logged-in users who have not completed the list tooltip get 100 dp of extra scroll,
            // which moves the initial position further down than page mode.
            int px = !SDMPreference.getInstance(mContext).isCompleteLoadToListTooltip() && SDMPreference.getInstance(mContext).isLogin() ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()) : 0;

            scrollDrawer(minViewPagerHeight + px);
            isScrollAdjusted = true;
        }
    }

    /**
     * Shows a list of offers in the grid. The first call after refreshAdapter creates the adapter
     * and its click handler, and later calls append. It also sends or holds the "Initial Display"
     * analytics event.
     */
    private void setOfferAdapter(final List<Offer> offerList, boolean sendAnalytics) {
        mGridView = (ExpandableHeightGridView) mRootView.findViewById(R.id.flyer_by_page_gridview);
        mGridView.setExpanded(true);

        if (mGridView != null) {
            if (offerList != null && offerList.size() > 0) {
                mGridView.setVisibility(VISIBLE);
                // The click handler is bound to the list passed when the adapter was created, and
                // opens offer details by that list's OfferId at the clicked index.
                if (offerAdapter == null) {
                    offerAdapter = new OfferAdapter(mContext, offerList, this, null);
                    mGridView.setAdapter(offerAdapter);
                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (offerAdapter != null) {
                                Intent intent = new Intent(mContext, FlyerOfferDetailsActivity.class);
                                intent.putExtra("EXTRA_OFFER_ID", offerList.get(i).OfferId);
                                mContext.startActivity(intent);

                                if (SDMPreference.getInstance(mContext).isLogin()) {
                                    AdvancedAnalytics analytics = SDMAnalytics.getInstance(mContext).getAdvancedAnalytics();
                                    analytics.setCategory("Flyer: Page View")
                                            .setAction("Tap")
                                            .setLabel("eFlyer Individual Offer")
                                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(mContext).getSecuredCardNumber())
                                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), offerList.get(i).ModelNumber)
                                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offerList.get(i).PubId);

                                    analytics.send();
                                }
                            }
                        }
                    });

                } else {
                    // Paging results are appended to the existing adapter rather than replacing
                    // its contents.
                    offerAdapter.addAll(offerList);
                    offerAdapter.notifyDataSetChanged();
                }

                // The grid now has content, so the spacer that held the scroll height is hidden.
                if (scrollViewInvisibleFooter.getVisibility() == VISIBLE) {
                    scrollViewInvisibleFooter.setVisibility(GONE);
                }

                showGridViewError(false);

                // The event fields are set only for logged-in users with more than two offers. The
                // FlyerPage dimension is added and the event is sent or held in every case.
                if (sendAnalytics) {
                    AdvancedAnalytics analytics = SDMAnalytics.getInstance(mContext).getAdvancedAnalytics();

                    if (SDMPreference.getInstance(mContext).isLogin() && offerList.size() > 2) {
                        analytics.setCategory("Flyer: Page View")
                                .setAction("Initial Display")
                                .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(mContext).getSecuredCardNumber());

                        String modelNumber = offerList.get(0).ModelNumber;

                        if (offerList.size() > 1) {
                            modelNumber += "," + offerList.get(1).ModelNumber;
                        }

                        analytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), modelNumber).setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offerList.get(0).PubId);
                    }

                    // While the view is hidden, the event is stored for sendAnalytics with the
                    // page number at thumbnail index 1. When the view is visible, it is sent at
                    // once with the current page's number.
                    if (getVisibility() == GONE) {
                        analytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.FlyerPage.getValue(), mThumbnailList.get(1).PageNumber);

                        analyticsOnVisible = analytics;

                    } else {
                        analytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.FlyerPage.getValue(), mThumbnailList.get(mViewPager.getCurrentItem() + 1).PageNumber);
                        analytics.send();

                        analyticsOnVisible = null;
                    }
                }
            } else {
                // An empty or null list shows the "no offers in flyer" message over the grid.
                showGridViewError(true, 0);
            }

            showGridViewLoading(false);
        }

    }

    /**
     * Builds the real pager from the thumbnail list. Keeping three pages on each side alive lets
     * findViewWithTag locate neighbouring pages after a swipe.
     */
    private void setViewPagerAdapter(List<Flyer.PageThumbnail> list) {
        mPagerAdapter = new FlyerPagerAdapter(mContext, list);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startScrollingOnViewPager = false;
                }
                return false;
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                startScrollingOnViewPager = false;
            }

            @Override
            public void onPageSelected(int position) {
                startScrollingOnViewPager = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While the page moves, any pending or in-flight offer load is cancelled. When the
                // pager comes to rest on a different page, the grid is rebuilt for it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    isRefreshCanceled = true;
                    cancelSetOffers();

                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentFlyerPosition != mViewPager.getCurrentItem()) {
                        isRefreshCanceled = false;
                        refreshAdapter(mViewPager.getCurrentItem());
                    }
                }

                startScrollingOnViewPager = false;
            }
        });

    }

    /**
     * type 1 = server error, 2 = network error, 0 = no flyers (with image). Any other type leaves
     * the text empty. Hiding uses INVISIBLE, so the layout keeps its space.
     */
    private void showFullPageError(boolean show, int type) {
        errorLayout.setVisibility(show ? VISIBLE : INVISIBLE);
        String errorText = "";
        switch (type) {
            case 1:
                errorText = mContext.getString(R.string.error_server);
                break;
            case 2:
                errorText = mContext.getString(R.string.error_network);
                break;

            case 0:
                errorText = mContext.getString(R.string.error_no_flyers);
                fullPageErrorMsg.setTextSize(16);
                fullPageErrorImg.setImageResource(R.drawable.no_flyers);
                fullPageErrorImg.setVisibility(VISIBLE);
                break;
        }
        fullPageErrorMsg.setText(errorText);

        if (show) {
            mActivity.hideFullpageLoading();
        }

    }

    /**
     * Type -1 matches no case, so hiding clears the message text.
     */
    private void showGridViewError(boolean show) {
        showGridViewError(show, -1);
    }

    /**
     * Same type codes as showFullPageError, except that 0 means the page has no offers. When
     * shown, a white foreground covers the grid and the spinner is hidden.
     */
    private void showGridViewError(boolean show, int type) {
        gridErrorLayout.setVisibility(show ? VISIBLE : GONE);

        String errorText = "";
        switch (type) {
            case 1:
                errorText = mContext.getString(R.string.error_server);
                break;
            case 2:
                errorText = mContext.getString(R.string.error_network);
                break;

            case 0:
                errorText = mContext.getString(R.string.error_no_offers_in_flyer);
                gridErrorMsg.setTextSize(16);
                gridErrorImg.setImageResource(R.drawable.no_flyers);
                gridErrorImg.setVisibility(VISIBLE);
                break;

        }

        gridErrorMsg.setText(errorText);

        if (show) {
            gridViewWrapper.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
            gridLoadingLayout.setVisibility(GONE);

            // An empty grid with an existing adapter would collapse the scroll content, so the
            // footer spacer is shown to keep the drawer scrollable.
            if (mGridView.getCount() == 0 && offerAdapter != null) {
                scrollViewInvisibleFooter.setVisibility(VISIBLE);
            }
        } else {
            gridViewWrapper.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        }
    }

    /**
     * Shows or hides the grid spinner. Showing it also covers the grid with white and hides any
     * error.
     */
    private void showGridViewLoading(boolean show) {
        gridLoadingLayout.setVisibility(show ? VISIBLE : INVISIBLE);

        if (show) {
            gridViewWrapper.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
            gridErrorLayout.setVisibility(INVISIBLE);
            if (mGridView.getCount() == 0 && offerAdapter != null) {
                scrollViewInvisibleFooter.setVisibility(VISIBLE);
            }
        } else {
            gridViewWrapper.setForeground(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        }
    }

    /**
     * The zoom button and scroll hint appear together and only at scroll offset 0, in full mode.
     */
    private void showZoomButton(boolean show) {
        if (show) {
            zoomBtn.setVisibility(VISIBLE);
            scrollHint.setVisibility(VISIBLE);
        } else {
            zoomBtn.setVisibility(GONE);
            scrollHint.setVisibility(GONE);
        }
    }

    /**
     * Snaps the drawer based on a handle position. With a 2000 px screen, y = 1500 goes to full
     * mode, y = 1200 goes to page mode, and y = 900 leaves the drawer where it is.
     */
    private void smoothScroll(int y) {
        if (y > (screenHeight * THRESHOLD_FULL_MODE)) {
            LogUtility.i(TAG, "smoothScroll .... go to full mode");
            moveToFullModeWithAnimation();

        } else if (y <= (screenHeight * THRESHOLD_FULL_MODE) && y > (screenHeight * THRESHOLD_PAGE_MODE)) {
            LogUtility.i(TAG, "smoothScroll .... go to page mode");
            moveToPageModeWithAnimation();
        }
    }

    /**
     * Refreshes the grid for a pager position after a 300 ms debounce. It is skipped in full mode;
     * moveToPageModeWithAnimation calls it again at the end.
     */
    private void updateOfferList(final int position) {
        cancelSetOffers();

        LogUtility.w(TAG, "updateOfferList... position ::: " + position + " // isFullpageMode?? " + isFullPageMode);
        // The check on thumbnail index position + 1 keeps pages without a thumbnail at that index
        // from scheduling anything.
        if (!isFullPageMode && mThumbnailList.size() > (position + 1)) {
            final Flyer.PageThumbnail currentThumbnail = mThumbnailList.get(position + 1);
            mRequestOfferListTask = new Runnable() {
                @Override
                public void run() {
                    // A cancel that arrived after posting takes effect here once, and is reset so
                    // the next refresh runs.
                    if (isRefreshCanceled) {
                        isRefreshCanceled = false;
                    } else {
                        LogUtility.w(TAG, "refresh offer list!!! position??  " + position);
                        currentFlyerPosition = position;
                        // Cached offers are reused without a network call. A page that was never
                        // fetched, or that came back empty, is requested again.
                        if (position < mOfferList.size()) {
                            List<Offer> list = mOfferList.get(position);
                            if (list != null && list.size() > 0) {
                                setOfferAdapter(list, false);
                            } else {
                                requestOfferByPage(position, currentThumbnail.PageId, currentThumbnail.PubId);
                            }
                        }
                    }
                }
            };

            // The delay lets fast consecutive swipes replace each other's task before any request
            // is made.
            postDelayed(mRequestOfferListTask, 300);
        }
    }

    public OfferAdapter getOfferAdapter() {
        return offerAdapter;
    }

    /**
     * Inflates and wires the layout, then requests the first page together with the page list.
     */
    public void init() {
        initView();
        requestOfferByPage();
    }

    public boolean isScrollAdjusted() {
        return isScrollAdjusted;
    }

    /**
     * The adapter is notified so rows reflect the offer's new list state.
     */
    @Override
    public void onAddToListBtnClick(Offer offer) {
        mActivity.addToList(offer);

        if (offerAdapter != null) {
            offerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the activity's loading flags as done so it stops waiting, and hides the scroll
     * content. Only non-global errors are shown here, as a server error in the grid.
     */
    @Override
    public void onError(boolean isGlobal, String message, int responseCode, String url) {
        mActivity.isCategoryReady = true;
        mActivity.isPageReady = true;

        mScrollView.setVisibility(GONE);
        // Global errors go through onGlobalError, which the activity handles.
        if (!isGlobal) {
            if (mActivity.isFullpageLoadingShowing()) {
                mActivity.hideFullpageLoading();
            }
            showGridViewError(true, 1);
        }
    }

    @Override
    public boolean onGlobalError(String message, int responseCode, String url) {
        return mActivity.onGlobalError(message, responseCode, url);
    }

    /**
     * Resets the pager-scroll flag when a finger lifts and returns false so the event is not
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                startScrollingOnViewPager = false;
                break;
        }

        return false;
    }

    public void refreshList() {
        if (offerAdapter != null) {
            offerAdapter.notifyDataSetChanged();
        }
    }

    public void requestOfferByPage() {
        requestOfferByPage(0, null, null);
    }

    /**
     * Jumps to an offset without animation and applies the same zoom-button rule as the scroll
     * callback.
     */
    public void scrollDrawer(int y) {
        mScrollView.scrollTo(0, y);

        if (y > 0) {
            showZoomButton(false);
        } else {
            showZoomButton(true);
        }
    }

    /**
     * Sends the "Initial Display" event that setOfferAdapter held back while the view was hidden.
     */
    public void sendAnalytics() {
        if (analyticsOnVisible != null) {
            analyticsOnVisible.send();
        }
    }

    /**
     * The activity must be set before any other call, since init's request reads the store ID from
     * it.
     */
    public void setActivity(FlyerActivity activity) {
        mActivity = activity;
        init();
    }

    /**
     * Each visibility change re-runs setLayoutLocation, so a view first laid out while hidden gets
     * measured once shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        setLayoutLocation();
        if (visibility == VISIBLE ) {
            // The first showing, or any showing before heights are known, only sets isShownOnce.
            // Later showings outside full mode snap back to page mode.
            if (minViewPagerHeight > 0 && isShownOnce) {
                if (!isFullPageMode) {
                    LogUtility.i(TAG, "setVisibility) minViewPagerHeight ?? " + minViewPagerHeight);
                    moveToPageModeWithAnimation();
                }
            } else
                isShownOnce = true;
        }


    }

    /**
     * Applies an offer-by-page response for pagePosition. It builds the pager from the first
     * response that lists pages, caches and shows offers only if the user is still on that page,
     * and then clears the activity's loading state.
     */
    public void showContents(OfferByPageResponse response, int pagePosition) {
        if (!TextUtils.isEmpty(response.Cursor)) {
            pagingCursor = response.Cursor;
        } else {
            pagingCursor = null;
        }

        if (response.FlyerPageList != null && response.FlyerPageList.size() > 0) {
            // "Title" is the handle's placeholder text, so the heading is filled from the first
            // flyer only once.
            if (scrollHandleTitle.getText().toString().equals("Title")) {

                scrollHandleTitle.setText(mContext.getText(R.string.eflyer));
                scrollHandleDate.setText(getSubTitle(response.FlyerPageList.get(0)));
            }


            // Expired flyers, whose end date is not after the response timestamp, are left out.
            // Example: flyers of 8 and 6 pages with the first expired give 6 thumbnails and 6
            // empty cache slots.
            if (!isViewPagerSet) {
                mThumbnailList = new ArrayList<>();
                for (int x = 0; x < response.FlyerPageList.size(); x++) {
                    if (response.ResponseState.ResponseTimeStamp.before(response.FlyerPageList.get(x).EndDate)) {
                        List<Flyer.PageThumbnail> pageThumbnails = response.FlyerPageList.get(x).ThumbnailList;
                        if (pageThumbnails != null) {
                            for (Flyer.PageThumbnail thumbnail : pageThumbnails) {
                                thumbnail.PubId = response.FlyerPageList.get(x).PubId;
                                thumbnail.title = mContext.getText(R.string.eflyer).toString();
                                thumbnail.subTitle = getSubTitle(response.FlyerPageList.get(x));
                                mThumbnailList.add(thumbnail);
                            }
                            // One empty cache slot is added per thumbnail so mOfferList positions
                            // line up with thumbnails.
                            for (int i = 0; i < pageThumbnails.size(); i++) {
                                mOfferList.add(new ArrayList<Offer>());
                            }
                        }
                    }
                }
                setViewPagerAdapter(mThumbnailList);
                isViewPagerSet = true;
            }

        } else {
            // When there is no page list and no pager yet, there is nothing to show, so the
            // full-page error says there are no flyers.
            if (!isViewPagerSet) {
                showFullPageError(true, 0);
            }
        }

        // A response for a page the user has already left is dropped and not cached, so returning
        // to that page requests it again.
        if (pagePosition == mViewPager.getCurrentItem()) {
            if (response.FlyerPageData != null && response.FlyerPageData.size() > 0) {
                LogUtility.d(TAG, "response... offer list size ::::: " + response.FlyerPageData.size());
                // Only the first page-data entry is used. Its offers are appended to the cache and
                // then shown through setOfferAdapter with analytics.
                if (mOfferList.size() > pagePosition && response.FlyerPageData.size() > 0) {
                    mOfferList.get(pagePosition).addAll(response.FlyerPageData.get(0).OffersList);
                    setOfferAdapter(response.FlyerPageData.get(0).OffersList, true);
                }
                currentFlyerPosition = pagePosition;
            } else if (mGridView.getCount() == 0) {
                showGridViewError(true, 0);
            }
        }

        // Set on every response so the activity stops waiting for the page view.
        mActivity.isPageReady = true;

        if (mActivity.isFullpageLoadingShowing()) {
            mActivity.hideFullpageLoading();
        }
    }

    /**
     * The pivot at horizontal screen center and the top edge makes the pager grow downward and
     * outward evenly.
     */
    public void zoomViewPagerByScale(float scale) {
        mViewPager.setPivotX(screenWidth / 2.0f);
        mViewPager.setPivotY(0);

        mViewPager.setScaleX(scale);
        mViewPager.setScaleY(scale);
    }

    /**
     * Maps the scroll offset to a pager scale that is 1 at page mode and grows as the content
     * scrolls toward 0.
     */
    public void zoomViewPagerByY(int scrollY) {
        // Example with min 400 and max 1200: scrollY 200 gives (200 / 400) × 3 = 1.5, so the scale
        // is 2.5. scrollY 400 gives 1, and scrollY 0 gives 4.
        float factor = ((float) (minViewPagerHeight - scrollY) / (float) minViewPagerHeight);
        factor *= ((float) maxViewPagerHeight / (float) minViewPagerHeight);

        float scale = 1f + factor;
        // Offsets past minViewPagerHeight give a negative factor and are skipped, so the pager
        // keeps its last scale.
        if (scale >= 1f) {
            zoomViewPagerByScale(scale);
        }

    }


    /**
     * Scales neighbouring pages down toward MIN_SCALE, keeping full size for positions between
     * 0.25 and 0.5, with the pivot at each page's top center.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;
        private static final float MIN_ALPHA = 0.5f;

        private float min = (float) 0.0;
        private float max = (float) 0.0;

        private void printMinAndMax(float position) {
            if(position > max) {
                max = position;
                LogUtility.d("New Max", ""+max);
            }
            if(position < min) {
                min = position;
                LogUtility.d("New Min", ""+min);
            }
        }

        /**
         * Pages left of -1 are not transformed at all, so they keep whatever scale they last had.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.

            } else {
                // Example: position 0.2 gives adjusted 0.05, then 0.95, and after the ×4 step 0.8.
                // Position 0 reaches 0.75. Full size is reached only at 0.25.
                if (position <= 0.25) {

                    // left peeking
                    float percentage = 0.25f;
                    float adjusted = Math.abs(position - percentage);
                    float scaleFactor = Math.max(MIN_SCALE, 1 - adjusted);
                    // Multiplying the shrink by 4 makes pages reach MIN_SCALE within 0.0625 of the
                    // edge of the full-size band.
                    scaleFactor = Math.max(MIN_SCALE, 1 - ((1 - scaleFactor) * 4));

                    view.setPivotX(pageWidth / 2);
                    view.setPivotY(0);

                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                } else if (position < 0.5) {

                    // This band resets alpha, translation and scale so the page shown is drawn
                    // unchanged.
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);

                } else if (position <= 2) {
                    // position is between 0.5 (inclusive) and 2 (inclusive)
                    // This page is advancing past the right edge of the screen.

                    float percentage = 1.5f;
                    // Example: position 0.55 gives 1.5 − 0.55 = 0.95, then 0.8 after the ×4 step.
                    // Position 0.6 and beyond stay at 0.75.
                    float adjusted = Math.abs(position);
                    float scaleFactor = Math.max(MIN_SCALE, percentage - adjusted);
                    scaleFactor = Math.max(MIN_SCALE, 1 - ((1 - scaleFactor) * 4));

                    view.setPivotX(pageWidth / 2);
                    view.setPivotY(0);

                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }

            }
        }
    }

    /**
     * Interprets gestures on the full-mode overlay. Its return values decide whether the overlay
     * keeps an event or forwards it to the pager (see the overlay's touch listener).
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A move of more than 250 px vertically is consumed before any direction test, so the
            // pager does not receive it.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return true;
            // Horizontal swipes return false so the event goes on to the pager for paging.
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }
                // down to up swipe
                else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // A fast upward swipe leaves full mode by snapping with minViewPagerHeight as
                    // the position.
                    LogUtility.d(TAG, "down to up swipe / return true");
                    showZoomButton(false);
                    smoothScroll(minViewPagerHeight);
                    return true;
                }
                // up to down swipe
                else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    LogUtility.d(TAG, "up to down swipe / return true");
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only vertically dominant scrolls are consumed. Upward drags move the drawer by the
            // scroll distance.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // down to up
                if (!isZoomed && (e1.getY() - e2.getY()) > 0f) {
                    // Moves the scroll content by the finger's distance, taking the drawer out of
                    // full mode step by step.
                    int currentY = mScrollView.getScrollY();
                    mScrollView.scrollTo(0, currentY + (int) distanceY);
                    // Below half the screen height, the overlay is removed and fling is enabled,
                    // so the scroll view takes over the rest of the gesture.
                    if (mScrollView.getScrollY() < screenHeight * THRESHOLD_PAGE_MODE) {
                        mScrollView.setFlingEnabled(true);
                        enableGestureDetectorLayout(false);
                    } else {
                        mScrollView.setFlingEnabled(false);
                    }

                    LogUtility.d(TAG, "onScroll) currentFlyerPosition --- " + currentFlyerPosition);
                    LogUtility.d(TAG, "onScroll) mViewPager.getCurrentItem() --- " + mViewPager.getCurrentItem());

                    // If the user paged while zoomed, the offers for the new page are requested as
                    // soon as the drawer starts moving.
                    if (currentFlyerPosition != mViewPager.getCurrentItem()) {
                        LogUtility.w(TAG, "onScroll) update offer list!!!!!");
                        updateOfferList(mViewPager.getCurrentItem());
                    }
                }

                return true;
            }
            return false;
        }

    }
}
