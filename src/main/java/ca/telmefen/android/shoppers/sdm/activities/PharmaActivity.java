/*
 * Shows the pharmacy screen: the prescriptions stored in the local database, newest first, under a
 * header with refill, reminder and cancel-reminder buttons, plus a sliding bottom navigation
 * panel. onCreate builds the views and then the reminder helper. Every onResume rebuilds the list
 * and the navigation state, refetches the profile when logged in without one, clears reminder
 * state if the intent says a reminder fired, and updates the coupon badges. The reminder button
 * text comes from the reminder time kept in SDMPreference. PharmaReminder callbacks and the refill
 * screen's result both pass that time to setReminderBtn. The login flag in SDMPreference decides
 * the navigation labels, the action bar badge and which logout flow a tap starts.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.adapters.PrescriptionAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.listener.SwipeDismissListViewTouchListener;
import ca.telmefen.android.shoppers.sdm.model.Prescription;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.utils.PharmaReminder;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the click listener for the header buttons and the navigation entries, dispatching on
 * view id in onClick. It also acts as the PrescriptionAdapter.PharmaListener, so a list row can
 * start a refill-again flow.
 */
public class PharmaActivity extends BaseActivity implements View.OnClickListener, PrescriptionAdapter.PharmaListener {

    private final String TAG = "PharmaActivity";


    /**
     * Request code used when LoginActivity is started for a result from the logout/login
     * navigation entry.
     */
    private final int LOGIN = 1001;

    private ListView mListView;
    private View storesTextView;
    /**
     * Replaced on every showPreviousPrescriptionList call; the swipe-dismiss callback reads this
     * field when a dismiss happens, so it always works on the latest adapter.
     */
    private PrescriptionAdapter mAdapter;
    private SlidingUpPanelLayout mSlidingUpPanel;
    private SDMTextView refillBtn;
    private SDMTextView reminderBtn;
    private SDMTextView cancelReminderBtn;
    private LinearLayout noResultLayout;
    private TextView mNewCoupon;

    /**
     * Created in initReminder, so the reminder and cancel-reminder clicks depend on onCreate
     * having run.
     */
    private PharmaReminder mReminder;

    /**
     * Set in the constructor, so it is available to every lifecycle callback and listener below.
     */
    private SDMPreference preference;
    private RelativeLayout pharmacyLayout;
    private View storesDividerLine;
    private RelativeLayout storesLayout;

    /**
     * Assigned only when the first-run tooltip is actually shown; it stays null otherwise.
     */
    private Tooltip tooltip;

    public PharmaActivity() {
        preference = SDMPreference.getInstance(this);
    }


