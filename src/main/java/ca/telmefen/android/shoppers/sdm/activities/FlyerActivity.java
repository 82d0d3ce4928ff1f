/*
 * Shows a store flyer in one of two views, by page or by category, with a sliding bottom
 * navigation panel for other screens. Before any offers load, a closest store is needed; when the
 * application has none, an address screen is opened and its address is geocoded in the background.
 * The coordinates then go through a closest-store request and a store-detail request, and that
 * chain starts the offer requests on both views. The views hand responses back through the
 * updateDatabaseFor methods, which write flyers, offers, promotions and categories to their DAOs.
 * Once both readiness flags are set, the loading overlay is removed and a two-step add-to-list
 * tooltip is polled into place.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.GetClosestStoreRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.StoreDetailRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByCategoryResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.OfferByPageResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.StoreInfoResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Flyer;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferCategory;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.FlyerByCategoryView;
import ca.telmefen.android.shoppers.sdm.views.FlyerByPageView;
import ca.telmefen.android.shoppers.sdm.views.OfferCategoryPage;
import ca.telmefen.android.shoppers.sdm.views.OfferRow;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.Tooltip;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.location.LocationUtils;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

/**
 * Implements OnClickListener so that one onClick switch handles every navigation panel item by
 * view id.
 */
