/*
 * Shows the user's saved shopping list in date-based sections and lets them add free-text items,
 * check items off, swipe items away, clear the list, share it as text, and switch between the
 * current week and expired items. Rows live in a local ORMLite table. getShoppingList reloads
 * them, attaches each row's coupon or offer, prunes rows whose content is gone, and flattens the
 * rest into mShoppingListBySection and mShoppingListExpired. showShoppingList then builds a fresh
 * adapter over the list chosen by currentState and records that choice in mState, which the click,
 * swipe and tooltip handlers read. Adds, check toggles, swipes and clear-all write back through
 * insertShoppingItem or updateShoppingItem, and user deletions only set the row's deleted flag.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.adapters.ShoppingListAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.DeleteCouponsRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.listener.SwipeDismissListViewTouchListener;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferPromotion;
import ca.telmefen.android.shoppers.sdm.model.PushNotification;
import ca.telmefen.android.shoppers.sdm.model.ShoppingList;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.ShoppingListRow;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the click listener for the header buttons and list rows, receives the offline and
 * online callbacks, and is passed as the error listener for coupon delete requests.
 */
public class ShoppingListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OfflineCapableActivity, APIResponseErrorListener {

    private final String TAG = ShoppingListActivity.class.getSimpleName();
    /**
     * Section ids are also indexes into the per-section buckets built in getShoppingList, so they
     * must stay 0 to 6 with no gaps. getSectionNameByIndex has no case for the expired id because
     * that header is set separately.
     */
    private final int SHOPPING_LIST_SECTION_EXPIRED = 0;
    private final int SHOPPING_LIST_SECTION_EXPIRING_TODAY = 1;
    private final int SHOPPING_LIST_SECTION_VALID_FOR_ONE_DAY = 2;
    private final int SHOPPING_LIST_SECTION_VALID_FOR_REST_OF_WEEK = 3;
    private final int SHOPPING_LIST_SECTION_VALID_LONGER = 4;
    private final int SHOPPING_LIST_SECTION_OTHER_ITEMS = 5;
    private final int SHOPPING_LIST_SECTION_CONTINUITY_COUPON = 6;

    /**
     * The shown code reads only this array's length, to create one bucket per section id. The
     * order written here does not order the screen; getShoppingList fixes that as continuity
     * coupons first, then ids 1 to 5.
     */
    private final int[] sectionList = new int[]{SHOPPING_LIST_SECTION_CONTINUITY_COUPON,
            SHOPPING_LIST_SECTION_EXPIRED, SHOPPING_LIST_SECTION_EXPIRING_TODAY,
            SHOPPING_LIST_SECTION_VALID_FOR_ONE_DAY, SHOPPING_LIST_SECTION_VALID_FOR_REST_OF_WEEK,
            SHOPPING_LIST_SECTION_VALID_LONGER, SHOPPING_LIST_SECTION_OTHER_ITEMS};

    /**
     * The screen has two views: the current week's sections, and the expired items reached through
     * the previous-week arrow.
     */
    private final int STATE_THIS_WEEK = 0;
    private final int STATE_PAST_ITEMS = 1;

    /**
     * Mirrors which list showShoppingList last put on screen. onItemClick, the tooltip start and
     * the reload after an add or a swipe read it, while currentState holds the state that was
     * requested.
     */
    private int mState = STATE_THIS_WEEK;

    private LinearLayout noResultLayout, offlineBar;
    private RelativeLayout titleLayout, addLayout;
    private ShoppingListRow addItemView;
    private EditText addEditText;
    private ImageView prevWeekBtn, nextWeekBtn, shareBtn, clearAllBtn;
    /**
     * Reference date for the week header. setState moves it 7 days forward or back, and
     * getTitleString derives the Saturday-to-Friday range from it.
     */
    private Calendar mCalender;
    private SDMTextView title, noResultMsg;
    private ListView mListView;
    private ShoppingListAdapter mAdapter;
    private int currentState;
    private SDMPreference preference = SDMPreference.getInstance(this);

    /**
     * mAllShoppingList holds every live row after pruning. The other two are the flattened lists
     * handed to the adapter, and all three are rebuilt on each getShoppingList call.
     */
    private List<ShoppingList> mAllShoppingList, mShoppingListExpired, mShoppingListBySection;

    /**
     * Taken from the launching intent's extra, and cleared once the tooltip's first row has been
     * toggled.
     */
    private boolean shoppingTooltip = false;

    private Tooltip tooltip;

    /**
     * Set from the launching intent and by goOffline and goOnline. It decides what the back button
     * does, whether the offline bar shows, and whether the card screen is told to start offline.
     */
    private boolean offlineMode = false;

    /**
     * Obtained in onCreate and left null if that lookup throws. The query, insert and update
     * helpers all go through it.
     */
    private Dao<ShoppingList, Integer> mShoppingListDao;

