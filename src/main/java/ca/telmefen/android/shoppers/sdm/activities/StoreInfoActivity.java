/*
 * Shows one store's details in a sliding panel over a map: address, phone, fax, department list,
 * weekly hours and a marker at the store's coordinates. onCreate wires the views and waits for a
 * layout pass before calling loadData. loadData picks the store from the intent's MODE extra (the
 * application's closest store, its favourite store, or a serialized Store) and hands it to
 * setupStoreData. setupStoreData fills the text views, checks the local favourites table to choose
 * the action bar's add or remove button, and then requests the map, whose callback places the
 * marker. The action bar button toggles the store in that table, and the panel slide callbacks
 * keep the scroll view in step with the panel.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.database.DatabaseHelper;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.model.Timing;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMToast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lanneto.joomo.location.LocationManager;
import com.lanneto.joomo.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreInfoActivity extends BaseActivity implements ActionBar.ActionBarClickListener, OnMapReadyCallback,
        SlidingUpPanelLayout.PanelSlideListener {

	public static final String MODE = "store_info_mode";
	public static final String MODE_CLOSEST_STORE = "closest_store_mode";
	public static final String MODE_FAVORITE_STORE = "favorite_store_mode";
	public static final String MODE_NORMAL = "normal_mode";

	public static final String STORE_INFO = "store_info";

	/**
	 * Child indexes of mViewFlipper: the details page, and the page shown while the closest store
	 * is still being resolved.
	 */
	public static final int PAGE_DETAILS = 0;
	public static final int PAGE_LOADING = 1;
	private ActionBar actionBar;
	private DatabaseHelper databaseHelper;
	private ImageView drag;
	/**
	 * Polling task created only in closest-store mode; it reposts itself on mHandler until the
	 * application reports the closest store ready.
	 */
	private Runnable isClosestStoreReady;
	/**
	 * Set in onDestroy so that a late setupStoreData call, such as one from the polling task,
	 * finishes the activity instead of running its database query.
	 */
	private boolean isOnDestroyCalled = false;
	/**
	 * True only while the sliding panel is expanded; the scroll view's touch listener swallows
	 * touches while it is false.
	 */
	private boolean isScrollable;
	private Handler mHandler;
	private GoogleMap mMap;
	/**
	 * Collapsed panel height in pixels, measured once after the first layout; onPanelSlide scales
	 * the scroll offset by it.
	 */
	private int mPanelHeihgt;
	private ScrollView mScrollView;
	private Store mStore;
	private ViewFlipper mViewFlipper;
	private SlidingUpPanelLayout slidingUpPanelLayout;

	/**
	 * Asks for confirmation in an SDMDialog and starts ACTION_CALL only on the positive button,
	 * using a tel: URI built from the trimmed number; dismissing does nothing.
	 */
	private void call(final String number) {

		SDMDialog dialog = new SDMDialog(StoreInfoActivity.this);
		dialog.setContentText(getString(R.string.external_link));
		dialog.setPositiveButton(getString(R.string.ok));
		dialog.setNegativeButton(getString(R.string.dismiss));
		dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

			@Override
			public void onDialogNegativeClick(SDMDialog dialog) {}

			@Override
			public void onDialogPositiveClick(SDMDialog clickedDialog) {
				String uri = "tel:" + number.trim();
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}

		});
		dialog.show();
	}

	/**
	 * Same confirmation flow as call, then opens a geo:0,0?q= URI so a maps app searches for the
	 * address text rather than for fixed coordinates.
	 */
	private void directions(final String address) {

		SDMDialog dialog = new SDMDialog(StoreInfoActivity.this);
		dialog.setContentText(getString(R.string.external_link));
		dialog.setPositiveButton(getString(R.string.ok));
		dialog.setNegativeButton(getString(R.string.dismiss));
		dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

			@Override
			public void onDialogNegativeClick(SDMDialog dialog) {}

			@Override
			public void onDialogPositiveClick(SDMDialog clickedDialog) {
				String uri = "geo:0,0?q=" + address;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});

		dialog.show();

	}

	/**
	 * Builds one row of the weekly hours list. The hour text is the 24h label, the converted open
	 * and close times joined by " - ", or the closed label, which is upper-cased when the timing
	 * itself is marked not open. isOpen here only controls highlighting: setupStoreData passes
	 * true for today's row, which is tinted blue_light.
	 */
	private View inflateStoreDate(final Timing timing, final String date, final boolean isOpen) {
		final View v = View.inflate(this, R.layout.row_store_hour, null);
		final TextView dateTextView = (TextView) v.findViewById(R.id.date);
		dateTextView.setText(date);
		final StringBuffer hour = new StringBuffer();
		final TextView hourTextView = (TextView) v.findViewById(R.id.hour);
		if (timing.IsOpen) {
			if ((timing != null) && (timing.Time != null)) {
				if (timing.Time.TwentyFourHours) {
					hour.append(getString(R.string.open_24h));
					hourTextView.setText(hour);
				}
				else {
					hour.append(SDMUtils.convertToUserTime(this, timing.Time.OpenTime));
					hour.append(" - ").append(SDMUtils.convertToUserTime(this, timing.Time.CloseTime));
					hourTextView.setText(hour);
				}
			}
			else {
				hour.append(getString(R.string.store_closed));
				hourTextView.setText(hour);
			}
		}
		else {
			hour.append(getString(R.string.store_closed).toUpperCase());
			hourTextView.setText(hour);
		}

		if (isOpen) {
			final int blue = getResources().getColor(R.color.blue_light);
			dateTextView.setTextColor(blue);
			hourTextView.setTextColor(blue);
		}
		return v;
	}

	/**
	 * The three MODE checks are independent, so the MODE extra must be present (equals is called
	 * on it directly). For a known mode exactly one branch runs, and an unknown mode leaves the
	 * page empty. Favourite and normal modes show nothing when their store is null.
	 */
	private void loadData(final Intent intent) {

		if (intent.getStringExtra(StoreInfoActivity.MODE).equals(StoreInfoActivity.MODE_CLOSEST_STORE)) {
			mStore = ((SDMApplication) getApplication()).getClosestStore();

			if (mStore != null) {
				setupStoreData(mStore);
			}
			else {
				// The loading page stays up until the polling task resolves the store.
				mViewFlipper.setDisplayedChild(StoreInfoActivity.PAGE_LOADING);
				mHandler = new Handler();
				// Polls until the application has resolved the closest store
				isClosestStoreReady = new Runnable() {

					@Override
					public void run() {
						if (((SDMApplication) getApplication()).isClosestStoreReady()) {
							mStore = ((SDMApplication) getApplication()).getClosestStore();

							// The polling task flips back to the details page before filling it.
							// When the application resolves no store at all, it sends the user to
							// the store finder and closes this screen.
							if (mViewFlipper.getDisplayedChild() == StoreInfoActivity.PAGE_LOADING) {
								mViewFlipper.setDisplayedChild(StoreInfoActivity.PAGE_DETAILS);
							}

							if (mStore != null) {
								setupStoreData(mStore);
							}
							else {
								startActivity(new Intent(StoreInfoActivity.this, StoreFinderActivity.class));
								finish();
							}
						}
						else {
							// Checks again every 500 ms; the first check runs synchronously just
							// below the task's definition.
							mHandler.postDelayed(isClosestStoreReady, 500);
						}
					}
				};
				isClosestStoreReady.run();
			}
		}

		if (intent.getStringExtra(StoreInfoActivity.MODE).equals(StoreInfoActivity.MODE_FAVORITE_STORE)) {
			mStore = ((SDMApplication) getApplication()).getFavoriteStore();
			if (mStore != null) {
				setupStoreData(mStore);
			}
		}

		if (intent.getStringExtra(StoreInfoActivity.MODE).equals(StoreInfoActivity.MODE_NORMAL)) {
			mStore = (Store) getIntent().getSerializableExtra(StoreInfoActivity.STORE_INFO);
			if (mStore != null) {
				setupStoreData(mStore);
			}
		}

	}

	/**
	 * Animates the camera to the given point at zoom 15 over 300 ms, unlike setUpMap, which jumps
	 * there without animation.
	 */
	private void move(final LatLng lng) {
		final CameraPosition cp = new CameraPosition.Builder().target(lng).zoom(15).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 300, null);
	}

	/**
	 * Runs from onMapReady after setupStoreData has set mStore, so mStore is non-null here. It
	 * disables the my-location button, compass and zoom controls, centres the camera on the store
	 * at zoom 15 and adds one marker.
	 */
	private void setUpMap() {
		int pin = R.drawable.pin_red;
		final LocationManager locationManager = LocationManager.getInstance(this);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.setLocationSource(locationManager);
		final UiSettings settings = mMap.getUiSettings();
		settings.setCompassEnabled(false);
		settings.setZoomControlsEnabled(false);
		final LatLng position = new LatLng(mStore.Latitude, mStore.Longitude);
		CameraPosition cp = new CameraPosition.Builder().target(position).zoom(15).build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

		// The pin colour follows StoreType. The first two type strings checked, and any type that
		// matches nothing, keep the red pin; three other exact type strings get light blue, blue
		// or purple.
		if (!mStore.StoreType.equals("SHOPPERS DRUG MART") && !mStore.StoreType.equals("PHARMAPRIX")) {
			if (mStore.StoreType.equals("SHOPPERS SIMPLY PHARMACY")) {
				pin = R.drawable.pin_light_blue;
			}
			else {
				if (mStore.StoreType.equals("HOME HEALTH CARE")) {
					pin = R.drawable.pin_blue;
				}
				else {
					if (mStore.StoreType.equals("MURALE")) {
						pin = R.drawable.pin_purple;
					}
				}
			}
		}
		else {
			pin = R.drawable.pin_red;
		}

		mMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(pin)));
	}

	/**
	 * Requests the map only while mMap is null, and only when Play services report SUCCESS and the
	 * map fragment exists; otherwise onMapReady never runs and no marker is added.
	 */
	private void setUpMapIfNeeded() {
		int checked = -1;
		if (mMap == null) {
			checked = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
			if ((checked == ConnectionResult.SUCCESS) && (mapFragment != null)) {
				mapFragment.getMapAsync(this);
			}
		}
	}

	/**
	 * Fills every view for the given store. Views are appended rather than replaced, so a second
	 * call on the same activity would add the department and hour rows again.
	 */
	private void setupStoreData(Store store) {
		try {
			if (!isOnDestroyCalled) {
				// Looks the store up by StoreId in the favourites table; a match means it is
				// already saved, so the action bar offers remove, otherwise add.
				Dao<Store, Integer> dao = getHelper().getDao(4);
				QueryBuilder<Store, Integer> query = dao.queryBuilder();
				query.where().eq("StoreId", store.StoreId);
				PreparedQuery<Store> preparedQuery = query.prepare();

				List<Store> storeList = dao.query(preparedQuery);
				if (storeList.isEmpty()) {
					actionBar.setRightImgBtn(R.drawable.btn_add);
				}
				else {
					actionBar.setRightTextBtn(R.string.remove);
				}
			}
			else {
				finish();
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		final TextView storeType = (TextView) findViewById(R.id.store_type);
		storeType.setText(Utils.capitalizeFirstChar(store.StoreType));

		// Builds a two-line address, e.g. "12 Main St, Town,\nON, A1A 1A1".
		String aux = store.Address + ", " + store.City + ",\n" + store.Province + ", " + store.PostalCode;
		final TextView storeAddress = (TextView) findViewById(R.id.store_address);
		storeAddress.setText(aux);

		final String tel = getString(R.string.store_tel);
		final String fax = getString(R.string.store_fax);

		final TextView telTextView = (TextView) findViewById(R.id.store_phone);
		// Separators are stripped before formatting so the number is reformatted from its digits,
		// e.g. "(416) 555-0100" becomes "4165550100" first; an empty phone leaves the view
		// unchanged.
		if (!TextUtils.isEmpty(store.Phone)) {
			telTextView.setText(tel + " "
					+ PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(store.Phone)));
		}

		final TextView faxTextView = (TextView) findViewById(R.id.store_fax);
		if (!TextUtils.isEmpty(store.Fax)) {
			faxTextView.setText(fax + " "
					+ PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(store.Fax)));
		}

		// Store details
		final LinearLayout storeDetailLinearLayout = (LinearLayout) findViewById(R.id.store_details);
		if ((store.Departments != null) && !store.Departments.isEmpty()) {
			storeDetailLinearLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < store.Departments.size(); i++) {
				final TextView row = (TextView) View.inflate(this, R.layout.row_department, null);
				row.setText("\u2022  " + store.Departments.get(i));
				storeDetailLinearLayout.addView(row);
			}
		}

		final TextView todayHour = (TextView) findViewById(R.id.store_today_hours);
		final LinearLayout storeHoursLinearLayout = (LinearLayout) findViewById(R.id.store_hours);
		if ((store.Timings != null) && !store.Timings.isEmpty()) {
			storeHoursLinearLayout.setVisibility(View.VISIBLE);

			// Converts Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to the Timing.Day scale,
			// where Monday is 0: Monday 2 gives 7 % 7 = 0, Sunday 1 gives 6, Saturday 7 gives 5.
			int point = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
			List<Timing> times = store.Timings;

			int position = -1;

			// Days listed before today are shown after the remaining days of the week
			List<View> closedDays = new ArrayList<View>();
			DateFormatSymbols dfs = new DateFormatSymbols();
			final String[] weekDays = dfs.getWeekdays();

			for (int i = 0; i < times.size(); i++) {
				final Timing timing = times.get(i);
				// Maps Timing.Day back to DateFormatSymbols.getWeekdays(), whose index 1 is
				// Sunday. Day 0 (Monday) gives 2. Day 5 gives 7 % 7 = 0, which is forced to 7
				// (Saturday). Day 6 gives 1 (Sunday).
				int index = (timing.Day + 2) % 7;
				if (index == 0) {
					index = 7;
				}
				final String day = weekDays[index];
				// Today's row is added first and labelled as open today. Entries listed after it
				// are appended at once, and entries before it are held in closedDays. With timings
				// listed Monday to Sunday and today Wednesday, the order is today, Thursday to
				// Sunday, then Monday and Tuesday. If no entry matches today, every row is
				// deferred and shown in list order.
				if (point == timing.Day) {
					position = i;
					storeHoursLinearLayout.addView(inflateStoreDate(timing, getString(R.string.open_today), true));
					setupTodayHours(todayHour, timing);
				}
				else {
					if ((position != -1) && (i > position)) {
						storeHoursLinearLayout.addView(inflateStoreDate(timing, Utils.capitalizeFirstChar(day), false));
					}
					else {
						closedDays.add(inflateStoreDate(timing, Utils.capitalizeFirstChar(day), false));
					}
				}
			}
			for (int i = 0; i < closedDays.size(); i++) {
				View view = closedDays.get(i);
				storeHoursLinearLayout.addView(view);
			}
		}

		setUpMapIfNeeded();
	}

	/**
	 * Takes the open or closed wording from the store-wide mStore.isOpen() and only the times from
	 * today's timing. When the store is open but the timing has no Time, the text view is left
	 * unchanged.
	 */
	private void setupTodayHours(final TextView text, final Timing timing) {
		if (timing != null) {
			if (mStore.isOpen()) {
				if ((timing.Time != null) && timing.Time.TwentyFourHours) {
					text.setText(getString(R.string.open_24h));
				}
				else if (timing.Time != null) {
					final String openTime = SDMUtils.convertToUserTime(this, timing.Time.OpenTime);
					final String closeTime = SDMUtils.convertToUserTime(this, timing.Time.CloseTime);
					text.setText(getString(R.string.open_title) + " " + openTime + " - " + closeTime);
				}
			}
			else {
				if (timing.Time != null) {
					final String openTime = SDMUtils.convertToUserTime(this, timing.Time.OpenTime);
					final String closeTime = SDMUtils.convertToUserTime(this, timing.Time.CloseTime);
					text.setText(getString(R.string.store_closed) + " " + openTime + " - " + closeTime);
				}
				else {
					text.setText(getString(R.string.store_closed));
				}
			}
		}
	}

	private void showRemovedDialog() {
		SDMToast.makeText(this, R.string.remove_favorite_toast, R.drawable.sdm_toast_store, Toast.LENGTH_SHORT).show();
	}

	private void showSavedDialog() {
		SDMToast.makeText(this, R.string.store_favorite_toast, R.drawable.sdm_toast_store, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The switch keys on the same resource ids that setupStoreData and this method put on the
	 * right button, so R.string.remove and R.drawable.btn_add both reach the toggle below.
	 */
	@Override
	public void onActionBarButtonClick(final int actionBarDrawable) {
		switch (actionBarDrawable) {
			case R.drawable.arrow_white_left:
				finish();
				break;
			case R.string.remove:
			case R.drawable.btn_add:
				if (mStore != null) {
					try {
						Dao<Store, Integer> dao = getHelper().getDao(4);
						QueryBuilder<Store, Integer> query = dao.queryBuilder();
						query.where().eq("StoreId", mStore.StoreId);
						PreparedQuery<Store> preparedQuery = query.prepare();

						List<Store> storeList = dao.query(preparedQuery);

						// Both branches delete every saved row, so the table holds at most one
						// favourite: removing clears it, and saving replaces whatever was saved
						// before.
						List<Store> savedStores = dao.queryForAll();

						if ((storeList != null) && !storeList.isEmpty()) {
							dao.delete(savedStores);
							actionBar.setRightImgBtn(R.drawable.btn_add);

							((SDMApplication) getApplication()).setFavoriteStore(null);
							showRemovedDialog();
						}
						else {
							dao.delete(savedStores);
							// Departments and Timings are stored as JSON strings in their own
							// fields before the row is created. The application's favourite store
							// is then updated to match.
							mStore.DepartmentsJSON = new Gson().toJson(mStore.Departments);
							mStore.TimingJSON = new Gson().toJson(mStore.Timings);
							dao.create(mStore);
							showSavedDialog();
							actionBar.setRightTextBtn(R.string.remove);
							((SDMApplication) getApplication()).setFavoriteStore(mStore);
							SDMAnalytics.getInstance(this).event("Store Detail View", "Tap", "Favourite");
						}
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * Click handler for the call, directions and find buttons; call and directions read mStore, so
	 * they rely on a store having been loaded. In normal mode the find button goes back to the
	 * previous screen; otherwise it opens the store finder.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.call:
				SDMAnalytics.getInstance(this).event("Store Detail View", "Tap", "Call Store");
				call(mStore.Phone);
				break;
			case R.id.directions:
				SDMAnalytics.getInstance(this).event("Store Detail View", "Tap", "Directions");
				directions(mStore.Address + "," + mStore.City);
				break;
			case R.id.find:
				SDMAnalytics.getInstance(this).event("Store Detail View", "Tap", "Find Other Stores");
				if (getIntent().getStringExtra(MODE).equals(StoreInfoActivity.MODE_NORMAL)) {
					onBackPressed();
				}
				else {
					startActivity(new Intent(this, StoreFinderActivity.class));
				}
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeinfo);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setActionBarClickListener(this);
		actionBar.showLogo(false);
		actionBar.setTitle(getString(R.string.store_information));
		actionBar.setRightBadge(null);

		// Cancelling the progress dialog acts like the back button.
		progressDialog = new SDMProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}

		});

		databaseHelper = new DatabaseHelper(this);

		final TypedValue tv = new TypedValue();
		getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		getResources().getDimensionPixelSize(tv.resourceId);

		slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);

		slidingUpPanelLayout.setPanelSlideListener(this);

		drag = (ImageView) findViewById(R.id.drag);
		final RelativeLayout panel = (RelativeLayout) findViewById(R.id.layout_panel);
		// Runs once after the first layout, when heights are known: the collapsed panel height is
		// the panel's height plus the drag handle's.
		panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				panel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mPanelHeihgt = panel.getHeight() + drag.getHeight();
				slidingUpPanelLayout.setPanelHeight(mPanelHeihgt);

			}
		});
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Returning true consumes the touch, so the scroll view cannot be scrolled by hand until
		// the panel is expanded.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				return !isScrollable;
			}
		});
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

		final View panelContent = findViewById(R.id.navigation_panel);
		// Sizes the panel content to the full sliding layout height after the first layout, and
		// only then loads data, so loading waits until the views are measured.
		panelContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				panelContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int layoutHeight = slidingUpPanelLayout.getHeight();
				ViewGroup.LayoutParams param = panelContent.getLayoutParams();
				param.height = layoutHeight;
				panelContent.setLayoutParams(param);
				panelContent.invalidate();
				loadData(getIntent());
			}
		});

		SDMAnalytics.getInstance(this).screen("Store Detail View");
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the ORMLite helper is released through OpenHelperManager, so
		// pending polling callbacks see it.
		isOnDestroyCalled = true;
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;

		// setUpMap runs only when a map instance was delivered.
		if (mMap != null) {
			setUpMap();
		}
	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelCollapsed(View panel) {
		isScrollable = false;
	}

	@Override
	public void onPanelExpanded(View panel) {
		isScrollable = true;
	}

	@Override
	public void onPanelHidden(View panel) {

	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Scrolls in proportion to the slide: with a panel height of 200 px and an offset of 0.5,
		// the view scrolls to y = 100.
		mScrollView.smoothScrollTo(0, (int) (mPanelHeihgt * slideOffset));
	}
}