public class FlyerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The values for mState; setState shows the view that matches one and hides the other.
	 */
	public static final int STATE_BY_PAGES = 0;
	public static final int STATE_BY_CATEGORIES = 1;
	
	private String TAG = FlyerActivity.class.getSimpleName();
		
	private SlidingUpPanelLayout mSlidingUpPanel;
	private TextView byCategoryBtn;
	private TextView byFlyerBtn;
	
	private FlyerByCategoryView categoryView;
	private FlyerByPageView pageView;
	
	private View loadingLayout;
	private TextView mNewCoupon;

	private RelativeLayout pharmacyLayout;
	private RelativeLayout storesLayout;
	private View storesTextView;
	private View storesDividerLine;
	
	private Store store;
	
	/**
	 * Request code for the address screen; the login launched from the logout item passes the same
	 * literal 1001. onActivityResult ignores the request code and branches only on the result
	 * code.
	 */
	private final int LOGIN = 1001;
	/**
	 * Login state captured in onCreate; refresh compares it with the current state and relaunches
	 * the activity when they differ.
	 */
	private boolean loginStatus;
	
	private int mState  = STATE_BY_PAGES;
	/**
	 * Holds the login, remember-me and tooltip-completion flags read throughout this class.
	 */
	private SDMPreference preference = SDMPreference.getInstance(this);

	/**
	 * hideFullpageLoading does nothing until both this flag and isPageReady are true.
	 */
	public boolean isCategoryReady = false;
	public boolean isPageReady = false;
	private Tooltip tooltip;	
	/**
	 * Schedules and removes shopping list reminders keyed on an offer's end date in addToList and
	 * removeFromList.
	 */
	private PushNotifier notifier = new PushNotifier(this);
	/**
	 * Set when the second tooltip scene is tapped; the card button passes it to
	 * DigitalCardActivity and then clears it.
	 */
	private boolean requestShoppingListTooltip = false;
	/**
	 * Tick counter shared by both tooltip polling loops; they stop rescheduling once it passes
	 * 3000, about 300 seconds at 100 ms per tick.
	 */
	private int tooltipCount = 0;
	/**
	 * False while the address screen is pending, which blocks the home, coupon, pharmacy and store
	 * panel items.
	 */
	private boolean isHomePanelButtonsClickable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// A null closest store means no store has been resolved yet and decides the branch at the
		// end of onCreate.
		store = ((SDMApplication) getApplication()).getClosestStore();
		
		setContentView(R.layout.activity_flyer);
		setupPharmaView();

		loginStatus = preference.isLogin();
		
		initView();
		
		// Without a store, panel navigation is blocked and the address screen opens; its result is
		// handled in onActivityResult, which starts the geocoding.
		if(store == null){
		    isHomePanelButtonsClickable = false;
			Intent intent = new Intent(this, SmartAddrActivity.class);
			intent.putExtra("address_mode", "basic_address");
			startActivityForResult(intent, LOGIN);
		}else{
			// With a store already known, the initial view comes from the launching intent.
			setFirstState();
		}
	}
	
	/**
	 * A flyer type of 1 relaunches a fresh instance with type 2 (the page view, per setFirstState)
	 * and finishes this one; any other value, including a missing extra, switches to the page view
	 * in place. Both paths then call refresh.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int type = intent.getIntExtra("EXTRA_FLAYER_TYPE", 2);
		
		//reset flayer
		if(type == 1){
			Intent newIntent = new Intent(this, FlyerActivity.class);
			newIntent.putExtra("EXTRA_FLAYER_TYPE", 2);
			SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, newIntent);
			finish();
		}else{
			setState(STATE_BY_PAGES);
		}
		
		refresh();
	}
	
	@Override
	protected void onResume() {
		// Suppresses the transition animation before super.onResume when the launching intent
		// asked for the tab effect.
		if(getIntent() != null
				&& getIntent().getBooleanExtra("EXTRA_TAB_EFFECT", false)){
			overridePendingTransition(0, 0);  
		}
		
		super.onResume();
		if(mState == STATE_BY_PAGES)
			SDMAnalytics.getInstance(this).screen("Flyer Page View");	
		else
			SDMAnalytics.getInstance(this).screen("Flyer Category View");

		// Logged in but with no profile on the application, so the profile is fetched again.
		if(SDMPreference.getInstance(this).isLogin() && ((SDMApplication) getApplication()).getProfile() == null){
			recoverFromCrash();
		}
		
		// Skipped until a store is known, because getClosestStore's callback calls refresh itself
		// once the store is resolved.
		if(store != null){
			refresh();
		}	
		showCouponBadge();
	}
	
	/**
	 * Every finish of this activity closes without an animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Items that call closePanel with a Runnable wait until the panel has collapsed before
	 * navigating. The others launch at once and collapse the panel after. Only home, coupons,
	 * pharmacy and stores check isHomePanelButtonsClickable.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_join:
			Utils.launchActivity(this, SignUpActivity.class);
			break;
		// launchLogin uses request code 0. onActivityResult finishes this activity for any result
		// other than 1003, whatever the request.
		case R.id.btn_login:
			launchLogin();
			break;
			
		case R.id.icon_home:
		    if(isHomePanelButtonsClickable) {
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, HomeActivity.class);
                    }
                });
		    
			    SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Home");
		    }
			break;		
		case R.id.icon_coupon:
		    if(isHomePanelButtonsClickable) {
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, CouponActivity.class);                    
                    }
                });
	            
	            SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Coupons");
		    }
			break;
			
		// Already on the flyer, so the panel only collapses.
		case R.id.icon_flyer:
			closePanel();
			SDMAnalytics.getInstance(this).event("Navigation", "Tap", "eFlyer");
			break;
		case R.id.icon_pharamcy:
		    if(isHomePanelButtonsClickable) {
                closePanel(new Runnable() {
                    @Override
                    public void run() {
                        // The isPharmaprix boolean resource chooses the in-app pharmacy screen;
                        // otherwise SDMUtils opens the pharmacy URL.
                        if(getResources().getBoolean(R.bool.isPharmaprix))
                            SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, PharmaActivity.class);
                        else 
                            openPharmacyUrl();
                    }
                });
	            
			    SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Pharmacy");
		    }
			break;
		// Both ids share one handler; setupPharmaView decides which of the two entries is visible.
		case R.id.icon_stores:
		case R.id.icon_store:
	          if(isHomePanelButtonsClickable) {
	                Utils.launchActivity(this, StoreFinderActivity.class);
	                closePanel();  
	                SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Shopping List");
	            }
	            break;	
		case R.id.icon_account:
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
		// Three cases: logged in with remember-me shows a confirmation holding the card number and
		// email; logged in without remember-me asks whether to remember the user, and both answers
		// log out; logged out opens the login screen.
		case R.id.icon_logout:
			// login/out switch
			if(preference.isLogin() && preference.getRememberMe()){
				// Logout
				LayoutInflater inflater = (LayoutInflater)getSystemService(
					      Context.LAYOUT_INFLATER_SERVICE);
				 View logoutView = inflater.inflate(R.layout.view_sdm_logout_dialog, null);
				 TextView optimumNumberText = (TextView) logoutView.findViewById(R.id.logout_optimum_number);
				 optimumNumberText.setText(SDMUtils.getFormatedCardNumber(this));
				 TextView emailText = (TextView) logoutView.findViewById(R.id.logout_email);
				 Profile profile = ((SDMApplication) getApplication()).getProfile();
				 // An empty string is shown when there is no profile or no email.
				 if(profile != null && !TextUtils.isEmpty(profile.Email))
					 emailText.setText(profile.Email);
				 else
					 emailText.setText("");
				 SDMDialog dialog = new SDMDialog(this);
				 dialog.setTitle(R.string.logout_title);
				 dialog.setContent(logoutView);
				 // The positive button is labelled cancel and the negative one OK, so the logout
				 // runs in onDialogNegativeClick.
				 dialog.setPositiveButton(getString(R.string.cancel));
				 dialog.setNegativeButton(getString(R.string.ok));
				 dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
					
					@Override
					public void onDialogPositiveClick(SDMDialog dialog) {
					}
					
					@Override
					public void onDialogNegativeClick(SDMDialog dialog) {
						 // Clears the stored login and the application's user info, then goes home
						 // once the panel has collapsed.
						 preference.logout();
						 		                
		                ((SDMApplication) getApplication()).removeUserInfo();
		                Runnable runnable = new Runnable() {						
							@Override
							public void run() {	
				                SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, HomeActivity.class);
							}

						};
	
						closePanel(runnable);                
						SDMAnalytics.getInstance(FlyerActivity.this).event("Navigation", "Tap", "Log Out");
					}
				});
				dialog.show();
			}
			else if(preference.isLogin()){
				SDMAnalytics.getInstance(this).event("Navigation", "Tap", "Log Out");
				// Logout
				SDMDialog dialog = new SDMDialog(this);
				 dialog.setTitle(R.string.logout_remember_me_title);
				 if(getResources().getBoolean(R.bool.isPharmaprix))
					 dialog.setContentText(getString(R.string.logout_remember_me_pharma_subtitle));
				 else
					 dialog.setContentText(getString(R.string.logout_remember_me_subtitle));
				 dialog.setPositiveButton(getString(R.string.yes));
				 dialog.setNegativeButton(getString(R.string.no));
				 dialog.setNeutralButton(getString(R.string.cancel));
				 
				 dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
					// loginStatus is updated before refresh, so refresh sees no change in login
					// state and does not relaunch the activity.
					private void logout(){
							 preference.logout();
			                
			                ((SDMApplication) getApplication()).removeUserInfo();
			                loginStatus = preference.isLogin();
			                refresh();
							Runnable runnable = new Runnable() {						
								@Override
								public void run() {	
					                SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, HomeActivity.class);
								}
	
							};
		
							closePanel(runnable);                
							SDMAnalytics.getInstance(FlyerActivity.this).event("Navigation", "Tap", "Log Out");
					}
					
					@Override
					public void onDialogPositiveClick(SDMDialog dialog) {
						// Yes keeps remember-me on and No turns it off; both then log out through
						// the same helper.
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
			
			}else{
				// The literal 1001 equals LOGIN; as with launchLogin, any result other than 1003
				// finishes this activity.
				Intent intent = new Intent(this.getApplicationContext(),
						LoginActivity.class);
				intent.putExtra("EXTRA_LOGIN_MODE", 0);
				startActivityForResult(intent, 1001);

				closePanel();
			}
			break;
		}
	}
	
	/**
	 * Exactly one stores entry is visible. With isPharmaprix set, the stores layout replaces the
	 * pharmacy item and the separate store text and divider are hidden; otherwise it is the
	 * reverse.
	 */
	private void setupPharmaView() {
		pharmacyLayout = (RelativeLayout) findViewById(R.id.icon_pharamcy);
		storesLayout = (RelativeLayout) findViewById(R.id.icon_stores);
		
		storesTextView = findViewById(R.id.icon_store);
		storesDividerLine = findViewById(R.id.icon_store_divider);
		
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
	}
	
	private void openPharmacyUrl(){
		SDMUtils.openPharmacyUrl(this);
	}
	
	private void initView() {
		// actionBar is an inherited field; it must be assigned before setupBottomNav, which can
		// set its badge.
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setCenterRightBtn(R.string.eflyer_by_category);
		actionBar.setCenterLeftBtn(R.string.eflyer_by_eflyer);
		actionBar.showCenterBtn();
		
		actionBar.setRightImgBtn(R.drawable.icon_card);
		
		// Buttons are identified by the resource id they were set with, a string id for the center
		// buttons and a drawable id for the image buttons.
		actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
			@Override
			public void onActionBarButtonClick(int id) {			
				// The event category reports the view the user was in before the switch, so the
				// events are logged before setState.
				if(id == R.string.eflyer_by_category){
					//Flyer: Category View | Tap | By Category
					if(mState == STATE_BY_CATEGORIES)
						SDMAnalytics.getInstance(FlyerActivity.this).event("Flyer: Category View", "Tap", "By Category");
					else
						SDMAnalytics.getInstance(FlyerActivity.this).event("Flyer: Page View", "Tap", "By Category");
					
					SDMAnalytics.getInstance(FlyerActivity.this).screen("Flyer Category View");
					setState(STATE_BY_CATEGORIES);
				}else if(id == R.string.eflyer_by_eflyer){
					if(mState == STATE_BY_CATEGORIES)
						SDMAnalytics.getInstance(FlyerActivity.this).event("Flyer: Category View", "Tap", "By Flyer");
					else
						SDMAnalytics.getInstance(FlyerActivity.this).event("Flyer: Page View", "Tap", "By Flyer");
					
					SDMAnalytics.getInstance(FlyerActivity.this).screen("Flyer Page View");
					
					pageView.sendAnalytics();
					
					setState(STATE_BY_PAGES);
				}else if (id == R.drawable.arrow_white_left) {
					onBackPressed();
				}else if(id == R.drawable.icon_card){
					Intent intent = new Intent(FlyerActivity.this, DigitalCardActivity.class);
					intent.putExtra("EXTRA_TOOLTIP_SHOPPING_LIST", requestShoppingListTooltip);
					SDMUtils.launchActivityWithTabEffect(FlyerActivity.this, intent);
					
					requestShoppingListTooltip = false;
				}
			}
		});
		
		mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
		// Of the panel events, only expansion is reported. closePanel with a Runnable replaces
		// this listener while it collapses.
		mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}
			
			@Override
			public void onPanelHidden(View panel) {
			}
			
			@Override
			public void onPanelExpanded(View panel) {
				SDMAnalytics.getInstance(FlyerActivity.this).event("Navigation", "Tap", "More");
			}
			
			@Override
			public void onPanelCollapsed(View panel) {
				
			}
			
			@Override
			public void onPanelAnchored(View panel) {
				
			}
		});
		
		setupBottomNav();
		
		// These are the action bar's own center buttons, kept here so setState can toggle which
		// one is selected.
		byCategoryBtn = (TextView) findViewById(R.id.actionbar_center_right_btn);
		byFlyerBtn = (TextView) findViewById(R.id.actionbar_center_left_btn);
		
		loadingLayout = findViewById(R.id.flyer_fullpage_loading);
		// The overlay stays up from the start until hideFullpageLoading finds both readiness flags
		// set.
		showFullpageLoading();

		categoryView = (FlyerByCategoryView) findViewById(R.id.flyer_by_category);
		categoryView.setActivity(this);
		
		pageView = (FlyerByPageView) findViewById(R.id.flyer_by_page);
		pageView.setActivity(this);
		
		mNewCoupon = (TextView) findViewById(R.id.badge_count);
		
		setupPharmaView();		
	}
	
	public boolean isFullpageLoadingShowing(){
		return loadingLayout.getVisibility() == View.VISIBLE;
	}
	
	public void showFullpageLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs only once both views are ready. It refreshes the visible view, starts the tooltip
	 * polling for that view and removes the overlay after 1000 ms.
	 */
	public void hideFullpageLoading(){
		if(isCategoryReady && isPageReady){
			if(mState == STATE_BY_CATEGORIES){
				categoryView.refreshList();
				prepareSceneOneCategory();		
				
			}else{
				pageView.refreshList();
				prepareSceneOnePages();
			}
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingLayout.setVisibility(View.GONE);	
				}
			}, 1000);
		}
	}
		
	/**
	 * Polls every 100 ms until the first category page has an adapter with a first offer row to
	 * anchor the tooltip on. It gives up silently once tooltipCount passes 3000.
	 */
	public void prepareSceneOneCategory(){

		final Handler handler = new Handler();
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				tooltipCount++;
				
				//Check view length of offer until it loaded to first offer/row
				if(categoryView.getmOfferCategoryPageAdapter() != null
						&& categoryView.getmOfferCategoryPageAdapter().getView(0) != null
						&& ((OfferCategoryPage)categoryView.getmOfferCategoryPageAdapter().getView(0)).offerAdapter != null
						&& ((OfferCategoryPage)categoryView.getmOfferCategoryPageAdapter().getView(0)).offerAdapter.getFirstOffer() != null){
					
					setupTooltipSceneOneCategory();
				}else{
					if(tooltipCount > 3000){
						//Do nothing
					}else{
						handler.postDelayed(this, 100);
					}
				}
			}
		};
		
		handler.postDelayed(run, 100);
	}
	
	/**
	 * The tooltip appears only for logged-in users who have not completed the add-to-list tooltip;
	 * both dismissing it and finishing step one set that flag. It points at the first row's add
	 * button, and tapping the tip clicks that button and shows the completion text.
	 */
	public void setupTooltipSceneOneCategory(){
		if(!preference.isLogin())
			return;
		else if(preference.isCompleteLoadToListTooltip())
			return;
		
		tooltip = (Tooltip) findViewById(R.id.tooltip);
		
		OfferCategoryPage currentView = (OfferCategoryPage) categoryView.getmOfferCategoryPageAdapter().getView(0);
		if(currentView != null){
			final OfferRow row = currentView.offerAdapter.getFirstOffer();
			tooltip.configureSceneOne(this, getString(R.string.tooltip_flyer_add_to_list), row.addBtn, Tooltip.TIP_POSITION.CENTER_RIGHT, new Tooltip.OnTooltipListener() {
				@Override
				public void onToolTipClick() {
					row.addBtn.performClick();
					completeTooltip();
				}
				
				@Override
				public void onStepXComplete() {
					preference.setCompleteLoadToListTooltip();		
					setupTooltipSceneTwo();
				}
				
				@Override
				public void onOverlayClick() {
				}
				
				@Override
				public void onDismiss() {
					preference.setCompleteLoadToListTooltip();
					tooltip.finishTooltip(true);
				}
			});
			tooltip.startSceneOne();
		}
	}
	
	/**
	 * Same polling as the category version, but it also waits until pageView reports
	 * isScrollAdjusted before placing the tooltip.
	 */
	public void prepareSceneOnePages(){

		final Handler handler = new Handler();
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				tooltipCount++;
				
				if(pageView.getOfferAdapter() != null
						&& pageView.getOfferAdapter().getFirstOffer() != null
						&& pageView.isScrollAdjusted()
						){
					
					setupTooltipSceneOnePages();
				}else{
					if(tooltipCount > 3000){
						//Do nothing
					}else{
						handler.postDelayed(this, 100);
					}
				}
			}
		};
		
		handler.postDelayed(run, 100);
	}
	
	/**
	 * Page-view twin of the category scene. It assumes the polling loop has already confirmed that
	 * the adapter and its first offer exist.
	 */
	public void setupTooltipSceneOnePages(){
		if(!preference.isLogin())
			return;
		else if(preference.isCompleteLoadToListTooltip())
			return;
		
		tooltip = (Tooltip) findViewById(R.id.tooltip);
		
		final OfferRow row = pageView.getOfferAdapter().getFirstOffer();
		tooltip.configureSceneOne(this, getString(R.string.tooltip_flyer_add_to_list), row.addBtn, Tooltip.TIP_POSITION.CENTER_RIGHT, new Tooltip.OnTooltipListener() {
			@Override
			public void onToolTipClick() {
				row.addBtn.performClick();
				completeTooltip();
			}
			
			@Override
			public void onStepXComplete() {
				preference.setCompleteLoadToListTooltip();		
				setupTooltipSceneTwo();
			}
			
			@Override
			public void onOverlayClick() {
			}
			
			@Override
			public void onDismiss() {
				preference.setCompleteLoadToListTooltip();
				tooltip.finishTooltip(true);
			}
		});
		tooltip.startSceneOne();
	}

	/**
	 * Points at the action bar's card button. On a tap the request flag is set before the button
	 * is clicked, so the card screen receives true in its tooltip extra.
	 */
	private void setupTooltipSceneTwo(){
		if(tooltip == null || !preference.isLogin())
			return;
		
		tooltip.configureSceneX(getString(R.string.tooltip_flyer_go_to_shopping_list), actionBar.getRightBtn(), Tooltip.TIP_POSITION.BOTTOM, new Tooltip.OnTooltipListener() {
			@Override
			public void onToolTipClick() {
				tooltip.finishTooltip(false);
				requestShoppingListTooltip = true;
				actionBar.getRightBtn().performClick();
			}
			
			@Override
			public void onStepXComplete() {			
				tooltip.finishTooltip(false);
			}
			
			@Override
			public void onOverlayClick() {
			}
			
			@Override
			public void onDismiss() {
				tooltip.finishTooltip(true);
			}
		});
		tooltip.startSceneX();
	}
	
	
	/**
	 * Does nothing when no tooltip has been set up.
	 */
	private void completeTooltip(){
		if(tooltip != null)
			tooltip.CompleteSceneX(getString(R.string.tooltip_flyer_add_to_list_complete));
	
	}
	
	private void showCouponBadge(){
		// A count of zero or less hides the badge; a larger count is shown as a number.
		long badge = DatabaseUtils.getUnseenCouponCount(this);
		if(mNewCoupon != null){
			if(badge > 0){
				mNewCoupon.setText(Long.toString(badge));
				mNewCoupon.setVisibility(View.VISIBLE);
			}
			else
				mNewCoupon.setVisibility(View.GONE);
		}
	}
	
	private void launchLogin() {
		Intent intent = new Intent(this.getApplicationContext(),LoginActivity.class);
		intent.putExtra("EXTRA_LOGIN_MODE", 0);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * An extra of 1 selects categories; any other value, including a missing one (default 2),
	 * selects pages.
	 */
	private void setFirstState(){
		if(getIntent().getIntExtra("EXTRA_FLAYER_TYPE", 2) == 1)
			setState(STATE_BY_CATEGORIES);
		else
			setState(STATE_BY_PAGES);
	}
	
	/**
	 * Runs on every refresh, so the panel's login or logout label, account name and clipped-coupon
	 * badge follow the current login state.
	 */
	private void setupBottomNav(){
		ImageView img = (ImageView) findViewById(R.id.img_flyer);
		SDMTextView text = ((SDMTextView)findViewById(R.id.text_flyer));
		text.setTextColor(getResources().getColor(R.color.text_blue));
		img.setImageResource(R.drawable.icon_flyer_blue);
		findViewById(R.id.icon_flyer_indicator).setVisibility(View.VISIBLE);
		
		// user optimum account information
		if(preference.isLogin()){
			((TextView)findViewById(R.id.icon_logout)).setText(getString(R.string.log_out));
			((TextView)findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_logout, 0, 0, 0);
			Profile profile = ((SDMApplication) getApplication()).getProfile();
			if(profile != null && profile.Name != null){
				((TextView)findViewById(R.id.icon_account)).setText(getString(R.string.name_opt_account, profile.Name.FirstName));
			}
			// show badge number
			long badge = DatabaseUtils.getNumberOfClippedCoupons(this);
			setClippedCouponNum(Long.toString(badge));
		}else{
			((TextView)findViewById(R.id.icon_logout)).setText(getString(R.string.log_in));
			((TextView)findViewById(R.id.icon_logout)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_login, 0, 0, 0);
			((TextView)findViewById(R.id.icon_account)).setText(getString(R.string.opt_account));
			actionBar.setRightBadge(null);
		}
		
		/*	Fix the navigation panel height to its measured height
		 * 
		 */
		final View navPanel = findViewById(R.id.navigation_panel);
		// The listener removes itself first, so each registration pins the panel height to its
		// measured height only once.
		ViewTreeObserver rootViewObserver = navPanel.getViewTreeObserver();
        rootViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = navPanel.getHeight();
                ViewGroup.LayoutParams lp = navPanel.getLayoutParams();
                lp.height = height;
                navPanel.setLayoutParams(lp);
                navPanel.invalidate();
            }
        });
	}
	
	private void closePanel(){
		if (mSlidingUpPanel != null && mSlidingUpPanel.isPanelExpanded()) {
			mSlidingUpPanel.collapsePanel();
		}
	}
	
	/**
	 * If the panel is expanded, a one-shot listener runs the Runnable on collapse and then clears
	 * itself. If it is already collapsed, the Runnable runs at once. If there is no panel, the
	 * Runnable never runs.
	 */
	private void closePanel(final Runnable runnable){
		if (mSlidingUpPanel != null) {
			if(mSlidingUpPanel.isPanelExpanded()){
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
						runnable.run();
						mSlidingUpPanel.setPanelSlideListener(null);
					}
					
					@Override
					public void onPanelAnchored(View panel) {
					}
				});
				mSlidingUpPanel.collapsePanel();
			}else{
				runnable.run();
			}
		}
	}
	
	/**
	 * For when this activity crashed and then started
	 */
	private void recoverFromCrash() {
		// The response handler of getProfile stores the profile on the application and updates the
		// account label.
		getProfile();
	}
	
	/**
	 * Ignored while the panel is expanded, so an open panel is never hidden or shown from here.
	 */
	public void setPanelVisibility(boolean isVisible) {
		if (mSlidingUpPanel == null || mSlidingUpPanel.isPanelExpanded()) return;
		if (isVisible) {
			mSlidingUpPanel.showPanel();
		} else {
			mSlidingUpPanel.hidePanel();
		}
	}

	/**
	 * Turns the typed address into coordinates off the main thread, then continues on the main
	 * thread with the store lookup or an error dialog.
	 */
	private class GeoSearchTask extends AsyncTask<String, Void, LatLng> {

		@Override
		protected LatLng doInBackground(String... params) {
			LatLng location = null;

			// A JSONException from the lookup, or a cancelled task, yields null, which
			// onPostExecute treats as failure.
			if (!isCancelled()) {
				String address = params[0];
				try {
					location = LocationUtils.getLocationFromString(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return location;
		}

		@Override
		protected void onPostExecute(final LatLng location) {
			super.onPostExecute(location);
			if (location != null) {
				// A Store with StoreId "100" becomes the closest store at once; getClosestStore
				// later writes the real id into this same object.
				store = new Store();
				store.StoreId = "100";
				((SDMApplication) getApplication()).setClosestStore(store);				
				getClosestStore(location.latitude, location.longitude);
			} else {
				final SDMDialog dialog = new SDMDialog(FlyerActivity.this);
				dialog.setTitle(R.string.error);
				dialog.setContentText(getString(R.string.eflyer_closest_store_error));
				dialog.setPositiveButton(getString(R.string.eflyer_try_again));
				dialog.setNegativeButton(getString(R.string.eflyer_cancel));
				dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
					@Override
					public void onDialogPositiveClick(SDMDialog dialog) {
					    // Try again reopens the address screen and blocks the panel again; cancel
					    // closes the flyer.
					    isHomePanelButtonsClickable = false;
						Intent intent = new Intent(FlyerActivity.this,
								SmartAddrActivity.class);
						intent.putExtra("address_mode", "basic_address");
						startActivityForResult(intent, LOGIN);
					}

					@Override
					public void onDialogNegativeClick(SDMDialog dialog) {
						finish();
					}
				});
				dialog.show();

			}
		}
	}

	/**
	 * Only result code 1003 is handled, reading the address from KEY_ADDRESS_LINE and geocoding
	 * it; every other result closes this activity without an animation.
	 */
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);

		if (response == 1003) {
		    isHomePanelButtonsClickable = true;
			final String address = data.getStringExtra("KEY_ADDRESS_LINE");
			new GeoSearchTask().execute(address);
		} else{
			overridePendingTransition(0, 0);
			finish();
		}
	}	
	
	/**
	 * Views are null-checked so the call is harmless before initView. An unknown state changes no
	 * views but is still stored in mState.
	 */
	private void setState(final int state){
		switch(state){
		case STATE_BY_PAGES:
			if(pageView != null){
				pageView.setVisibility(View.VISIBLE);
				pageView.setClickable(true);
			}
			if(categoryView != null){
				categoryView.setVisibility(View.GONE);
				categoryView.setClickable(false);
			}
			if(byCategoryBtn != null && byFlyerBtn != null){
				byCategoryBtn.setSelected(false);
				byFlyerBtn.setSelected(true);
			}
			
			break;
		case STATE_BY_CATEGORIES:
			if(categoryView != null){
				categoryView.setVisibility(View.VISIBLE);
				categoryView.setClickable(true);
			}
			if(pageView != null){
				pageView.setVisibility(View.GONE);
				pageView.setClickable(false);
			}
			if(byCategoryBtn != null && byFlyerBtn != null){
				byCategoryBtn.setSelected(true);
				byFlyerBtn.setSelected(false);
			}
			break;
		}
		mState = state;
	}
	
	public int getState(){
		return mState;
	}
	
	/**
	 * An empty or "0" count clears the badge. A NullPointerException from the action bar is caught
	 * and also falls back to an empty badge.
	 */
	private void setClippedCouponNum(String message){
	    try {
    		if (actionBar != null) {
    			if (TextUtils.isEmpty(message) || message.equals("0"))
    				actionBar.setRightBadge("");
    			else
    				actionBar.setRightBadge(message);
    		}
	    } catch (NullPointerException e) {
	        e.printStackTrace();
	        try {
	            if (actionBar != null)
	                actionBar.setRightBadge("");
	        } catch (Exception e2) {
	            
	        }
	    }
	}
	
	/******************************************************
	 * Push Notification
	 ******************************************************/
	public void addToList(Offer o){
		// Saves the offer to the shopping list and to the card, then schedules a reminder for its
		// end date. Logged-in users also send an analytics event with the card number, model
		// number and publication id.
		DatabaseUtils.addShoppingItem(this, o);
		DatabaseUtils.addOfferToCard(this, o);
		
		notifier.setShoppingListReminder(o.EndDate);
		
		String eventCat = "";
		
		if(mState == STATE_BY_CATEGORIES)
			eventCat = "Flyer: Category View";
		else
			eventCat = "Flyer: Page View";
		
		if(SDMPreference.getInstance(this).isLogin()){
			AdvancedAnalytics event = SDMAnalytics.getInstance(FlyerActivity.this).getAdvancedAnalytics();
			event.setCategory(eventCat)
			.setAction("Tap")
			.setLabel("Add to List")			
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(this).getSecuredCardNumber())
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), o.ModelNumber)
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), o.PubId)
			;
			event.send();
		}
	}
	
	public void removeFromList(Offer o){
		// Undoes addToList's database writes and reminder; no analytics event is sent.
		DatabaseUtils.deleteShoppingItem(this, o);
		DatabaseUtils.removeOfferFromCard(this, o);
		
		notifier.removeShoppingListReminder(o.EndDate);
	}
    
    public String getStoreId() {
		// Null until a closest store exists.
		return store != null ? store.StoreId : null;
	}
    
	/******************************************************
	 * Refresh
	 ******************************************************/
	private void refresh(){
		// The page list is always refreshed. If the login state changed since creation, or the
		// category view is missing, a fresh instance replaces this one; otherwise only the
		// category list refreshes. The navigation panel and clipped-coupon badge then follow the
		// current login state.
		boolean isLogin = preference.isLogin();
		
		if(pageView != null)
			pageView.refreshList();
		
		if(loginStatus != isLogin || categoryView == null){
			SDMUtils.launchActivityWithTabEffect(this, FlyerActivity.class);
			finish();
		}else{
			categoryView.refreshList();
		}
				
		setupBottomNav();
		
		if(preference.isLogin()) {
			// set coupon badge
			long numberClippedCoupons = DatabaseUtils.getNumberOfClippedCoupons(this);
			setClippedCouponNum(Long.toString(numberClippedCoupons));
		}
	}
	
	/******************************************************
	 * Get Pages
	 ******************************************************/
	public void updateDatabaseForPageResponse(final OfferByPageResponse response, final int position) {
		// Empty or null lists are skipped. Flyers are saved first, then each page's offers, and
		// the response is shown at the given position in pageView.
		if (response.FlyerPageList != null && response.FlyerPageList.size() > 0) {
			updateFlyerDatabase(response.FlyerPageList);
		}
		
		if (response.FlyerPageData != null && response.FlyerPageData.size() > 0) {
			for (Flyer.Page fm : response.FlyerPageData) {
				List<Offer> List = fm.OffersList;
				if (List != null && List.size() > 0) {
					updateOfferDatabase(List);
				}
			}
		}
		pageView.showContents(response, position);
	}
	
	private void updateOfferDatabase(List<Offer> list) {
		// Each offer and its promotion are inserted, and an update is tried only when the insert
		// throws SQLException. A failure in that update leaves through the outer catch and skips
		// the remaining items.
		try {
			Dao fDao = getHelper().getDao(7);
			Dao pDao = getHelper().getDao(9);
			
			for (Offer offer : list) {	
				try {
					fDao.create(offer);
				} catch (SQLException e) {
					fDao.update(offer);
				}
				
				if(offer.Promotion != null){
					try {
						// The promotion takes its offer's id before saving, which links the two
						// rows.
						offer.Promotion.OfferId = offer.OfferId;
						pDao.create(offer.Promotion);
					} catch (SQLException e) {
						pDao.update(offer.Promotion);	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/******************************************************
	 * Get Categories
	 ******************************************************/
	public void updateDatabaseForCatResponse(final OfferByCategoryResponse response) {
		// Saves the categories and then the offers; empty or null lists are skipped.
		if(response.CategoryList != null && response.CategoryList.size() > 0){
			updateOfferCategoryDatabase(response.CategoryList);
		}
		
		if(response.OffersList != null && response.OffersList.size() > 0){
			updateOfferDatabase(response.OffersList);
		}
	}
	
	private void updateOfferCategoryDatabase(List<OfferCategory> list){				
		try {
			// Categories use the same insert-then-update pattern as offers.
			Dao oDao = getHelper().getDao(8);
			
			for (OfferCategory offer : list) {	
				try {
					oDao.create(offer);
				} catch (SQLException e) {
					oDao.update(offer);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateFlyerDatabase(List<Flyer> list){
		try {
			// Flyers use the same insert-then-update pattern; an exception outside it is printed
			// and ends the loop.
			Dao fDao = getHelper().getDao(6);
			
			for (Flyer flyer : list) {
				try {
					fDao.create(flyer);
				} catch (SQLException e) {
					fDao.update(flyer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/******************************************************
	 * Web Service
	 ******************************************************/
	private void getClosestStore(final double latitude, final double longitude){
		// Two chained requests. The closest-store response supplies the id, written into the
		// current store object. The detail request reuses the same coordinates and parser, and its
		// result, or null, replaces the application's closest store. Offers are then requested on
		// both views. If the first response has no store details, nothing further happens.
		GetClosestStoreRequest request = new GetClosestStoreRequest();
		request.setLatitude(latitude);
		request.setLongitude(longitude);

		final SDMApplication application = (SDMApplication) getApplication();
		request.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				final JsonParser parser = new JsonParser(StoreInfoResponse.class);

				StoreInfoResponse detailsResponse = (StoreInfoResponse) parser.parse(response);
				if(detailsResponse != null && detailsResponse.StoreDetails != null){
					store.StoreId = detailsResponse.StoreDetails.StoreId;
					
					StoreDetailRequest detailRequest = new StoreDetailRequest();
					detailRequest.setLatitude(latitude);
					detailRequest.setLongitude(longitude);
					detailRequest.setStoreId(detailsResponse.StoreDetails.StoreId);
					detailRequest.request(new APIResponseListener() {
						@Override
						public void onResponse(String response) {
								StoreInfoResponse detailResponse = (StoreInfoResponse)  parser.parse(response);
								
								if(detailResponse != null && detailResponse.StoreDetails != null){
									// Store the closest store details to application
							        application.setClosestStore(detailResponse.StoreDetails);
								}else{
								    application.setClosestStore(null);
								}
								
								((SDMApplication) getApplication()).setClosestStoreReady(true);
								
								// Offer loading starts only after the closest store is marked
								// ready, then the initial view is picked and the UI refreshed.
								categoryView.requestOfferByCategory();
								pageView.requestOfferByPage();
								setFirstState();
								refresh();
						}
					}, FlyerActivity.this);
				}
			}
		}, this);
	}
	
	private void getProfile(){
		GetProfileRequest request  = new GetProfileRequest();
		preference.getPassword();
		// The request is sent with the stored auth token.
		request.setAuthToken(preference.getAuthToken());
		request.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				JsonParser parser = new JsonParser(GetProfileResponse.class);
				GetProfileResponse resp = (GetProfileResponse) parser.parse(response);
				// Only a response whose code equals "OK" updates the application profile; the
				// account label changes only when a first name is present.
				if(resp != null 
						&& TextUtils.equals(resp.ResponseState.ResponseCode, "OK")){
					((SDMApplication) getApplication()).setProfile(resp.ProfileInfo);
					
					// set name in optimum languette
					if(resp.ProfileInfo != null && resp.ProfileInfo.Name != null && !TextUtils.isEmpty(resp.ProfileInfo.Name.FirstName))
					{
						((TextView)findViewById(R.id.icon_account)).setText(
						getString(resp.ProfileInfo.Name.FirstName != null ? R.string.name_opt_account : R.string.name_opt_account_no_name, 
									resp.ProfileInfo.Name.FirstName));
					}
				}
			}
		}, this);
	}
	
}
