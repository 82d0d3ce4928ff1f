/*
 * Shows flyer offers grouped by category as tab-linked pages in a looping pager. setActivity
 * stores the host activity and calls init, which inflates the layout and sends a first request
 * with no category id. That request also asks for the category list; its response builds one
 * OfferCategoryPage per category, wires the tabs and pager, and fills the page at the current
 * position. Selecting a page that holds no offers later schedules a delayed request for that
 * category's id. The pub id and cursor from each response feed the next request and the pages, and
 * isCategorySet decides both whether the category list is still requested and whether
 * setVisibility has any effect.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.FlyerActivity;
import ca.telmefen.android.shoppers.sdm.activities.FlyerOfferDetailsActivity;
import ca.telmefen.android.shoppers.sdm.adapters.OfferAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.OfferCategoryPageAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferByCategoryRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByCategoryResponse;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferCategory;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the add-to-list listener for offer adapters, as the tab indicator's move listener and as
 * the error listener for its own requests.
 */
public class FlyerByCategoryView extends RelativeLayout implements OfferAdapter.OfferAddListener, TabPageIndicator.OnTabMoveListener, APIResponseErrorListener {

    private final String TAG = "FlyerByCategoryView";
    private GridView categoryGridView;
    private LinearLayout categoryMenu;
    private LinearLayout noResultLayout;
    private View errorLayout;
    private SDMTextView errorMsg;
    private Context mContext;
    private FlyerActivity mActivity;
    private TabPageIndicator mTabIndicator;
    private InfiniteViewPager mViewPager;
    private OfferCategoryPageAdapter mOfferCategoryPageAdapter;
    /**
     * One offer list per category index, parallel to mCategoryList and the adapter's pages;
     * showCategory fills it with empty lists, and an empty entry means that page has not been
     * loaded yet.
     */
    private List<List<Offer>> mOfferList = new ArrayList<List<Offer>>();
    private List<OfferCategory> mCategoryList = new ArrayList<OfferCategory>();
    /**
     * Set true once categories are shown or a full-page error is shown; after that requests stop
     * asking for the category list and setVisibility calls take effect.
     */
    private boolean isCategorySet = false;
    /**
     * Kept by the tab indicator callbacks; while true, page selection does not schedule a request.
     */
    private boolean isTabMoving = false;
    /**
     * Pending delayed request, removed before a new one is posted so only the latest selection
     * within the delay runs.
     */
    private Runnable mRequestTask;
    /**
     * Pub id and paging cursor from the latest response, sent with the next request and handed to
     * the page being filled.
     */
    private String currentPubId;
    private String currentCursor;