    /**
     * Adds a free-text item with a one-second animation. The entry row slides from the add overlay
     * toward where the new item will appear, and only when the slide ends is the item created,
     * stored and the list reloaded. Blank or whitespace-only input does nothing, and the name is
     * trimmed both for display and for storage.
     */
    private void addShoppingListItem(final String name) {
        if (!TextUtils.isEmpty(name.trim())) {

            // An empty list shows only the no-result panel, so the title and its buttons are
            // revealed before the new row lands.
            if (noResultLayout.getVisibility() == View.VISIBLE) {
                noResultLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                clearAllBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.VISIBLE);
            }

            int distance;
            addItemView.hideEditText();
            addItemView.setName(name.trim());
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            // The dark backdrop behind the add overlay fades out while the row slides.
            View view = findViewById(R.id.slist_black_bg);
            view.startAnimation(animation);
            int[] addItemLocation = new int[2];
            addItemView.getLocationOnScreen(addItemLocation);

            // The slide distance is the gap in screen pixels between the entry row's current top
            // and a target top, chosen by one of the three cases traced below.
            if (mListView.getCount() > 0) {
                if (mListView.getLastVisiblePosition() < mListView.getCount() - 1) {
                    // If it hasn't scrolled all the way down yet, move item to
                    // where the button is
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // For example, on a 1920 pixel tall display with the entry row at y 300, the
                    // row moves 1620 pixels, which carries it to the bottom edge of the screen.
                    distance = displayMetrics.heightPixels - addItemLocation[1];
                } else {
                    // If it has scrolled down already, move item to the bottom
                    // of the list
                    View viewItem = mListView.getChildAt(mListView.getChildCount() - 1);
                    int[] viewLocation = new int[2];
                    viewItem.getLocationOnScreen(viewLocation);
                    // The target is just under the last visible row. With that row at y 900 and
                    // 120 pixels tall, and the entry row at y 300, the distance is 900 + 120 - 300
                    // = 720.
                    distance = viewLocation[1] + viewItem.getHeight() - addItemLocation[1];
                }
            } else {
                int[] listViewLocation = new int[2];
                mListView.getLocationOnScreen(listViewLocation);
                // With no rows yet, the target is the list's own top edge.
                distance = listViewLocation[1] - addItemLocation[1];
                // A zero or negative distance means the list top is at or above the entry row, so
                // the target falls back to the bottom edge of the title bar.
                if (distance <= 0) {
                    // Below the title
                    int[] titleLocation = new int[2];
                    titleLayout.getLocationOnScreen(titleLocation);
                    distance = titleLocation[1] + titleLayout.getHeight()
                            - addItemLocation[1];
                }
            }

            // Moves only vertically, by distance pixels; a negative value would move the row up.
            animation = new TranslateAnimation(0, 0, 0, distance);
            animation.setDuration(1000);
            // fillAfter keeps the row drawn at its end position until clearAnimation runs in
            // onAnimationEnd, so it does not jump back before the overlay hides.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Manual entries are stored with type "normal". getShoppingList files these
                    // under other items, and the analytics paths skip them.
                    ShoppingList newItem = new ShoppingList();
                    newItem.type = "normal";
                    newItem.name = name.trim();
                    // The adapter is updated first so the item is present at once.
                    // initShoppingList below then rebuilds the list from the table, so the stored
                    // row is what ends up on screen.
                    if (mAdapter == null) {
                        List<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();
                        shoppingLists.add(newItem);
                        mAdapter = new ShoppingListAdapter(getApplicationContext(),
                                shoppingLists, false);
                    } else {
                        mAdapter.add(newItem);
                    }

                    // The overlay is hidden and the animation cleared before the insert and
                    // reload. Hiding the overlay also restores the Add button and dismisses the
                    // keyboard.
                    showAddItemLayout(false);
                    addItemView.clearAnimation();
                    insertShoppingItem(newItem);

                    //We need to reload the content since a new shopping item has been added
                    initShoppingList(mState);
                }
            });

            addItemView.startAnimation(animation);
        }
    }

    /**
     * Ends the tooltip with its completion scene and text. It does nothing when
     * setupTooltipSceneOne never created the tooltip, which happens when the user is logged out or
     * has already finished it.
     */
    private void completeTooltip() {
        if (tooltip != null) {
            tooltip.CompleteSceneX(getString(R.string.tooltip_shopping_list_complete));
        }

    }

    /**
     * Builds the same delete request as requestDeleteCoupon, but for a list of ids and without
     * showing the progress dialog. The shared response listener still dismisses that dialog.
     */
    private void deleteCoupons2(List<String> couponIds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        DeleteCouponsRequest deleteCouponsRequest = new DeleteCouponsRequest();
        deleteCouponsRequest.setCouponIds(couponIds);
        deleteCouponsRequest.setAuthToken(preference.getAuthToken());
        // The request carries the device's current local time alongside the ids and the auth
        // token.
        deleteCouponsRequest.setLocalTimeStamp(calendar.getTime());

        deleteCouponsRequest.request(mDeleteCouponListListener, this);
    }

    /**
     * Picks a section for a dated coupon or offer. diff is the time left until promotionEndDate,
     * in fractional days; for example, 36 hours left gives 1.5. Past end dates are expired, and up
     * to 24 hours left counts as expiring today. A promotion that starts and ends on the same
     * calendar day is valid for one day. Otherwise the end date is compared with the close of the
     * current Saturday-to-Friday week.
     */
    private int getAppropriateSectionByDate(Date today, Date promotionStartDate, Date promotionEndDate) {
        int result = SHOPPING_LIST_SECTION_EXPIRING_TODAY;
        // The millisecond gap is cut to whole seconds as a long before the float division, so
        // sub-second parts are dropped.
        float diff = (promotionEndDate.getTime() - today.getTime()) / 1000 / (float) (60 * 60 * 24);
        if (diff < 0) {
            result = SHOPPING_LIST_SECTION_EXPIRED;
        } else if (diff <= 1) {
            result = SHOPPING_LIST_SECTION_EXPIRING_TODAY;
        } else {
            Calendar calendarPromotionStartDate = Calendar.getInstance();
            // A missing start date falls back to today for the same-day comparison.
            calendarPromotionStartDate.setTime(promotionStartDate != null ? promotionStartDate : today);
            Calendar calendarPromotionEndDate = Calendar.getInstance();
            calendarPromotionEndDate.setTime(promotionEndDate);
            if (calendarPromotionStartDate.get(Calendar.YEAR) == calendarPromotionEndDate.get(Calendar.YEAR)
                    && calendarPromotionStartDate.get(Calendar.MONTH) == calendarPromotionEndDate.get(Calendar.MONTH)
                    && calendarPromotionStartDate.get(Calendar.DAY_OF_MONTH) == calendarPromotionEndDate.get(Calendar.DAY_OF_MONTH)) {
                result = SHOPPING_LIST_SECTION_VALID_FOR_ONE_DAY;
            } else {
                int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // Calendar numbers Sunday as 1 through Saturday as 7, so this gives the days until
                // the coming Friday. Friday (6) gives 0, Saturday (7) gives 6, Sunday (1) gives 5
                // and Wednesday (4) gives 2. Adding that to now and setting 23:59:59 yields the
                // last second of that Friday, the same day getTitleString shows as the week's end.
                int daysUntilSundayArrives = (7 - dayOfWeek + 6) % 7;
                Calendar calendarTonight = Calendar.getInstance();
                calendarTonight.add(Calendar.DAY_OF_YEAR, daysUntilSundayArrives);
                calendarTonight.set(Calendar.HOUR_OF_DAY, 23);
                calendarTonight.set(Calendar.MINUTE, 59);
                calendarTonight.set(Calendar.SECOND, 59);
                Calendar calendarExpiryDate = Calendar.getInstance();
                calendarExpiryDate.setTime(promotionEndDate);
                // An end date before that last second puts the item in rest-of-week; one at or
                // after it goes to valid-longer.
                if (calendarTonight.after(calendarExpiryDate)) {
                    result = SHOPPING_LIST_SECTION_VALID_FOR_REST_OF_WEEK;
                } else {
                    result = SHOPPING_LIST_SECTION_VALID_LONGER;
                }
            }
        }
        return result;
    }

    /**
     * Returns the header text for a section id, or null for the expired id and any unknown value.
     */
    private String getSectionNameByIndex(int index) {
        String result = null;
        switch (index) {
            case SHOPPING_LIST_SECTION_EXPIRING_TODAY:
                result = getString(R.string.slist_expiring_today);
                break;
            case SHOPPING_LIST_SECTION_VALID_FOR_ONE_DAY:
                result = getString(R.string.slist_valid_one_day);
                break;
            case SHOPPING_LIST_SECTION_VALID_FOR_REST_OF_WEEK:
                result = getString(R.string.slist_valid_for_rest_of_week);
                break;
            case SHOPPING_LIST_SECTION_VALID_LONGER:
                result = getString(R.string.slist_valid_longer);
                break;
            case SHOPPING_LIST_SECTION_OTHER_ITEMS:
                result = getString(R.string.slist_valid_others);
                break;
            case SHOPPING_LIST_SECTION_CONTINUITY_COUPON:
                result = getString(R.string.cont_offer_optin_shop);
                break;
        }
        return result;
    }

    /**
     * Rebuilds every in-memory list from the database. Only rows not flagged deleted are read, and
     * coupon and offer rows get their content attached. A row whose coupon or offer record is
     * missing, or whose coupon's end date is not after now, is deleted from the database and
     * dropped here. The survivors are then bucketed by section and flattened into the two display
     * lists.
     */
    private void getShoppingList() {
        // From local DB
        List<ShoppingList> listX = new ArrayList<ShoppingList>();
        try {
            QueryBuilder<ShoppingList, Integer> queryBuilder = mShoppingListDao.queryBuilder();
            // Rows flagged deleted by a swipe or by clear-all are filtered out here, which is what
            // makes those deletions last.
            queryBuilder.where().eq("deleted", false);
            listX = mShoppingListDao.query(queryBuilder.prepare());

            // Check for expired item
            LogUtility.d(TAG, "Shopping list size :::: " + listX.size());
            Dao<Coupon, Integer> couponDao = getHelper().getDao(11);
            Dao<Offer, Integer> offerDao = getHelper().getDao(7);
            for (int i = 0; i < listX.size(); i++) {
                if (listX.get(i).type.equals("coupon")) {
                    QueryBuilder<Coupon, Integer> couponQueryBuilder = couponDao.queryBuilder();
                    String contentId = listX.get(i).contentId;
                    couponQueryBuilder.where().eq("CouponId", contentId);
                    List<Coupon> coupons = couponDao.query(couponQueryBuilder.prepare());
                    // A coupon stays only if a matching record exists and its end is still in the
                    // future; only the first match is used.
                    if (coupons.size() > 0 && coupons.get(0).EndDate.after(new Date())) {
                        listX.get(i).coupon = coupons.get(0);
                    } else {
                        // The coupon is missing or expired, so delete it from db
                        DatabaseUtils.deleteShoppingItem(this, listX.get(i).contentId, "coupon");

                        // Removing a row shifts the next one into index i, so i is stepped back to
                        // keep the loop from skipping it.
                        listX.remove(i);
                        i--;
                    }
                } else if (listX.get(i).type.equals("offer")) {
                    QueryBuilder<Offer, Integer> offerQueryBuilder = offerDao.queryBuilder();
                    String offerId = listX.get(i).contentId;
                    offerQueryBuilder.where().eq("OfferId", offerId);
                    List<Offer> offers = offerDao.query(offerQueryBuilder.prepare());
                    if (offers.size() > 0) {
                        listX.get(i).offer = offers.get(0);
                        // The offer's stored promotion, when there is one, is attached to the
                        // offer object so later code reads it through item.offer.Promotion.
                        OfferPromotion promotion = DatabaseUtils.getOfferPromotionByOfferId(this, offers.get(0).OfferId);
                        if (promotion != null) {
                            listX.get(i).offer.Promotion = promotion;
                        }
                    } else {
                        // The offer no longer exists, so delete it from db
                        DatabaseUtils.deleteShoppingItem(this, listX.get(i).contentId, "offer");

                        listX.remove(i);
                        i--;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mAllShoppingList = listX;
        Date today = new Date();

        //Reset all section
        List<List<ShoppingList>> shoppingListBySection = new ArrayList<List<ShoppingList>>();
        int length = sectionList.length;
        for (int i = 0; i < length; i++) {
            shoppingListBySection.add(new ArrayList<ShoppingList>());
        }

        for (ShoppingList shoppingListItem : mAllShoppingList) {
            // Coupons need both dates to be placed by date. Coupons and offers missing them, and
            // every normal item, fall to other items.
            if (shoppingListItem.type.equals("coupon") && shoppingListItem.coupon != null &&
                    shoppingListItem.coupon.StartDate != null && shoppingListItem.coupon.EndDate != null) {

                // Highlighted continuity offers and reward coupons skip the date rules and always
                // head the list.
                if (shoppingListItem.coupon.ContinuityOfferHighlighted || shoppingListItem.coupon.ShowRewardCoupon) {
                    shoppingListBySection.get(SHOPPING_LIST_SECTION_CONTINUITY_COUPON).add(shoppingListItem);
                } else {
                    int appropriateSection = getAppropriateSectionByDate(today, shoppingListItem.coupon.StartDate,
                            shoppingListItem.coupon.EndDate);
                    shoppingListBySection.get(appropriateSection).add(shoppingListItem);
                }
            } else if (shoppingListItem.type.equals("offer") && shoppingListItem.offer != null &&
                    shoppingListItem.offer.EndDate != null) {

                // Offers need only an end date; a null start date is handled inside
                // getAppropriateSectionByDate.
                int appropriateSection = getAppropriateSectionByDate(today, shoppingListItem.offer.StartDate,
                        shoppingListItem.offer.EndDate);
                shoppingListBySection.get(appropriateSection).add(shoppingListItem);
            } else {
                shoppingListBySection.get(SHOPPING_LIST_SECTION_OTHER_ITEMS).add(shoppingListItem);
            }
        }

        mShoppingListExpired = new ArrayList<ShoppingList>();
        if (shoppingListBySection.get(SHOPPING_LIST_SECTION_EXPIRED) != null) {
            mShoppingListExpired.addAll(shoppingListBySection.get(SHOPPING_LIST_SECTION_EXPIRED));
            if (mShoppingListExpired.size() > 0) {
                // Only the first row of each group is given a sectionName here. showShareDialog
                // reads a non-empty sectionName as the start of a new group.
                mShoppingListExpired.get(0).sectionName = getString(R.string.slist_expired);
            }
        }
        mShoppingListBySection = new ArrayList<ShoppingList>();

        if (shoppingListBySection.get(SHOPPING_LIST_SECTION_CONTINUITY_COUPON) != null
                && shoppingListBySection.get(SHOPPING_LIST_SECTION_CONTINUITY_COUPON).size() > 0) {
            shoppingListBySection.get(SHOPPING_LIST_SECTION_CONTINUITY_COUPON).get(0)
                    .sectionName = getSectionNameByIndex(SHOPPING_LIST_SECTION_CONTINUITY_COUPON);
            mShoppingListBySection.addAll(shoppingListBySection.get(SHOPPING_LIST_SECTION_CONTINUITY_COUPON));
        }
        
        int shoppingListASectionSize = shoppingListBySection.size();
        // Ids 1 to 5 are appended in order, so the this-week list reads expiring today, valid one
        // day, rest of week, valid longer, then other items. The loop bounds exclude index 0
        // (expired) and index 6 (continuity, already added). Empty buckets add nothing and get no
        // header.
        for (int i = 1; i < shoppingListASectionSize - 1; i++) {
            if (shoppingListBySection.get(i).size() > 0) {
                shoppingListBySection.get(i).get(0).sectionName = getSectionNameByIndex(i);
                mShoppingListBySection.addAll(shoppingListBySection.get(i));
            }
        }
    }
    
    /**
     * Formats the week containing calendar as a range from its Saturday to the following Friday.
     * Working on a clone keeps the caller's calendar unchanged.
     */
    private String getTitleString(Calendar calendar) {

        SimpleDateFormat sdf;
        SimpleDateFormat sdfFull;
        Calendar startCalendar = (Calendar) calendar.clone();
        Calendar endCalendar = null;

        // The default locale's name picks day-first patterns for French and month-first patterns
        // otherwise. The formatters use the default locale for month names.
        if (Locale.getDefault().toString().startsWith("fr")) {
            sdf = new SimpleDateFormat("dd MMMM");
            sdfFull = new SimpleDateFormat("dd MMMM");
        } else {
            sdf = new SimpleDateFormat("MMMM dd");
            sdfFull = new SimpleDateFormat("MMMM dd");
        }

        if (startCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            // Subtracting DAY_OF_WEEK lands on the previous Saturday: a Wednesday (4) goes back 4
            // days and a Sunday (1) goes back 1. A Saturday (7) is left alone, since subtracting 7
            // would land a week earlier.
            startCalendar.add(Calendar.DAY_OF_WEEK, (-startCalendar.get(Calendar.DAY_OF_WEEK)));
        }

        endCalendar = (Calendar) startCalendar.clone();
        endCalendar.add(Calendar.DATE, 6);

        // When both ends fall in the same month, the month is printed once. English drops it from
        // the end date ("MMMM dd - dd"), and French drops it from the start date ("dd - dd MMMM").
        if (startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH)) {
            if (Locale.getDefault().toString().startsWith("fr")) {
                sdf = new SimpleDateFormat("dd");
            } else {
                sdfFull = new SimpleDateFormat("dd");
            }
        }

        return sdf.format(startCalendar.getTime()) + " - " + sdfFull.format(endCalendar.getTime());
    }

    /**
     * Reloads from the database and redraws in the given state. Callers pass mState to stay on the
     * current view after an add or delete.
     */
    private void initShoppingList(int state) {
        getShoppingList();
        // currentState must be set before showShoppingList runs, because it reads currentState to
        // pick the list.
        currentState = state;
        showShoppingList();
    }

    /**
     * Wires up the action bar, header buttons, list, empty-state panel and add-item overlay. It
     * reads offlineMode, so onCreate sets that from the intent first. It also creates the progress
     * dialog that requestDeleteCoupon shows.
     */
    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.slist_shopping_list));
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        if (!offlineMode) {
            actionBar.hideLeftBtn(true);
        }
        actionBar.setRightTextBtn(R.string.add);
        actionBar.setCenterLeftBtn(R.string.scan_my_card);
        actionBar.setCenterRightBtn(R.string.slist_shopping_list);

        // French labels get smaller action bar text, and the right button is also shrunk on
        // screens up to high density.
        if (SDMUtils.isFrench()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                actionBar.setRightBtnTextSize(12);
                actionBar.setCenterBtnSize(11);
            } else {
                actionBar.setCenterBtnSize(12);
            }

        }
        // The centre buttons are hidden only when the screen is both offline and logged out;
        // goOffline and goOnline adjust this later.
        if (offlineMode && !preference.isLogin()) {
            actionBar.showCenterBtn(false);
        } else {
            actionBar.showCenterBtn();
        }


        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {

            @Override
            public void onActionBarButtonClick(int id) {
                // The id passed back is the resource used to set up each button, so string ids
                // identify the text buttons and the drawable id identifies the back arrow.
                if (id == R.string.add) {
                    // A second tap while the overlay is open is ignored.
                    if (addLayout.getVisibility() == View.GONE) {
                        SDMAnalytics.getInstance(ShoppingListActivity.this).event("Shopping List",
                                "Tap", "Add to Shopping List");
                        showAddItemLayout(true);
                    }
                } else if (id == R.string.scan_my_card) {
                    SDMAnalytics.getInstance(ShoppingListActivity.this).event("Shopping List",
                            "Tap", "Optimum Card");
                    Intent intent = new Intent(ShoppingListActivity.this, DigitalCardActivity.class);
                    intent.putExtra("EXTRA_OFFLINE_MODE", offlineMode);
                    SDMUtils.launchActivityWithTabEffect(ShoppingListActivity.this, intent);
                    // This activity finishes after the card screen starts, so it is not left
                    // beneath it.
                    finish();
                } else if (id == R.drawable.arrow_white_left) {
                    onBackPressed();
                }
            }
        });

        offlineBar = (LinearLayout) findViewById(R.id.offline_bar);
        if (offlineMode) {
            offlineBar.setVisibility(View.VISIBLE);
        }

        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(false);

        // Make sure that the centre right button is always focused to create the marquee effect
        SDMTextView crBtn = (SDMTextView) findViewById(R.id.actionbar_center_right_btn);
        crBtn.setSelected(true);

        // Title

        title = (SDMTextView) findViewById(R.id.slist_title);
        mCalender = Calendar.getInstance();

        // The header starts on the week containing today; setState shifts mCalender afterwards.
        title.setText(getTitleString(mCalender));

        mListView = (ListView) findViewById(R.id.slist_listview);
        mListView.setOnItemClickListener(this);

        noResultLayout = (LinearLayout) findViewById(R.id.slist_no_result_layout);
        ImageView errorImg = (ImageView) findViewById(R.id.fullpage_error_img);
        errorImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_shopping_list));
        errorImg.setVisibility(View.VISIBLE);
        noResultMsg = (SDMTextView) findViewById(R.id.fullpage_error_message);

        prevWeekBtn = (ImageView) findViewById(R.id.slist_prev_week_btn);
        prevWeekBtn.setOnClickListener(this);
        nextWeekBtn = (ImageView) findViewById(R.id.slist_next_week_btn);
        nextWeekBtn.setOnClickListener(this);
        // The screen opens on the current week, so there is no later week to step to yet.
        nextWeekBtn.setVisibility(View.GONE);
        shareBtn = (ImageView) findViewById(R.id.slist_share_btn);
        shareBtn.setOnClickListener(this);
        clearAllBtn = (ImageView) findViewById(R.id.slist_clear_all_btn);
        clearAllBtn.setOnClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.slist_title_layout);
        addLayout = (RelativeLayout) findViewById(R.id.slist_add_layout);

        // Brings the header and then the overlay to the front, which leaves the overlay on top.
        titleLayout.bringToFront();
        addLayout.bringToFront();
        // Returning true consumes every touch on the overlay, so taps do not pass through to the
        // list or header behind it.
        addLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The overlay's editing row is built once here and reused for every add; showAddItemLayout
        // switches it back into edit mode.
        addItemView = new ShoppingListRow(getApplicationContext(), null);
        addItemView.showEditText();
        addItemView.setEditTextFocusable();
        addLayout.addView(addItemView);

        addEditText = (EditText) addItemView.findViewById(R.id.slist_edittext);
        // The keyboard's action key is labelled Add and reports IME_ACTION_DONE, which the
        // listener below turns into a call to addShoppingListItem.
        addEditText.setImeActionLabel(getString(R.string.add), EditorInfo.IME_ACTION_DONE);
        addEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addShoppingListItem(addEditText.getText().toString());
                    SDMAnalytics.getInstance(ShoppingListActivity.this).event("Shopping List",
                            "Tap", "Add Item Confirm");
                    handled = true;
                }
                // Other actions are left unhandled so the editor's default handling still applies.
                return handled;
            }
        });

        addEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SDMAnalytics.getInstance(ShoppingListActivity.this).event("Shopping List",
                            "Onfocus", "Manual Entry");
                }
            }
        });
    }

    /**
     * Cancels the reminder that matches the item's end date. The date starts as now and is
     * replaced by the coupon's or offer's end date when that record is found, so normal items and
     * missing records pass the current time.
     */
    private void removePushNotification(ShoppingList item) {
        try {
            Date promotionEndDate = new Date();
            if (item.type.equals("coupon")) {
                Dao<Coupon, Integer> couponDao = getHelper().getDao(11);
                QueryBuilder<Coupon, Integer> queryBuilder = couponDao.queryBuilder();
                String couponId = item.contentId;
                queryBuilder.where().eq("CouponId", couponId);
                List<Coupon> coupons = couponDao.query(queryBuilder.prepare());
                if (coupons != null && coupons.size() > 0) {
                    promotionEndDate.setTime(coupons.get(0).EndDate.getTime());
                }
            } else if (item.type.equals("offer")) {
                Dao<Offer, Integer> offerDao = getHelper().getDao(7);
                QueryBuilder<Offer, Integer> queryBuilder = offerDao.queryBuilder();
                String offerId = item.contentId;
                queryBuilder.where().eq("OfferId", offerId);
                List<Offer> offers = offerDao.query(queryBuilder.prepare());
                if (offers != null && offers.size() > 0) {
                    promotionEndDate.setTime(offers.get(0).EndDate.getTime());
                }
            }

            PushNotifier pushNotifier = new PushNotifier(this);
            pushNotifier.removeShoppingListReminder(promotionEndDate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a server delete for one coupon and shows the non-cancelable progress dialog until
     * mDeleteCouponListListener receives a response.
     */
    private void requestDeleteCoupon(String couponId) {
        progressDialog.show();
        List<String> couponIds = new ArrayList<String>();
        couponIds.add(couponId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        DeleteCouponsRequest deleteCouponsRequest = new DeleteCouponsRequest();
        deleteCouponsRequest.setCouponIds(couponIds);
        deleteCouponsRequest.setAuthToken(preference.getAuthToken());
        deleteCouponsRequest.setLocalTimeStamp(calendar.getTime());

        deleteCouponsRequest.request(mDeleteCouponListListener, this);
    }

    /**
     * Switches between the current week and past items without touching the database. It redraws
     * from the lists built by the last getShoppingList call.
     */
    private void setState(int state) {
        currentState = state;

        if (state == STATE_THIS_WEEK) {
            // Moving forward adds back the 7 days taken when past items were opened, then
            // recomputes the week header.
            mCalender.add(Calendar.DATE, 7);
            title.setText(getTitleString(mCalender));
            nextWeekBtn.setVisibility(View.GONE);
            prevWeekBtn.setVisibility(View.VISIBLE);
            // The Add button shows only in the current week; past items hide it along with the
            // previous-week arrow.
            actionBar.hideRightBtn(false);
            showShoppingList();
        } else if (state == STATE_PAST_ITEMS) {
            mCalender.add(Calendar.DATE, -7);
            title.setText(getString(R.string.slist_past_items));
            nextWeekBtn.setVisibility(View.VISIBLE);
            prevWeekBtn.setVisibility(View.GONE);
            actionBar.hideRightBtn(true);
            showShoppingList();
        }
    }

    /**
     * Shows the first tooltip scene, anchored to the first row's view, for logged-in users until
     * preferences record completion. It is reached only through showShoppingList with a non-empty
     * list, so row 0 exists.
     */
    private void setupTooltipSceneOne() {
        if (!preference.isCompleteShoppingListTooltip() && preference.isLogin()) {
            tooltip = (Tooltip) findViewById(R.id.tooltip);

            // The vertical offset starts at 40 and becomes 110 when the first row is a highlighted
            // continuity coupon.
            int offsetY = 40;
            ShoppingList item = null;
            if (mAdapter.getItem(0) != null) {
                item = mAdapter.getItem(0);
            }

            if (item != null && item.coupon != null && item.coupon.ContinuityOfferHighlighted) {
                offsetY += 70;
            }
            mAdapter.getFirstItem();
            tooltip.configureSceneOne(this, getString(R.string.tooltip_shopping_list),
                    mAdapter.getFirstItem(), Tooltip.TIP_POSITION.CENTER_LEFT, -80, offsetY,
                    new Tooltip.OnTooltipListener() {

                        @Override
                        public void onToolTipClick() {
                            // Tapping the tooltip toggles the first row just as a row tap would,
                            // saves the checked flag, and moves the tooltip to its completion
                            // scene.
                            if (mAdapter.getCount() > 0) {
                                ShoppingListRow itemView = (ShoppingListRow) mAdapter
                                        .getFirstItem();
                                itemView.setChecked(!itemView.isChecked());

                                ShoppingList mShoppingListItem = mAdapter.getItem(0);
                                mShoppingListItem.checked = itemView.isChecked();
                                updateShoppingItem(mShoppingListItem);

                                shoppingTooltip = false;

                                //Hide the whole tooltip here rather than just hide this step button
                                completeTooltip();
                            }
                        }

                        // Both finishing paths store completion in preferences, so the tooltip
                        // does not start again.
                        @Override
                        public void onStepXComplete() {
                            preference.setCompleteShoppingListTooltip();
                            tooltip.finishTooltip(true);
                        }

                        @Override
                        public void onOverlayClick() {
                        }

                        @Override
                        public void onDismiss() {
                            preference.setCompleteShoppingListTooltip();
                            tooltip.finishTooltip(true);
                        }
                    });

            tooltip.startSceneOne();
        }
    }

    /**
     * turnOn true opens the overlay with an empty, focused field and the keyboard; false closes
     * it. The Add button stays hidden while the overlay is open.
     */
    private void showAddItemLayout(boolean turnOn) {
        if (turnOn) {
            addItemView.showEditText();
            addLayout.setVisibility(View.VISIBLE);
            // Clears the text left over from the previous add.
            addEditText.setText(null);
            addEditText.requestFocus();
            actionBar.hideRightBtn(true);
            showKeyBoard(true);
        } else {
            addLayout.setVisibility(View.GONE);
            actionBar.hideRightBtn(false);
            showKeyBoard(false);
        }
    }

    /**
     * Asks for confirmation before clearing. The OK label sits on the negative button and No on
     * the positive one, so the negative callback is the one that deletes.
     */
    private void showClearAllDialog() {

        SDMDialog sdmDialog = new SDMDialog(ShoppingListActivity.this);
        sdmDialog.setContentText(getString(R.string.slist_clear_confirm));
        sdmDialog.setNegativeButton(getString(R.string.ok));
        sdmDialog.setPositiveButton(getString(R.string.no));
        sdmDialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

            @Override
            public void onDialogPositiveClick(SDMDialog dialog) {
                dialog.dismiss();
            }

            // Receives the OK tap and clears whatever list the current adapter holds; in
            // past-items state that is the expired list.
            @Override
            public void onDialogNegativeClick(SDMDialog dialog) {
                // Clear all items
                deleteAllShoppingItems(mAdapter.getList());
            }
        });

        sdmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        sdmDialog.show();
    }

    /**
     * Shows or hides the soft keyboard for the add field; hiding uses the field's window token.
     */
    private void showKeyBoard(boolean turnOn) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (turnOn) {
            imm.showSoftInput(addEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
        }
    }

    /**
     * Builds a plain-text version of the list on screen and hands it to the system share chooser.
     * Items print as " - " lines under their group headers. A group whose first row is a coupon
     * prints its header only if a non-coupon row appears before the next header. For example,
     * [coupon A, normal "milk"] prints the header, then " - A", then " - milk"; a group holding
     * only coupons prints their lines with no header.
     */
    private void showShareDialog() {
        StringBuilder tmp = new StringBuilder();

        tmp.append("\n");
        List<ShoppingList> shoppingList = mAdapter.getList();
        if (shoppingList != null && shoppingList.size() > 0) {
            for (int i = 0; i < shoppingList.size(); i++) {
                ShoppingList shoppingListItem = shoppingList.get(i);
                if (!TextUtils.isEmpty(shoppingListItem.sectionName)) {
                    if(shoppingListItem.type.equals("coupon")) {
                        boolean existNormalItems = false;
                        // The scan goes forward only to the next header, and the first non-coupon
                        // row found settles the question.
                        for (int j = i + 1; j < shoppingList.size(); j++) {
                            ShoppingList nextShoppingListItem = shoppingList.get(j);
                            if (!TextUtils.isEmpty(nextShoppingListItem.sectionName)) {
                                break;
                            } else {
                                if (!nextShoppingListItem.type.equals("coupon")) {
                                    existNormalItems = true;
                                    break;
                                }
                            }
                        }
                        if (existNormalItems) {
                            tmp.append("\n" + shoppingListItem.sectionName + "\n");
                        }
                    } else {
                        tmp.append("\n" + shoppingListItem.sectionName + "\n");
                    }
                }
                if (shoppingListItem.type.equals("coupon")) {
                    if (shoppingListItem.coupon != null && shoppingListItem.coupon.Title != null) {
                        tmp.append(" - " + shoppingListItem.coupon.Title);
                        // The coupon's line break is appended only together with its requirement
                        // text.
                        if (shoppingListItem.coupon.RequirementDescription != null) {
                            tmp.append(" - " + shoppingListItem.coupon.RequirementDescription + "\n");
                        }
                    }
                } else if (shoppingListItem.type.equals("offer")) {
                    // All three branches below produce the same " - title" line, whatever CatId
                    // holds.
                    if(!TextUtils.isEmpty(shoppingListItem.offer.Title)) {
                        if (shoppingListItem.offer.CatId != null) {
                            if (shoppingListItem.offer.CatId.equals("Selected")) {
                                tmp.append(" - " + shoppingListItem.offer.Title + "\n");
                            } else {
                                tmp.append(" - " + shoppingListItem.offer.Title + "\n");
                            }
                        } else {
                            tmp.append(" - " + shoppingListItem.offer.Title + "\n");
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(shoppingListItem.name)) {
                        tmp.append(" - " + shoppingListItem.name + "\n");
                    }
                }
            }
        }

        String shareBody = tmp.toString();
        // A length above 1 means something beyond the leading newline was written, and only then
        // is the heading prepended. An empty list shares just that newline.
        if (shareBody != null && shareBody.length() > 1) {
            shareBody = getString(R.string.slist_share_body_title) + "\n"
                    + shareBody;
        }

        LogUtility.i(TAG, shareBody);

        // Share shopping list
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.slist_share_msg));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody == null ? "" : shareBody);
        startActivity(Intent.createChooser(sendIntent,
                getString(R.string.slist_share_dialog_title)));
        SDMAnalytics.getInstance(ShoppingListActivity.this)
                .event("Shopping List", "Tap", "Share");
    }

    /**
     * Puts the list for currentState on screen, records the choice in mState, and wires
     * swipe-to-delete. Each call creates a new adapter and a new swipe listener.
     */
    private void showShoppingList() {
        List<ShoppingList> list = null;
        boolean viewExpired = false;
        if (currentState == STATE_THIS_WEEK) {
            list = mShoppingListBySection;
            mState = STATE_THIS_WEEK;
        } else {
            list = mShoppingListExpired;
            viewExpired = true;
            mState = STATE_PAST_ITEMS;
        }
        
        if (list.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
            clearAllBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);

            if (currentState == STATE_THIS_WEEK) {
                shareBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                clearAllBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // In past-items state the share and clear buttons stay visible but are narrowed to
                // 1 pixel wide.
                shareBtn.getLayoutParams().width = 1;
                clearAllBtn.getLayoutParams().width = 1;
            }

            // viewExpired tells the adapter whether it is rendering the expired list.
            mAdapter = new ShoppingListAdapter(getApplicationContext(), list, viewExpired);
            mListView.setAdapter(mAdapter);

            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            mListView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    // Swiping works only in the current week; past items cannot be
                                    // dismissed.
                                    return currentState == STATE_THIS_WEEK;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    if (currentState == STATE_THIS_WEEK) {
                                        for (int position : reverseSortedPositions) {
                                            try {
                                                ShoppingList shoppingList = (ShoppingList)
                                                        mAdapter.getItem(position);

                                                if(shoppingList.offer != null
                                                        && shoppingList.offer.Promotion != null) {

                                                    shoppingList.offer.Promotion = null;
                                                }

                                                // The row is removed from the adapter before the
                                                // database write. It is then marked deleted and
                                                // saved, and for coupons a server delete is also
                                                // sent.
                                                mAdapter.remove(shoppingList);

                                                shoppingList.deleted = true;
                                                updateShoppingItem(shoppingList);
                                                if ("coupon".equals(shoppingList.type)) {
                                                    requestDeleteCoupon(shoppingList.contentId);
                                                }

                                                //We need to reload the content since a shopping item has been removed
                                                initShoppingList(mState);
                                                // The reminder is cleared after the reload, using
                                                // the end date looked up for this item's coupon or
                                                // offer.
                                                removePushNotification(shoppingList);

                                                // This counts the rows that remain after the removal
                                                // and reload.
                                                if (mAdapter.getCount() == 0) {
                                                    noResultLayout.setVisibility(View.VISIBLE);
                                                }

                                                SDMPreference preferences = SDMPreference
                                                        .getInstance(ShoppingListActivity.this);
                                                // Analytics fire only for logged-in users and only
                                                // for coupon or offer rows; coupons also report
                                                // their id.
                                                if (preferences.isLogin()
                                                        && !"normal".equals(shoppingList.type)) {
                                                    AdvancedAnalytics advancedAnalytics = SDMAnalytics
                                                            .getInstance(ShoppingListActivity.this)
                                                            .getAdvancedAnalytics();
                                                    advancedAnalytics.setCategory("Shopping List")
                                                            .setAction("Tap")
                                                            .setLabel("Delete Item")
                                                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                                                    SDMPreference.getInstance(ShoppingListActivity.this).getSecuredCardNumber());
                                                    if (shoppingList.type.equals("coupon")) {
                                                        advancedAnalytics
                                                                .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
                                                                shoppingList.contentId);
                                                    }
                                                    advancedAnalytics.send();
                                                }
                                            } catch(IndexOutOfBoundsException e){
                                                e.printStackTrace();
                                            }

                                        }
                                        // One notify and one toast follow the whole batch, not
                                        // each row.
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(getApplicationContext(), getString(R.string.slist_deleted_shopping_item), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
            mListView.setOnTouchListener(touchListener);
            mListView.setOnScrollListener(touchListener.makeScrollListener());
            //setup and start tooltip
            if (mState == STATE_THIS_WEEK) {
                startTooltipSL();
            }
        } else {
            // With nothing to show, the list and both header buttons are hidden, and the empty
            // message names which view is empty.
            mListView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.VISIBLE);
            clearAllBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            if (currentState == STATE_THIS_WEEK) {
                noResultMsg.setText(getString(R.string.slist_no_item));
            } else {
                noResultMsg.setText(getString(R.string.slist_no_past_item));
            }
        }
    }

    /**
     * Defers setupTooltipSceneOne by 100 ms through a Handler on the calling thread's looper, so
     * the list can lay out the first row the tooltip anchors to.
     */
    private void startTooltipSL() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupTooltipSceneOne();
            }
        }, 100);

    }

    /**
     * Marks every row in list as deleted, clearing any attached promotion first, then empties the
     * adapter, shows the empty panel and clears the PushNotification table. A null or empty list
     * still clears the screen and the table.
     */
    public void deleteAllShoppingItems(List<ShoppingList> list) {
        if (list != null && list.size() > 0) {
            for (ShoppingList item : list) {
                item.deleted = true;
                if(item.offer != null && item.offer.Promotion != null) {
                    item.offer.Promotion = null;
                }
                updateShoppingItem(item);
            }
        }

        if (mAdapter != null) {
            mAdapter.clear();
        }

        noResultLayout.setVisibility(View.VISIBLE);
        clearAllBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        try {
            // Clearing the table removes every row of PushNotification.
            TableUtils.clearTable(getConnectionSource(), PushNotification.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to offline: records the flag, shows the offline bar and, for logged-out
     * users, hides the centre buttons. The views are null-checked because actionBar and offlineBar
     * are assigned only in initView.
     */
    @Override
    public void goOffline() {
        offlineMode = true;
        if (actionBar != null) {
            actionBar.hideLeftBtn(true);
        }
        if (offlineBar != null) {
            offlineBar.setVisibility(View.VISIBLE);
        }
        if (!preference.isLogin() && actionBar != null) {
            actionBar.showCenterBtn(false);
            actionBar.invalidate();
        }
    }

    /**
     * Reverses goOffline; the centre buttons come back regardless of login state.
     */
    @Override
    public void goOnline() {
        offlineMode = false;
        if (actionBar != null) {
            actionBar.hideLeftBtn(false);
        }
        if (offlineBar != null) {
            offlineBar.setVisibility(View.GONE);
        }

        if (actionBar != null) {
            actionBar.showCenterBtn();
        }
    }

    /**
     * Writes a new row. A database error is only logged, so the reload that follows in
     * addShoppingListItem does not find the item.
     */
    public void insertShoppingItem(ShoppingList item) {
        try {
            mShoppingListDao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes the add overlay. In offline mode it otherwise does nothing and keeps the
     * user on this screen.
     */
    @Override
    public void onBackPressed() {
        if (addLayout.getVisibility() == View.VISIBLE) {
            showAddItemLayout(false);
        } else if (!offlineMode) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // All header buttons are ignored while the add overlay is open.
        if (addLayout.getVisibility() != View.VISIBLE) {
            switch (v.getId()) {
                // The previous-week arrow opens past items, and the next-week arrow returns to the
                // current week.
                case R.id.slist_prev_week_btn:
                    setState(STATE_PAST_ITEMS);
                    SDMAnalytics.getInstance(ShoppingListActivity.this)
                            .event("Shopping List", "Tap", "Previous Week");
                    break;
                case R.id.slist_share_btn:
                    showShareDialog();
                    break;
                case R.id.slist_clear_all_btn:
                    showClearAllDialog();
                    break;
                case R.id.slist_next_week_btn:
                    setState(STATE_THIS_WEEK);
                    break;
                case R.id.reload:
                    // Reload shows a spinner. If the network check passes straight away, the
                    // screen goes online and the spinner hides; otherwise the spinner hides after
                    // 3 seconds if the screen is still offline.
                    final ProgressBar reloadingBar = (ProgressBar) findViewById(R.id.reloading);
                    reloadingBar.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (offlineMode) {
                                reloadingBar.setVisibility(View.GONE);
                            }
                        }
                    }, 3000L);
                    if (SDMUtils.isNetworkWorking(this)) {
                        goOnline();
                        reloadingBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Order matters here: the DAO is fetched before the first load, and the offline flag is read
     * from the intent before initView, which uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);

        try {
            mShoppingListDao = getHelper().getDao(12);
        } catch(SQLException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (intent != null) {
            shoppingTooltip = intent.getBooleanExtra("EXTRA_TOOLTIP_SHOPPING_LIST", false);
            offlineMode = intent.getBooleanExtra("EXTRA_OFFLINE_MODE", false);
        }

        initView();
        // The first load always starts in the current week.
        initShoppingList(STATE_THIS_WEEK);
    }

    /**
     * Row taps toggle the checked mark only in the current week; past items ignore taps. The
     * checked flag is saved on every toggle, but analytics are sent only when a coupon or offer
     * row becomes checked for a logged-in user.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mState == STATE_THIS_WEEK) {
            ShoppingListRow itemView = (ShoppingListRow) view;
            itemView.setChecked(!itemView.isChecked());

            ShoppingList item = mAdapter.getItem(position);
            if(itemView.isChecked()) {
                SDMAnalytics.getInstance(this).event("Shopping List", "Onfocus", "Check Off");

                SDMPreference preferences = SDMPreference.getInstance(this);
                if (preferences.isLogin() && !item.type.equals("normal")) {
                    AdvancedAnalytics advancedAnalytics =  SDMAnalytics.getInstance(this)
                            .getAdvancedAnalytics();
                    advancedAnalytics.setCategory("Shopping List")
                            .setAction("Tap")
                            .setLabel("Delete Item")
                            .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(),
                                    SDMPreference.getInstance(this).getSecuredCardNumber());
                    if (item.type.equals("coupon")) {
                        advancedAnalytics
                                .setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(),
                                item.contentId);
                    } else {
                        // For offers, the model number and publication id go out as custom
                        // dimensions. A NullPointerException while setting them is swallowed so
                        // the event below is still sent.
                        try {
                            if (advancedAnalytics != null && item.offer != null) {
                                advancedAnalytics.setCustomDimension(
                                        SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(),
                                        item.offer.ModelNumber)
                                        .setCustomDimension(
                                                SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(),
                                                item.offer.PubId);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                    advancedAnalytics.send();
                }
            }
            // Saved whether the row was checked or unchecked.
            item.checked = itemView.isChecked();
            updateShoppingItem(item);

        } else if (mState == STATE_PAST_ITEMS) {
            // Do nothing

        }
    }

    /**
     * When an intent is delivered to the running activity, the list reloads in the current-week
     * state. getIntent() still returns the launch intent afterwards, because setIntent is not
     * called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Reload the list to show up to date content
        super.onNewIntent(intent);
        initShoppingList(STATE_THIS_WEEK);
    }

    @Override
    protected void onResume() {
        // Skip the transition animation when launched with the tab effect
        if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_TAB_EFFECT", false)) {
            // Passing 0 for both the enter and the exit animation suppresses the window
            // transition.
            overridePendingTransition(0, 0);
        }
        super.onResume();
        SDMAnalytics.getInstance(ShoppingListActivity.this).screen("Shopping List");
    }

    /**
     * Saves the row's current fields by its id; errors are only logged.
     */
    public void updateShoppingItem(ShoppingList item) {
        try {
            mShoppingListDao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the server's reply to a coupon delete. The dialog is dismissed first, whatever the
     * outcome. A reply that parses with a code other than "OK" shows the server's message code,
     * and one that does not parse shows the generic server error. The local row has already been
     * marked deleted either way.
     */
    private APIResponseListener mDeleteCouponListListener = new APIResponseListener() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();

            LogUtility.i(TAG, "response ::::: " + response);
            JsonParser parser = new JsonParser(BaseResponse.class);
            // Parsing can return null, which the else branch below handles.
            BaseResponse mResponse = (BaseResponse) parser.parse(response);

            if (mResponse != null) {
                if (!TextUtils.equals(mResponse.ResponseState.ResponseCode,
                        "OK")) {
                    SDMUtils.showServerError(ShoppingListActivity.this,
                            mResponse.ResponseState.MsgCode);
                }
            } else {
                SDMUtils.showMessage(ShoppingListActivity.this,
                        getString(R.string.error_server));
            }
        }
    };

}