    /**
     * Passing 0 for both animations removes the exit transition whenever this screen finishes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * setIntent replaces the stored intent, so the getIntent calls in onResume read this intent's
     * extras instead of those from the first launch. Without it, a reminder notification that
     * reopens an existing instance would not clear the reminder in checkReminder.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtility.w(TAG, "onNewIntent");

        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pharma);
        // initView must run before initReminder, because initReminder may call setReminderBtn,
        // which writes to reminderBtn and cancelReminderBtn created here.
        initView();
        initReminder();
    }

    /**
     * When the intent carries EXTRA_REMINDER_FIRED, the reminder counts as used. The button goes
     * back to its default label and the stored time is removed, so initReminder and
     * onActivityResult find no time to show. The extra stays on the intent, so this repeats on
     * each resume of the same intent.
     */
    private void checkReminder() {
        Intent intent = getIntent();
        if(intent != null) {
            boolean isReminderFired = intent.getBooleanExtra("EXTRA_REMINDER_FIRED", false);

            LogUtility.d(TAG, "is from reminder???? " + isReminderFired);

            if(isReminderFired) {
                hideCancelReminderBtn();
                preference.removePharmaReminderTime();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 6 is the one both refill launches use (the header button and
        // onRefillAgainBtnClick). On RESULT_OK the stored reminder time is read again. A time of
        // zero or less leaves the button unchanged.
        if(requestCode == 6 && resultCode == RESULT_OK) {
            long reminderTime = preference.getPharmaReminderTime();

            if (reminderTime > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(reminderTime);

                setReminderBtn(calendar);
            }
        }
    }

    /**
     * Called from onResume and after logout. The list and the nav labels are always rebuilt, but
     * the clipped-coupon badge is only counted when logged in. In the logged-out case
     * setupBottomNav has already cleared it.
     */
    private void refresh() {
        showPreviousPrescriptionList();
        setupBottomNav();

        if(preference.isLogin()) {
            setClippedCouponNum(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
        }
    }

    /**
     * Empty or "0" is passed as null, which clears the badge. For example, a count of 3 shows "3"
     * and a count of 0 shows nothing.
     */
    private void setClippedCouponNum(String num) {
        if(actionBar != null) {
            actionBar.setRightBadge(TextUtils.isEmpty(num) || num.equals("0")? null : num);
        }
    }

    /**
     * Wires the helper's alarm callback and restores the button label from any positive stored
     * time, so a reminder set earlier is still shown after the activity is recreated.
     */
    private void initReminder() {
        mReminder = new PharmaReminder(this);

        mReminder.setCallback(new PharmaReminder.ReminderListener() {

            @Override
            public void onSetAlarm(final Calendar reminderCal) {

                //check if notification is turned on
                if(preference.getAllNotificationSetting()) {
                    setReminderBtn(reminderCal);

                } else { //notification is turned off

                    // Starts the dialog chain that can turn notifications on. Only its OK path
                    // ends in setReminderBtn.
                    showPushNotificationRequiredDialog(reminderCal);
                }
            }
        });

        long reminderTime = preference.getPharmaReminderTime();
        if(reminderTime > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderTime);
            setReminderBtn(calendar);
        }
    }

    private void initView() {

        // actionBar is not declared in this class; it is inherited from BaseActivity, and later
        // methods null-check it.
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.pharmacy));
        actionBar.setRightImgBtn(R.drawable.icon_card);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int buttonResourceId) {
                // The action bar reports which button was tapped by its drawable resource id, so
                // these ids must match the drawables it was set up with.
                if(buttonResourceId == R.drawable.icon_card) {
                    SDMUtils.launchActivityWithTabEffect(PharmaActivity.this, DigitalCardActivity.class);

                } else if(buttonResourceId == R.drawable.arrow_white_left) {
                    onBackPressed();
                }

            }
        });

        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        // Only expansion does anything here: it logs a navigation analytics event. The other
        // callbacks are left empty.
        mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                SDMAnalytics.getInstance(PharmaActivity.this).event("Navigation", "Tap", "More");
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        setupBottomNav();

        mListView = (ListView) findViewById(R.id.pharma_listview);

        // The header becomes list position 0, which shifts every prescription row down by one; the
        // swipe-dismiss handler subtracts 1 for this.
        View headerView = View.inflate(this, R.layout.layout_pharma_header, null);
        mListView.addHeaderView(headerView);
        refillBtn = (SDMTextView) headerView.findViewById(R.id.pharma_refill_btn);
        refillBtn.setOnClickListener(this);
        reminderBtn = (SDMTextView) headerView.findViewById(R.id.pharma_reminder_btn);
        reminderBtn.setOnClickListener(this);
        cancelReminderBtn = (SDMTextView) headerView.findViewById(R.id.pharma_cancel_reminder_btn);
        cancelReminderBtn.setOnClickListener(this);

        // Shown whenever there are no stored prescriptions, and again when the last one is swiped
        // away.
        noResultLayout = (LinearLayout) findViewById(R.id.pharma_no_result_layout);
        SDMTextView errorMsg = (SDMTextView) findViewById(R.id.fullpage_error_message);
        errorMsg.setText(getString(R.string.pharma_no_refills_done));

        pharmacyLayout = (RelativeLayout) findViewById(R.id.icon_pharamcy);
        storesLayout = (RelativeLayout) findViewById(R.id.icon_stores);
        storesTextView = findViewById(R.id.icon_store);
        storesDividerLine = findViewById(R.id.icon_store_divider);

        // The boolean resource R.bool.isPharmaprix picks which navigation entries show. When true,
        // the stores layout is shown and the pharmacy layout, the store text entry and its divider
        // are hidden. When false, the reverse happens.
        if(getResources().getBoolean(R.bool.isPharmaprix)) {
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

        // Waits for the first layout pass of the pharmacy entry before starting the tooltip. The
        // listener removes itself at once, so the tooltip setup runs only once.
        pharmacyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the only name available below API 16;
                // removeOnGlobalLayoutListener replaced it from that level on.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    pharmacyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    pharmacyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                setupTooltipSceneOne();
            }
        });
    }

    private void setupTooltipSceneOne() {
        // Runs only for a logged-in user who has not finished the tooltip. Tapping the overlay and
        // dismissing both close the tooltip and save completion, so it is not shown again on later
        // launches.
        if(!preference.isCompletePharmaTooltip() && preference.isLogin()) { //not seen yet
            tooltip = (Tooltip) findViewById(R.id.tooltip);
            tooltip.setTipEnabled(false);
            tooltip.configureSceneOne(this,
                    getString(R.string.tooltip_pharma_prescriptions), null, Tooltip.TIP_POSITION.TOP_RIGHT, new Tooltip.OnTooltipListener() {
                        @Override
                        public void onOverlayClick() {
                            tooltip.finishTooltip(true);
                            preference.setCompletePharmaTooltip();
                        }

                        @Override
                        public void onToolTipClick() {

                        }

                        @Override
                        public void onDismiss() {
                            tooltip.finishTooltip(true);
                            preference.setCompletePharmaTooltip();
                        }

                        @Override
                        public void onStepXComplete() {

                        }
                    });
            tooltip.startSceneOne();
        }
    }

    /**
     * Runs from initView and from every refresh. It highlights the pharmacy tab with blue text, a
     * blue icon and a visible indicator, then fills the login-dependent labels.
     */
    private void setupBottomNav() {
        ImageView imgView = (ImageView) findViewById(R.id.img_pharamcy);
        SDMTextView title = (SDMTextView) findViewById(R.id.text_pharamcy);
        title.setTextColor(getResources().getColor(R.color.text_blue));
        imgView.setImageResource(R.drawable.icon_pharamcy_blue);
        findViewById(R.id.icon_pharamcy_indicator).setVisibility(View.VISIBLE);

        // When logged in, the entry shows log out and the account label uses the profile's first
        // name, if the application holds a profile with a name. When logged out, it shows log in
        // and the generic account label, and the badge is cleared.
        if (preference.isLogin()) {
            ((TextView)findViewById(R.id.icon_logout)).setText(getString(R.string.log_out));
            ((TextView) findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_logout, 0, 0, 0);

            String userName = "";
            Profile profile = ((SDMApplication) getApplication()).getProfile();
            if (profile != null && profile.Name != null) {
                userName = profile.Name.FirstName;
                ((TextView) findViewById(R.id.icon_account)).setText(getString(R.string.name_opt_account, userName));
            }

            setClippedCouponNum(Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this)));
        } else {
            ((TextView)findViewById(R.id.icon_logout)).setText(getString(R.string.log_in));
            ((TextView) findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_login, 0, 0, 0);

            ((TextView) findViewById(R.id.icon_account)).setText(getString(R.string.opt_account));

            actionBar.setRightBadge(null);
        }

        // After the first layout, the panel's measured pixel height is written back into its
        // layout params, so the height becomes a fixed value. Each setupBottomNav call adds a new
        // one-shot listener that removes itself at once.
        final View lastParent = findViewById(R.id.navigation_panel);
       lastParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                lastParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lastViewHeight = lastParent.getHeight();
                ViewGroup.LayoutParams lp = lastParent.getLayoutParams();
                lp.height = lastViewHeight;
                lastParent.setLayoutParams(lp);
                lastParent.invalidate();
            }
        });

        mNewCoupon = (TextView) findViewById(R.id.badge_count);
    }

    /**
     * Asks the profile endpoint using the stored auth token. A response that does not parse is
     * ignored. When the response code is "OK", the returned ProfileInfo is stored in the
     * application, and the account label is updated if it has a non-empty first name.
     */
    private void getProfile() {

        GetProfileRequest request = new GetProfileRequest();
        preference.getPassword();
        request.setAuthToken(preference.getAuthToken());

        request.request(new APIResponseListener() {

            @Override
            public void onResponse(String response) {
                JsonParser parser = new JsonParser(GetProfileResponse.class);
                GetProfileResponse resp = (GetProfileResponse) parser.parse(response);

                if (resp != null) {
                    if (TextUtils.equals(resp.ResponseState.ResponseCode, "OK")) {
                        ((SDMApplication) getApplication()).setProfile(resp.ProfileInfo);

                        if (resp.ProfileInfo != null && resp.ProfileInfo.Name != null && !TextUtils.isEmpty(resp.ProfileInfo.Name.FirstName)) {

                            ((TextView) findViewById(R.id.icon_account)).setText(getString(resp.ProfileInfo.Name.FirstName != null ? R.string.name_opt_account : R.string.name_opt_account_no_name, resp.ProfileInfo.Name.FirstName));
                        }
                    }
                }
            }
        }, this);

    }

    /**
     * Shows the number of unseen coupons in the navigation badge. For example, 4 unseen coupons
     * show "4", and 0 hides the badge. Nothing happens if setupBottomNav has not yet found the
     * badge view.
     */
    private void showCouponBadge() {
        long numOfCoupon = 0;

        numOfCoupon = DatabaseUtils.getUnseenCouponCount(this);

        if (mNewCoupon != null) {
            if (numOfCoupon > 0) {
                mNewCoupon.setText(Long.toString(numOfCoupon));
                mNewCoupon.setVisibility(View.VISIBLE);
            } else {
                mNewCoupon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        Intent intent = getIntent();

        // The pending transition is overridden with zeros before super.onResume, so a screen
        // opened as a tab switch appears without animation.
        if(intent != null && intent.getBooleanExtra("EXTRA_TAB_EFFECT", false)) {
            overridePendingTransition(0, 0);
        }

        super.onResume();

        LogUtility.w(TAG, "onResume");

        // A logged-in state with no profile in the application triggers a network refetch. Until
        // that returns, setupBottomNav shows the account label without a name.
        if (SDMPreference.getInstance(this).isLogin()) {
            if (((SDMApplication) getApplication()).getProfile() == null) {
                recoverFromCrash();
            }
        }
        refresh();
        // Runs after refresh, so a fired reminder resets the button after the rest of the screen
        // has been rebuilt.
        checkReminder();

        SDMAnalytics.getInstance(this).screen("Pharmacy");


        intent = getIntent();
        if(intent != null && intent.getBooleanExtra("EXTRA_VIA_PUSH", false)) {
            SDMAnalytics.getInstance(this).event("Push Notification", "Tap",
                    "Opened Push Notification");
        }

        showCouponBadge();
    }

    /**
     * Refetches the profile when the login flag is set but the application holds none.
     */
    private void recoverFromCrash() {
        getProfile();
    }


    /**
     * Reads every stored prescription and sorts it newest first. If the query throws, the list
     * stays the empty one created above. If the sort throws, the unsorted query result is kept.
     * Either way the code falls through to the empty or non-empty branch below.
     */
    private void showPreviousPrescriptionList() {
        List<Prescription> list = new ArrayList<Prescription>();

        try {
            list = getHelper().getDao(13).queryForAll();
            list = sortListByDate(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list != null && list.size() > 0) {
            int listSize = list.size();
            for(int i= 0; i < listSize; i++) {
                // Each prescription's StoreInfo is filled from the store table by StoreNum, or set
                // to null when no store matches.
                Store store = DatabaseUtils.getStoreById(this, list.get(i).StoreNum);

                if(store != null) {
                    list.get(i).StoreInfo = store;
                } else {
                    list.get(i).StoreInfo = null;
                }

            }

            mAdapter = new PrescriptionAdapter(getApplicationContext(), list, this);
            mListView.setAdapter(mAdapter);
            // Every row may be swiped away. The listener also provides the scroll listener, which
            // the swipe helper uses to pause dismissal while the list scrolls.
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            mListView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                                    // Positions arrive highest first, so removing one item does
                                    // not shift the positions of those still to be handled.
                                    for (int position : reverseSortedPositions) {

                                        // Subtracting 1 skips the header row. For example, a swipe
                                        // on list position 1 removes adapter item 0.
                                        Prescription item = (Prescription) mAdapter.getItem(position - 1);

                                        deletePrescription(item);

                                        if (mAdapter.getCount() == 0)
                                            noResultLayout.setVisibility(View.VISIBLE);
                                        SDMAnalytics.getInstance(PharmaActivity.this).event("Pharmacy", "Tap", "Delete Prescription");
                                    }
                                    // The adapter is notified once after all removals, not once
                                    // per item.
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getApplicationContext(), "Deleted Prescription", Toast.LENGTH_SHORT).show();
                                }
                            });
            mListView.setOnTouchListener(touchListener);
            mListView.setOnScrollListener(touchListener.makeScrollListener());

            noResultLayout.setVisibility(View.GONE);

        } else {
            // With no prescriptions, the adapter gets a single default-constructed Prescription
            // rather than an empty list, and the no-result layout is shown. No swipe listener is
            // attached in this branch.
            List<Prescription> temp = new ArrayList<Prescription>();
            temp.add(new Prescription());
            mAdapter = new PrescriptionAdapter(getApplicationContext(), temp, this);
            mListView.setAdapter(mAdapter);

            noResultLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The row is removed from the adapter before the database delete. If the delete throws
     * SQLException, only a stack trace is printed, so the row disappears from the screen but stays
     * stored and comes back on the next refresh.
     */
    private void deletePrescription(Prescription deletedPre) {
        mAdapter.remove(deletedPre);

        try {

            getHelper().getDao(13).delete(deletedPre);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts a copy, so the list passed in keeps its order. Larger getTime values come first. For
     * example, dates at 100 ms and 200 ms sort as 200 then 100. A null Date throws here, and the
     * caller catches it.
     */
    private List<Prescription> sortListByDate(List<Prescription> list) {
        List<Prescription> sortedList = new ArrayList<Prescription>();

        sortedList.addAll(list);

        Collections.sort(sortedList, new Comparator<Prescription>() {
            @Override
            public int compare(Prescription lhs, Prescription rhs) {
                return lhs.Date.getTime() < rhs.Date.getTime() ? 1 : -1;
            }
        });
        return sortedList;
    }

    /**
     * The home, coupon and flyer entries launch their screen only after the panel has collapsed.
     * The other entries start their screen at once and then collapse the panel.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.icon_home:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        SDMUtils.launchActivityWithTabEffect(PharmaActivity.this, HomeActivity.class);

                    }
                });
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Home");
                break;
            case R.id.icon_coupon:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        SDMUtils.launchActivityWithTabEffect(PharmaActivity.this, CouponActivity.class);
                    }
                });
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Coupons");
                break;
            case R.id.icon_flyer:
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PharmaActivity.this, FlyerActivity.class);
                        intent.putExtra("EXTRA_FLAYER_TYPE", 2);
                        SDMUtils.launchActivityWithTabEffect(PharmaActivity.this, intent);
                    }
                });

                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "eFlyer");
                break;
            case R.id.icon_pharamcy:
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Pharmacy");
                break;
            case R.id.icon_stores:
            case R.id.icon_store:
                Utils.launchActivity(this, StoreFinderActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Store Finder");
                break;
            case R.id.icon_account:

                // close the panel if it's open
                Utils.launchActivity(this, MyOptimumActivity.class);
                closePanel();

                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Optimum Account");
                break;
            case R.id.icon_scan_my_card:

                SDMUtils.launchActivityWithTabEffect(this, DigitalCardActivity.class);
                closePanel();

                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Digital Card");
                break;
            case R.id.icon_shopping_list:

                SDMUtils.launchActivityWithTabEffect(this, ShoppingListActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Shopping List");


                break;
            case R.id.icon_settings:

                Utils.launchActivity(this, SettingsActivity.class);
                closePanel();
                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Settings");
                break;

            // There are three cases. A logged-in user with remember-me on gets a confirmation
            // showing the card number and email. A logged-in user without it is asked whether to
            // remember them. A logged-out user is sent to LoginActivity.
            case R.id.icon_logout:

                if (preference.isLogin() && preference.getRememberMe()) {
                    View cusView = ((LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.view_sdm_logout_dialog, null);
                    ((TextView) cusView.findViewById(R.id.logout_optimum_number)).setText(SDMUtils.getFormatedCardNumber(this));
                    TextView emailTxtView = (TextView) cusView.findViewById(R.id.logout_email);

                    Profile profile = ((SDMApplication) getApplication()).getProfile();

                    if (profile != null && !TextUtils.isEmpty(profile.Email)) {
                        emailTxtView.setText(profile.Email);
                    } else {
                        // A missing profile or an empty email leaves the email line blank instead
                        // of showing stale text.
                        emailTxtView.setText("");
                    }

                    SDMDialog dialog = new SDMDialog(this);
                    dialog.setTitle(R.string.logout_title);
                    dialog.setContent(cusView);
                    // The labels are swapped on purpose: the positive button reads cancel and does
                    // nothing, and the negative button reads OK and performs the logout.
                    dialog.setPositiveButton(getString(R.string.cancel));
                    dialog.setNegativeButton(getString(R.string.ok));

                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                        @Override
                        public void onDialogPositiveClick(SDMDialog dialog) {

                        }

                        @Override
                        public void onDialogNegativeClick(SDMDialog dialog) {
                            // Clears the preference and the application's user info, then calls
                            // refresh so the screen shows the logged-out state, and goes home once
                            // the panel has collapsed.
                            preference.logout();
                            ((SDMApplication) getApplication()).removeUserInfo();

                            refresh();

                            Runnable homeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    SDMUtils.launchActivityWithTabEffect(PharmaActivity.this, HomeActivity.class);
                                }
                            };
                            closePanel(homeRunnable);

                            SDMAnalytics.getInstance(PharmaActivity.this).event("Navigation", "Tap",
                                    "Log Out");
                        }
                    });
                    dialog.show();

                } else if (preference.isLogin()) {
                    // The logout event is logged here when the dialog opens, and again in logout()
                    // if the user confirms.
                    SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Log Out");

                    SDMDialog dialog = new SDMDialog(this);
                    dialog.setTitle(R.string.logout_remember_me_title);

                    if(getResources().getBoolean(R.bool.isPharmaprix)) {
                        dialog.setContentText(getString(R.string.logout_remember_me_pharma_subtitle));
                    } else {
                        dialog.setContentText(getString(R.string.logout_remember_me_subtitle));
                    }

                    dialog.setPositiveButton(getString(R.string.yes));
                    dialog.setNegativeButton(getString(R.string.no));
                    // Yes and No both log out, differing only in the remember-me flag they save.
                    // The neutral cancel button has no listener action, so the user stays logged
                    // in.
                    dialog.setNeutralButton(getString(R.string.cancel));

                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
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

                        private void logout() {
                            preference.logout();
                            ((SDMApplication) getApplication()).removeUserInfo();

                            refresh();

                            Runnable homeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    SDMUtils.launchActivityWithTabEffect(PharmaActivity.this, HomeActivity.class);
                                }
                            };
                            closePanel(homeRunnable);

                            SDMAnalytics.getInstance(PharmaActivity.this).event("Navigation", "Tap",
                                    "Log Out");
                        }
                    });
                    dialog.show();
                }
                else {

                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("EXTRA_LOGIN_MODE", 0);
                    startActivityForResult(intent, LOGIN);
                    closePanel();
                }

                break;
            case R.id.pharma_refill_btn:

                intent = new Intent(this, PharmaRefillActivity.class);
                intent.setFlags(73400320);
                // Uses request code 6, so onActivityResult re-reads the stored reminder time when
                // the refill screen returns RESULT_OK.
                startActivityForResult(intent, 6);
                SDMAnalytics.getInstance(this).event("Pharmacy", "Tap", "Refill Prescription");
                break;
            case R.id.pharma_cancel_reminder_btn:

                // The label is reset before the alarm is cancelled, so the button shows its
                // default state at once.
                hideCancelReminderBtn();

                mReminder.cancelAlarm();

                SDMAnalytics.getInstance(this).event("Pharmacy", "Tap", "Cancel Reminder");
                break;
            case R.id.pharma_reminder_btn:
                // The picked time comes back through the onSetAlarm callback set up in
                // initReminder, not through this call.
                mReminder.showTimePickerDialog();

                SDMAnalytics.getInstance(this).event("Pharmacy", "Tap", "Setup Refill Reminder");

                break;
        }

    }

    /**
     * Called by the adapter for a row's refill-again button. It sends the chosen prescription as
     * an extra and uses the same request code 6 as the header refill button.
     */
    @Override
    public void onRefillAgainBtnClick(Prescription prescription) {

        Intent intent = new Intent(this, PharmaRefillActivity.class);
        intent.putExtra("EXTRA_PRESCRIPTION", prescription);
        startActivityForResult(intent, 6);
        SDMAnalytics.getInstance(this).event("Pharmacy", "Tap", "Refill Again");

    }

    /**
     * Does nothing when there is no panel or when the panel is not expanded.
     */
    private void closePanel() {
        if (mSlidingUpPanel != null && mSlidingUpPanel.isPanelExpanded()) {
            mSlidingUpPanel.collapsePanel();
        }
    }

    /**
     * If the panel is expanded, a temporary listener runs the action once the panel has collapsed
     * and then removes itself. If the panel is already collapsed, the action runs at once. If
     * there is no panel, the action never runs.
     */
    private void closePanel(final Runnable runnable) {
        if (mSlidingUpPanel != null) {
            if (mSlidingUpPanel.isPanelExpanded()) {
                mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float v) {

                    }

                    @Override
                    public void onPanelExpanded(View view) {

                    }

                    @Override
                    public void onPanelCollapsed(View view) {
                        runnable.run();
                        mSlidingUpPanel.setPanelSlideListener(null);
                    }

                    @Override
                    public void onPanelAnchored(View view) {

                    }

                    @Override
                    public void onPanelHidden(View view) {

                    }
                });


                mSlidingUpPanel.collapsePanel();
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Chooses today when the day of year and the year both match the current date. It chooses
     * tomorrow when the day of year is exactly one higher in the same year. Any other case uses
     * the formatted date, so a reminder on the first day of next year, seen from the last day of
     * this year, shows the full date rather than tomorrow.
     */
    private void setReminderBtn(final Calendar reminderCal) {
        String reminderDateTxt;
        Calendar todayCal = Calendar.getInstance();

        if((reminderCal.get(Calendar.DAY_OF_YEAR) - todayCal.get(Calendar.DAY_OF_YEAR) == 0)
                && (reminderCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR))) { //today
            reminderDateTxt = getString(R.string.today);

        } else if((reminderCal.get(Calendar.DAY_OF_YEAR) - todayCal.get(Calendar.DAY_OF_YEAR) == 1)
                && (reminderCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR))) {
            reminderDateTxt = getString(R.string.tomorrow);

        } else {
            // Gives the full month name, the day without padding and a four-digit year, in the
            // device's default locale.
            SimpleDateFormat dFormat = new SimpleDateFormat("MMMM d, yyyy");
            reminderDateTxt = dFormat.format(reminderCal.getTime());
        }

        String reminderBtnTxt = getString(R.string.pharma_reminder_msg, reminderDateTxt);
        SpannableString ss = new SpannableString(reminderBtnTxt);
        // Only the first 25 characters of the composed message are tinted dark; the rest keeps the
        // view's own color.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_dark)), 0, 25, 0);
        reminderBtn.setText(ss);
        reminderBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pickup_reminder, 0, 0, 0);

        // The cancel button is shown whenever a reminder date is displayed, and
        // hideCancelReminderBtn is what hides it again.
        cancelReminderBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the default reminder label with a right arrow and hides the cancel button. It does
     * not cancel an alarm or change stored data by itself.
     */
    private void hideCancelReminderBtn() {
        reminderBtn.setText(getString(R.string.pharma_refill_reminder));
        reminderBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pickup_reminder, 0, R.drawable.arrow_blue_right, 0);

        cancelReminderBtn.setVisibility(View.GONE);
    }

    /**
     * Informational dialog with only an OK button, shown after the user declines notifications.
     */
    private void showPushNotOnDialog() {
        SDMDialog dialog = new SDMDialog(this);
        dialog.setTitle(getString(R.string.pharma_push_not_on_dialog_title));
        dialog.setContentText(getString(R.string.pharma_push_not_on_dialog_body));
        dialog.setPositiveButton(getString(R.string.ok));
        dialog.show();
    }

    /**
     * OK turns on the global notification setting and then shows the reminder on the button. Don't
     * Allow turns the setting off, shows the explanation dialog and leaves the button unchanged.
     */
    private void showPushRequestDialod(final Calendar reminderCal) {
        SDMDialog dialog = new SDMDialog(this);
        dialog.setTitle(getString(R.string.pharma_push_request_dialog_title));
        dialog.setContentText(getString(R.string.pharma_push_request_dialog_body));
        dialog.setPositiveButton(getString(R.string.ok));
        dialog.setNegativeButton(getString(R.string.dont_allow));

        dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
            @Override
            public void onDialogPositiveClick(SDMDialog dialog) {
                preference.setAllNotificationSetting(true);

                setReminderBtn(reminderCal);
            }

            @Override
            public void onDialogNegativeClick(SDMDialog dialog) {
                preference.setAllNotificationSetting(false);
                showPushNotOnDialog();
            }
        });
        dialog.show();
    }

    /**
     * First dialog in the chain when notifications are off. It has only an OK button, and OK opens
     * the request dialog that can turn notifications on.
     */
    private void showPushNotificationRequiredDialog(final Calendar reminderCal) {
        SDMDialog dialog = new SDMDialog(this);
        dialog.setContentText(getString(R.string.pharma_push_required));
        dialog.setPositiveButton(getString(R.string.ok));

        dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
            @Override
            public void onDialogPositiveClick(SDMDialog dialog) {
                showPushRequestDialod(reminderCal);
            }

            @Override
            public void onDialogNegativeClick(SDMDialog dialog) {

            }
        });
        dialog.show();
    }
}