    public FlyerByCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public FlyerByCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FlyerByCategoryView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Does nothing when the activity has no store id; otherwise builds the request from the
     * current pub id, the login token and whether categories are still needed.
     */
    private void requestOfferByCategory(final String categoryId) {
        SDMPreference sdmPreference = SDMPreference.getInstance(mContext);
        String storeId = mActivity.getStoreId();
        if (!TextUtils.isEmpty(storeId)) {
            Calendar calendarObj = Calendar.getInstance(); calendarObj.setTimeZone(TimeZone.getDefault());

            OfferByCategoryRequest offerByCategoryRequest = new OfferByCategoryRequest();
            offerByCategoryRequest.setLocalTimeStamp(calendarObj.getTime());
            offerByCategoryRequest.setStoreId(storeId);
            // A null id, as from the public no-argument overload, sends no category id.
            if (categoryId!=null) {
                offerByCategoryRequest.setCatId(categoryId);
            }
            if (currentPubId!=null && !TextUtils.isEmpty(currentPubId)) {
                offerByCategoryRequest.setPubId(currentPubId);
            }
            if (!isCategorySet) {
                offerByCategoryRequest.setReturnCategoryList(true);
            }

            if (sdmPreference.isLogin()) {
                LogUtility.i(TAG, "auth token set");
                offerByCategoryRequest.setAuthToken(sdmPreference.getAuthToken());
            }
            // The page index is fixed when the request is sent, so the response fills the page
            // that was current then, even if the user has since swiped. toRealPosition folds the
            // looping pager's index back into 0..count-1; before the adapter exists the index is
            // 0.
            final int position = (mOfferCategoryPageAdapter != null) ? mViewPager.toRealPosition(mViewPager.getCurrentItem(), mOfferCategoryPageAdapter.getCount()) : 0;
            LogUtility.w(TAG, "request!!! ... position :: " + position);
            offerByCategoryRequest.request(new APIResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The activity is marked ready and its loading overlay hidden on every
                    // response, whether or not it parses.
                    mActivity.isCategoryReady = true;
                    if (mActivity.isFullpageLoadingShowing()) {
                        mActivity.hideFullpageLoading();
                    }
                    LogUtility.i(TAG, "response ::::: " + response);

                    JsonParser<OfferByCategoryResponse> parser = new JsonParser<OfferByCategoryResponse>(OfferByCategoryResponse.class);
                    OfferByCategoryResponse offerByCategoryResponse = parser.parse(response);
                    if (offerByCategoryResponse!=null) {
                        // Both values are overwritten on every parsed response, including with
                        // null.
                        currentPubId = offerByCategoryResponse.PubId;
                        currentCursor = offerByCategoryResponse.Cursor;
                        // On the first response an empty or missing category list shows the
                        // full-page "no result" error instead of building pages.
                        if (!isCategorySet) {
                            if (offerByCategoryResponse.CategoryList!=null && offerByCategoryResponse.CategoryList.size()>0) {
                                LogUtility.d(TAG, "response... category list size ::::: " + offerByCategoryResponse.CategoryList.size());
                                mCategoryList = new ArrayList<OfferCategory>();
                                mCategoryList.addAll(offerByCategoryResponse.CategoryList);
                                showCategory(offerByCategoryResponse);
                                isCategorySet = true;
                            } else {
                                showFullPageError(0);
                            }
                        }
                        if (isCategorySet) {
                            if (offerByCategoryResponse.OffersList!=null && offerByCategoryResponse.OffersList.size()>0) {
                                LogUtility.d(TAG, "response... offer list size ::::: " + offerByCategoryResponse.OffersList.size());
                                // Relies on showCategory having added one slot per category,
                                // otherwise set would be out of range.
                                mOfferList.set(position, new ArrayList<Offer>());
                                mOfferList.get(position).addAll(offerByCategoryResponse.OffersList);
                                showOffersList(position, offerByCategoryResponse.OffersList);
                                mActivity.updateDatabaseForCatResponse(offerByCategoryResponse);
                            } else {
                                showError(position, 0);
                            }
                        }
                    } else {
                        showFullPageError(1);
                    }
                    // The view is shown only when the activity's getState() returns 1;
                    // setVisibility itself still ignores this until isCategorySet is true.
                    if (mActivity.getState()== 1) {
                        setVisibility(VISIBLE);
                    }
                }
            }, this);
        }
    }

    /**
     * Shows the error on one page when pages exist, or full-page when the adapter has not been
     * built.
     */
    private void showError(int pageNum, int error) {
        if (mOfferCategoryPageAdapter!=null) {
            ((OfferCategoryPage)mOfferCategoryPageAdapter.getView(pageNum)).showError(error);
        } else {
            showFullPageError(error);
        }
    }

    /**
     * Codes 0, 1 and 2 select the no-result, server and network messages; any other code shows the
     * layout with its message unchanged. Setting isCategorySet lets setVisibility take effect
     * after a failure.
     */
    private void showFullPageError(int error) {
        isCategorySet = true;
        errorLayout.setVisibility(View.VISIBLE);
        LogUtility.d(TAG, "SHOW FULL PAGE ERROR:"+error);
        switch (error) {
            case 0:
                errorMsg.setText(mContext.getString(R.string.error_no_result));
                break;
            case 1:
                errorMsg.setText(mContext.getString(R.string.error_server));
                break;
            case 2:
                errorMsg.setText(mContext.getString(R.string.error_network));
                break;
        }
    }

    /**
     * Expects showCategory to have built the adapter; the page is looked up by its real index.
     */
    private void showOffersList(int currentPageNum, List<Offer> offerList) {
        final int currentPageNumber = currentPageNum;
        final List<Offer> offers = offerList;
        OfferCategoryPage currentPage = ((OfferCategoryPage)mOfferCategoryPageAdapter.getView(currentPageNum));
        currentPage.showLoading(false);
        LogUtility.d(TAG, "CURRENT PAGE NUM:"+currentPageNum);
        // With one category the page is moved into the singleCategory container and the pager
        // hidden, so no swiping or looping is shown.
        if (mOfferCategoryPageAdapter.getCount()==1) { // single category
            ((LinearLayout) findViewById(R.id.singleCategory)).addView(currentPage);
            mViewPager.setVisibility(View.GONE);
        }
        if (offerList.size()>0) {
            OfferAdapter offerAdapter = new OfferAdapter(mContext, offerList, this, null);
            currentPage.setActivity(mActivity);
            currentPage.setPubId(currentPubId);
            currentPage.setCategoryId(mCategoryList.get(currentPageNumber).Id);
            if (currentCursor!=null && !TextUtils.isEmpty(currentCursor)) {
                currentPage.setPagingCursor(currentCursor);
            }
            currentPage.setAdapter(offerAdapter);
            // Replaces the click listener set in showCategory with one that reads this page's own
            // offers.
            currentPage.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(SDMPreference.getInstance(mContext).isLogin()){
                        AdvancedAnalytics advancedAnalytics = SDMAnalytics.getInstance(mContext).getAdvancedAnalytics();
                        advancedAnalytics.setCategory("Flyer: Category View")
                                .setAction("Tap")
                                .setLabel("eFlyer Individual Offer")
                                .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                        SDMPreference.getInstance(mContext).getSecuredCardNumber());
                        // The "Selected" category reports the tapped OfferId as a recommended
                        // offer; other categories report its model number and pub id.
                        if (mCategoryList.get(currentPageNumber).Id.equals("Selected")) {
                            advancedAnalytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.RecommendedTPRs.getValue(), offers.get(position).OfferId);
                        } else {
                            advancedAnalytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), offers.get(position).ModelNumber)
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offers.get(position).PubId);
                        }
                        advancedAnalytics.send();
                    }
                    Intent intent = new Intent(mContext, FlyerOfferDetailsActivity.class);
                    intent.putExtra("EXTRA_OFFER_ID", offers.get(position).OfferId);
                    mContext.startActivity(intent);
                }
            });
            // The scroll event reports offers from index 2 onward, since the first two go with the
            // initial-display event; for four offers with model numbers A, B, C, D it sends "C,D",
            // and it sends nothing with two offers or fewer.
            currentPage.setScrollListener(new OfferCategoryPage.AnalyticsScrollListener() {
                @Override
                public void onFirstTimeScroll() {
                    if(SDMPreference.getInstance(mContext).isLogin() && offers.size() > 2) {
                        AdvancedAnalytics advancedAnalytics = SDMAnalytics.getInstance(mContext).getAdvancedAnalytics();
                        advancedAnalytics.setCategory("Flyer: Category View")
                                .setAction("Scroll")
                                .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                        SDMPreference.getInstance(mContext).getSecuredCardNumber());
                        String modelNumbers = "";
                        boolean isLast;
                        // Commas are put only between entries, so the last model number has no
                        // trailing comma.
                        for (int index = 2; index < offers.size(); index++) {
                            isLast = index == offers.size() - 1;
                            modelNumbers += isLast ?
                                    offers.get(index).ModelNumber :
                                    offers.get(index).ModelNumber + ",";
                        }
                        if (mCategoryList.get(currentPageNumber).Id.equals("Selected")) {
                            advancedAnalytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.RecommendedTPRs.getValue(), modelNumbers);
                        } else {
                            advancedAnalytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), modelNumbers)
                                    .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offers.get(0).PubId);
                        }
                        advancedAnalytics.send();
                    }
                }
            });
            if(SDMPreference.getInstance(mContext).isLogin()) {
                AdvancedAnalytics advancedAnalytics = SDMAnalytics.getInstance(mContext).getAdvancedAnalytics();
                advancedAnalytics.setCategory("Flyer: Category View")
                        .setAction("Initial Display")
                        .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                SDMPreference.getInstance(mContext).getSecuredCardNumber());

                String modelNumbers;
                // Only the first one or two model numbers count as initially displayed; the
                // enclosing branch guarantees at least one offer.
                if (offers.size() > 1) {
                    modelNumbers = offers.get(0).ModelNumber + "," + offers.get(1).ModelNumber;
                } else {
                    modelNumbers = offers.get(0).ModelNumber;
                }
                if (mCategoryList.get(currentPageNumber).Id.equals("Selected")) {
                    advancedAnalytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.RecommendedTPRs.getValue(), modelNumbers);
                } else {
                    advancedAnalytics.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), modelNumbers)
                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offers.get(0).PubId);
                }
                advancedAnalytics.send();
            }
            LogUtility.d(TAG, "CURRENT PAGE");
            LogUtility.d(TAG, "CURRENT PAGE VISIBLE:"+(currentPage.getVisibility()==VISIBLE));
            LogUtility.d(TAG, "CURRENT PAGE SIZE"+currentPage.getWidth() +" "+currentPage.getHeight());
        } else {
            currentPage.showError(0);
        }
    }

    public OfferCategoryPageAdapter getmOfferCategoryPageAdapter() {
        return mOfferCategoryPageAdapter;
    }

    public void init() {
        // Inflated without attaching and then added explicitly. Must run after mActivity is set,
        // because the request reads the store id from it.
        View mainLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_flyer_bycategory, this, false);
        addView(mainLayout);
        mTabIndicator = (TabPageIndicator) findViewById(R.id.flyer_by_category_indicator);
        mViewPager = (InfiniteViewPager) findViewById(R.id.flyer_by_category_pager);
        errorLayout = findViewById(R.id.flyer_by_category_fullpage_msg_error);
        errorMsg = (SDMTextView) findViewById(R.id.fullpage_error_message);
        requestOfferByCategory();
    }

    @Override
    public void onAddToListBtnClick(Offer offer) {
        mActivity.addToList(offer);
        mOfferCategoryPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(boolean isCached, String requestURL, int responseCode, String errorString) {
        mActivity.isCategoryReady = true;
        if (!isCached) {
            if (mActivity.isFullpageLoadingShowing()) {
                mActivity.hideFullpageLoading();
            }
            showFullPageError(1);
        }
    }

    @Override
    public boolean onGlobalError(String requestURL, int responseCode, String errorString) {
        return mActivity.onGlobalError(requestURL, responseCode, errorString);
    }

    @Override
    public void onTabMoveFinished() {
        isTabMoving = false;
    }

    @Override
    public void onTabMoveStarted() {
        isTabMoving = true;
    }

    /**
     * Asks each built page to refresh its list, skipping indexes without a page; does nothing
     * before categories load.
     */
    public void refreshList() {
        if (mOfferCategoryPageAdapter == null) {
            return;
        }
        int count = mOfferCategoryPageAdapter.getCount();
        for (int pos = 0; pos < count; pos++) {
            OfferCategoryPage categoryPage = (OfferCategoryPage)mOfferCategoryPageAdapter.getView(pos);
            if (categoryPage!=null) {
                categoryPage.refreshList();
            }
        }
    }

    public void requestOfferByCategory() {
        requestOfferByCategory(null);
    }

    /**
     * Each call runs init, which inflates and adds the layout again and sends a new request.
     */
    public void setActivity(FlyerActivity mActivity) {
        this.mActivity = mActivity;
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        if (isCategorySet) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Builds one page and one empty offer slot per category, in the same order as mCategoryList,
     * then connects the pager and tabs.
     */
    public void showCategory(final OfferByCategoryResponse response) {
        mOfferCategoryPageAdapter = new OfferCategoryPageAdapter();
        mOfferCategoryPageAdapter.setCategoryList(response.CategoryList);
        currentPubId = response.PubId;
        // An empty cursor is stored as null so showOffersList does not pass it to pages.
        if (response.Cursor!=null && !TextUtils.isEmpty(response.Cursor)) {
            currentCursor = response.Cursor;
        } else {
            currentCursor = null;
        }

        int j = response.CategoryList.size();
        for (int i=0; i<j; i++) {
            OfferCategoryPage offerCategoryPage = new OfferCategoryPage(mContext);
            // Until showOffersList replaces it, a tap opens the offer at that position in this
            // response's own offer list.
            offerCategoryPage.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, FlyerOfferDetailsActivity.class);
                    intent.putExtra("EXTRA_OFFER_ID", response.OffersList.get(position).OfferId);
                    mContext.startActivity(intent);
                }
            });
            mOfferCategoryPageAdapter.addView(offerCategoryPage);
            mOfferList.add(new ArrayList<Offer>());
        }

        // The pager shows a looping wrapper, while the original adapter is handed over as well so
        // the pager can map positions back to real ones.
        InfinitePagerAdapter infinitePagerAdapter = new InfinitePagerAdapter(mOfferCategoryPageAdapter);
        mViewPager.setScrollDurationFactor(2);
        mViewPager.setAdapter(infinitePagerAdapter);
        mViewPager.setOriginalAdapter(mOfferCategoryPageAdapter);
        // The tab listener must be set before pages change so isTabMoving can hold back requests
        // during tab movement.
        mTabIndicator.setOnTabMoveListener(this);
        mTabIndicator.setTabList(mCategoryList);
        mTabIndicator.setVisibility(View.VISIBLE);
        mTabIndicator.setViewPager(mViewPager);
        mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtility.d(TAG, "Page Scrolled: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Pages that already hold offers are not requested again; empty ones get a request
                // after 500 ms unless tabs are moving. For example, swiping across three empty
                // tabs within 500 ms cancels the first two tasks, so only the last category is
                // requested.
                final int realPosition = mViewPager.toRealPosition(position, mOfferCategoryPageAdapter.getCount());
                LogUtility.w(TAG, "onPageSelected ... position :: " + realPosition);
                if (mOfferList.get(realPosition).size()>0) {
                    LogUtility.i(TAG, "show offer by cat~~~~~ .. cat id :: " + mCategoryList.get(realPosition));
                } else {
                    if (!isTabMoving) {
                        LogUtility.i(TAG, "request offer by cat~~~~~");
                        removeCallbacks(mRequestTask);
                        mRequestTask = new Runnable() {
                            @Override
                            public void run() {
                                // The request reads the pager position when it runs, which matches
                                // realPosition unless the page changed again without posting a new
                                // task.
                                requestOfferByCategory(mCategoryList.get(realPosition).Id);
                                SDMAnalytics.getInstance(mActivity).event(
                                        "Flyer: Category View",
                                        "Tap",
                                        mCategoryList.get(realPosition).AnalyticsName);
                            }
                        };
                        postDelayed(mRequestTask, 500);
                    }
                }

            }
        });
    }
}
