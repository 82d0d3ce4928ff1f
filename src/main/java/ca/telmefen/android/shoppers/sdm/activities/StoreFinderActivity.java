/*
 * Lets the user find stores near a typed address, their current location or a store passed in by
 * the launching intent, and shows them as map pins and as a list. Suggestions from
 * AutoLocationAdapter fill a separate list; picking one geocodes it in GeoSearchTask, and doSearch
 * then sends a StoreSearchRequest whose reply comes back in onResponse. onResponse caches the raw
 * list in mStoreList, applies the filter flags through filterStoreList, then rebuilds both the
 * markers and the list adapter. The filter flags are shared with StoreFilterActivity through
 * intent extras and come back in onActivityResult, which re-filters the cached list without a new
 * request. A ViewFlipper switches between search, map, list and no-result pages, and the action
 * bar tabs mirror the map/list choice.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.adapters.AutoLocationAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.MapPinInfoAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.StoreListAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.StoreSearchRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.StoreSearchResponse;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.model.Timing;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.MapWrapperLayout;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.dragableMapFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.location.LocationListener;
import com.lanneto.joomo.location.LocationManager;
import com.lanneto.joomo.location.LocationUtils;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * Acts as the listener for the suggestion adapter, action bar, map, Play services client, API
 * request and location manager, so nearly every callback below lands on this one instance and
 * shares its fields.
 */
public class StoreFinderActivity extends BaseActivity implements AutoLocationAdapter.DataChangeListener,
        ActionBar.ActionBarClickListener,
        MapWrapperLayout.UpdateMapAfterUserInteraction,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener,
        OnMapReadyCallback, APIResponseErrorListener, APIResponseListener, LocationListener {
    private final String TAG = "StoreFinderActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the store-info and filter
     * screens apart by these values.
     */
    private final int REQUESTCODE_STORE_INFO = 1;
    private final int REQUESTCODE_STORE_FILTER = 2;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 3;
    /**
     * ViewFlipper child indexes: 0 search, 1 map, 2 list, 3 no result. They must match the child
     * order in the layout.
     */
    private final int PAGE_SEARCH = 0;
    private final int PAGE_MAP = 1;
    private final int PAGE_LIST = 2;
    private final int NO_RESULT = 3;
    private ActionBar actionbar;
    private ViewFlipper mFlipper;
    private TextView mMapTab, mListTab, mHint;
    private GoogleMap mMap;
    private ArrayAdapter<String> mSuggestListAdapter;
    private StoreListAdapter mStoreListAdapter;
    private SDMTextView errorMsg;
    private AutoCompleteTextView autoView;
    private CheckedTextView storeOpen;
    private LinearLayout loadingLayout;
    private GoogleApiClient mGoogleApiClient;
    private String defaultStore;
    /**
     * Maps a store id to its Store so onInfoWindowClick can find the store behind a tapped marker,
     * whose snippet holds that id.
     */
    private WeakHashMap<String, Store> storesMap = new WeakHashMap<String, Store>();

    /**
     * Adds one pin per store and optionally recenters the camera on the first store; it does
     * nothing until the map is ready, or on a null list.
     */
    private void addMarker(List<Store> stores) {
        if (stores == null || mMap == null) return;
        LatLng firstStore = null;
        // Rebuilt from scratch on each call so it only holds stores that currently have pins.
        storesMap.clear();
        for (int ii = 0; ii < stores.size(); ii++) {
            Store store = stores.get(ii);
            LatLng currentStore = new LatLng(store.Latitude, store.Longitude);
            // Only the first store in list order is kept as the camera target.
            if (firstStore == null) firstStore = currentStore;
            int resourceId;
            // Pin colour depends on the store type text; any type not named here falls through to
            // the red pin.
            if (store.StoreType.equals("SHOPPERS DRUG MART")) {
                resourceId = R.drawable.pin_red;
            } else if (store.StoreType.equals("PHARMAPRIX")) {
                resourceId = R.drawable.pin_red;
            } else if (store.StoreType.equals("SHOPPERS SIMPLY PHARMACY")) {
                resourceId = R.drawable.pin_light_blue;
            } else if (store.StoreType.equals("HOME HEALTH CARE")) {
                resourceId = R.drawable.pin_blue;
            } else if (store.StoreType.equals("MURALE")) {
                resourceId = R.drawable.pin_purple;
            } else {
                resourceId = R.drawable.pin_red;
            }

            // The title carries the formatted name, address and today's hours, and the snippet
            // carries the store id used as the key back into storesMap.
            Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(currentStore)
                            .title(locationNameFormater(store))
                            .snippet(store.StoreId)
                            .icon(BitmapDescriptorFactory.fromResource(resourceId))
            );
            // When the activity was opened for a specific store, that store's info window opens as
            // soon as its pin is placed.
            if (TextUtils.equals(defaultStore, store.StoreId)) {
                marker.showInfoWindow();
            }

            storesMap.put(store.StoreId, store);
        }
        // moveMap is false only for the one search started by dragging the map, so results from a
        // drag do not pull the camera away from where the user left it.
        if (firstStore != null && moveMap) move(firstStore);
        // Reset after every call, so only a single marker pass is kept from recentering.
        moveMap = true;
    }

    private AutoLocationAdapter adapter;

    private void clearInputBox() {
        autoView.setText("");
    }

    /**
     * Hides the hint and empties the suggestion list; it also clears every pin from the map, so
     * markers vanish whenever the suggestions change.
     */
    private void clearList() {
        mHint.setVisibility(View.GONE);
        if (mSuggestListAdapter != null) {
            mSuggestListAdapter.clear();
            mSuggestListAdapter.notifyDataSetChanged();
        }

        if (mMap != null) mMap.clear();
    }

    /**
     * Returns the screen to its initial search state: search page, no tabs or filter button, the
     * default title and all filters off.
     */
    private void clearSearchBox() {
        clearList();
        mFlipper.setDisplayedChild(PAGE_SEARCH);
        actionbar.showCenterBtn(false);
        actionbar.setTitle(getString(R.string.store_finder));
        actionbar.hideRightBtn(true);
        resetFilters();
    }

    /**
     * Starts a store search around the given point. The argument order is longitude first, then
     * latitude, matching setLocation below.
     */
    private void doSearch(double lng, double lat) {
        loadingLayout.setVisibility(View.VISIBLE);
        mStoreListAdapter.clear();
        mStoreListAdapter.notifyDataSetChanged();
        hideIME();
        StoreSearchRequest apiRequest = new StoreSearchRequest();
        apiRequest.setStoreOpen(storeOpen.isChecked());
        // Coordinates are sent as their plain String.valueOf text.
        apiRequest.setLocation(String.valueOf(lng), String.valueOf(lat));
        // At most 100 stores are asked for per search.
        apiRequest.setLimit(100);
        // This activity is passed as both listener arguments; the parsed result is handled in
        // onResponse.
        apiRequest.request(this, this);
    }

    /**
     * Returns a new list of the stores that pass every active filter, keeping the input order; the
     * input list is not changed.
     */
    private List<Store> filterStoreList(List<Store> raw) {
        List<Store> filtered = new ArrayList<Store>();
        for (Store store : raw) {
            boolean queryOpenNow = true;
            boolean query24Hour = true;
            boolean queryMidnight = true;
            boolean queryPostal = true;
            boolean queryPhoto = true;
            boolean queryBeauty = true;
            boolean queryFood = true;
            boolean queryParking = true;
            boolean queryATM = true;

            // Each check passes every store when its filter is off and requires the matching store
            // flag when it is on. For example, with filterOpen and filterATM on, an open store
            // without an ATM is dropped.
            queryOpenNow = (filterOpen && store.isOpen()) || !filterOpen;
            query24Hour = (filter24Hour && store.TwentyFourHours) || !filter24Hour;

            queryMidnight = (filterMidnight && store.OpenTillMidnight) || !filterMidnight;
            queryPostal = (filterPostal && store.PostalService) || !filterPostal;
            queryPhoto = (filterPhoto && store.PhotoService) || !filterPhoto;
            queryBeauty = (filterBeauty && store.BeautyBoutique) || !filterBeauty;
            queryFood = (filterFood && store.SellsFood) || !filterFood;
            queryParking = (filterParking && store.ParkingAvailable) || !filterParking;
            queryATM = (filterATM && store.ATMAvailable) || !filterATM;

            // A store is kept only if it passes all nine checks; with every filter off, the result
            // has the same stores as the input.
            if (queryOpenNow && query24Hour && queryMidnight && queryPostal && queryPhoto && queryBeauty && queryFood && queryParking && queryATM) {
                filtered.add(store);
            }
        }
        return filtered;
    }

    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoView.getWindowToken(), 0);
    }

    /**
     * Opens the detail screen for one store; a RESULT_OK from it sends this screen back to the
     * search page in onActivityResult.
     */
    private void launchStoreInfo(Store info) {
        Intent intent = new Intent(this, StoreInfoActivity.class);
        intent.putExtra("store_info", info);
        intent.putExtra("store_info_mode", "normal_mode");
        startActivityForResult(intent, REQUESTCODE_STORE_INFO);
    }

    /**
     * Builds the marker title as the store type, "//", the full address and, when timings exist,
     * another "//" followed by today's hours or closed text.
     */
    private String locationNameFormater(Store store) {
        StringBuffer buffer = new StringBuffer();
        final Calendar cal = Calendar.getInstance();
        // Calendar counts Sunday as 1 through Saturday as 7, so this maps Monday to 0 and Sunday
        // to 6: Monday gives (2+5)%7=0 and Sunday gives (1+5)%7=6. Timing.Day is compared on that
        // scale.
        int today = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        buffer.append(Utils.capitalizeFirstChar(store.StoreType));
        // The "//" separator is part of the title text itself, so whatever reads the title back
        // must split on it.
        buffer.append("//");
        buffer.append(store.Address + ", " + store.City + ", " + store.Province + ", " + store.PostalCode);
        if (store.Timings != null) {
            buffer.append("//");

            // Every timing whose Day equals today is appended, so two matching entries would add
            // two hours texts with no separator.
            for (Timing timing : store.Timings) {

                if (today == timing.Day) {
                    // An open store shows either the 24-hour text or its open and close times; a
                    // closed store shows the closed text, followed by its times when they exist.
                    if (store.isOpen()) {
                        if (timing.Time != null && timing.Time.TwentyFourHours) {
                            buffer.append(getString(R.string.open_24h));
                        } else {
                            if (timing != null && timing.Time != null) {
                                String openTime = SDMUtils.convertToUserTime(this, timing.Time.OpenTime);
                                String closeTime = SDMUtils.convertToUserTime(this, timing.Time.CloseTime);
                                buffer.append(getString(R.string.open_title) + " " + openTime + " - " + closeTime);
                            }
                        }
                    } else {
                        if (timing != null && timing.Time != null) {
                            String openTime = SDMUtils.convertToUserTime(this, timing.Time.OpenTime);
                            String closeTime = SDMUtils.convertToUserTime(this, timing.Time.CloseTime);
                            buffer.append(getString(R.string.store_closed) + " " + openTime + " - " + closeTime);
                        } else {
                            buffer.append(getString(R.string.store_closed));
                        }
                    }
                }

            }
        }
        return buffer.toString();
    }

    /**
     * Animates the camera to the point at zoom level 13 over 1000 ms. Only the first optional
     * callback is used; extra ones are ignored.
     */
    private void move(LatLng newLatLng, GoogleMap.CancelableCallback... callbacks) {
        CameraPosition position = new CameraPosition.Builder()
                .target(newLatLng)
                .zoom(13)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000,
                callbacks.length > 0 ? callbacks[0] : null);
    }

    /**
     * Filter state shared with StoreFilterActivity; all start off. filterOpen is also overwritten
     * from the open-now checkbox each time a response arrives.
     */
    boolean filterOpen = false;
    boolean filter24Hour = false;
    boolean filterMidnight = false;
    boolean filterPostal = false;
    boolean filterPhoto = false;
    boolean filterBeauty = false;
    boolean filterFood = false;
    boolean filterParking = false;
    boolean filterATM = false;

    /**
     * Turns every filter off; it is called when the search box is cleared and when a new
     * suggestion is picked.
     */
    private void resetFilters() {
        filterOpen = false;
        filter24Hour = false;
        filterMidnight = false;
        filterPostal = false;
        filterBeauty = false;
        filterFood = false;
        filterParking = false;
        filterATM = false;
        filterPhoto = false;
    }

    /**
     * Needs the location permission, so it is only called from onMapReady once the permission is
     * held, or from onRequestPermissionsResult after it is granted.
     */
    private void setUpMap() {
        LocationManager locMan = LocationManager.getInstance(StoreFinderActivity.this);
        locMan.setLocationListener(1, this);
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMyLocationChangeListener(this);
        // The map's blue location dot is driven by the app's LocationManager instead of the map's
        // own location provider.
        mMap.setLocationSource(locMan);
        mMap.setInfoWindowAdapter(new MapPinInfoAdapter(this));
        mMap.setOnInfoWindowClickListener(this);

        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
    }

    /**
     * Asks for the map asynchronously; onMapReady sets mMap later. When Play services is not
     * available, no map is requested and mMap stays null, which the null checks elsewhere handle.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            dragableMapFragment mapFragment = (dragableMapFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (status == ConnectionResult.SUCCESS)
                mapFragment.getMapAsync(this);

        }
    }

    /**
     * Switches to the map or list result page, shows the list/map tabs and the filter button, and
     * clears the title.
     */
    private void showResultView(boolean loadMap) {
        actionbar.showCenterBtn(true);
        if (loadMap) {
            mFlipper.setDisplayedChild(PAGE_MAP);
            tabHighlight_ListAndMap_Tabs(true);
        } else {
            mFlipper.setDisplayedChild(PAGE_LIST);
            tabHighlight_ListAndMap_Tabs(false);
        }
        actionbar.cleanTitle();
        actionbar.setRightTextBtn(R.string.filter);
        actionbar.hideRightBtn(false);

    }

    /**
     * The selected tab is marked selected and drawn in the brand red; the other tab is drawn in
     * white.
     */
    private void tabHighlight_ListAndMap_Tabs(boolean mapSelected) {
        int sdm_red = getResources().getColor(R.color.sdm_red);
        boolean listSelected = !mapSelected;
        mListTab.setSelected(listSelected);
        mListTab.setTextColor(listSelected ? sdm_red : Color.WHITE);

        mMapTab.setSelected(mapSelected);
        mMapTab.setTextColor(listSelected ? Color.WHITE : sdm_red);
    }

    /**
     * Highlights the chosen tab and flips pages only when a result page is showing; from the
     * search or no-result page only the highlighting changes.
     */
    private void tabSwitch(boolean mapSelected) {
        tabHighlight_ListAndMap_Tabs(mapSelected);

        // A screen-view analytics event is only sent when the page actually changes, not when the
        // chosen page is already showing.
        if (mFlipper.getDisplayedChild() == PAGE_MAP && !mapSelected) {
            mFlipper.setDisplayedChild(PAGE_LIST);
            SDMAnalytics.getInstance(this).screen("Store Finder Results List View");
        } else if (mFlipper.getDisplayedChild() == PAGE_LIST && mapSelected) {
            mFlipper.setDisplayedChild(PAGE_MAP);
            SDMAnalytics.getInstance(this).screen("Store Finder Results Map View");
        }
    }

    @Override
    public void OnGetLocationFailed(int errorCode) {
        LogUtility.d(TAG, "timeout");
    }

    @Override
    public void OnTimeout() {
        LogUtility.d(TAG, "timeout");
    }

    @Override
    public void onActionBarButtonClick(int btnId) {
        switch (btnId) {
            // Opens the filter screen with the current flags so it starts from the present state;
            // the edited flags come back in onActivityResult.
            case R.string.filter:
                if (mMapTab.isSelected()) {
                    SDMAnalytics.getInstance(this).event("Store Finder Results Map View", "Tap", "Filter");
                } else if (mListTab.isSelected()) {
                    SDMAnalytics.getInstance(this).event("Store Finder Results List View", "Tap", "Filter");
                }
                Intent i = new Intent(this, StoreFilterActivity.class);
                i.putExtra("FILTER_OPEN_NOW", filterOpen);
                i.putExtra("FILTER_PARKING", filterParking);
                i.putExtra("FILTER_24_HOUR", filter24Hour);
                i.putExtra("FILTER_UNTIL_MIDNIGHT", filterMidnight);
                i.putExtra("FILTER_POSTAL_SERVICE", filterPostal);
                i.putExtra("FILTER_PHOTO_SERVICE", filterPhoto);
                i.putExtra("FILTER_BEAUTY_BOUTICUE", filterBeauty);
                i.putExtra("FILTER_FOOD", filterFood);
                i.putExtra("FILTER_ATM", filterATM);
                startActivityForResult(i, REQUESTCODE_STORE_FILTER);
                break;
            // Back arrow: finishes at once when opened for a specific store or when already on the
            // search page; otherwise returns to the search page.
            case R.drawable.arrow_white_left:
                tabHighlight_ListAndMap_Tabs(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoView.getWindowToken(), 0);
                if (!TextUtils.isEmpty(defaultStore)) {
                    finish();
                } else {
                    if (mFlipper.getDisplayedChild() == 0) {
                        finish();
                    } else {
                        clearSearchBox();
                    }
                }
                break;
            // The map and store-list tab events are only logged when the tap actually switches
            // away from the other tab.
            case R.string.map:
                if (mListTab.isSelected()) {
                    SDMAnalytics.getInstance(this).event("Store Finder Results List View", "Tap", "Map");
                }
                tabSwitch(true);
                break;
            case R.string.store_list:
                if (mMapTab.isSelected()) {
                    SDMAnalytics.getInstance(this).event("Store Finder Results Map View", "Tap", "Store List");
                }
                tabSwitch(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen leave everything as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_STORE_INFO) {
                clearSearchBox();
            } else if (requestCode == REQUESTCODE_STORE_FILTER) {
                // Missing extras read as false, so a filter left out of the reply turns off.
                filterOpen = data.getBooleanExtra("FILTER_OPEN_NOW", false);
                filter24Hour = data.getBooleanExtra("FILTER_24_HOUR", false);
                filterMidnight = data.getBooleanExtra("FILTER_UNTIL_MIDNIGHT", false);
                filterPostal = data.getBooleanExtra("FILTER_POSTAL_SERVICE", false);
                filterPhoto = data.getBooleanExtra("FILTER_PHOTO_SERVICE", false);
                filterBeauty = data.getBooleanExtra("FILTER_BEAUTY_BOUTICUE", false);
                filterFood = data.getBooleanExtra("FILTER_FOOD", false);
                filterParking = data.getBooleanExtra("FILTER_PARKING", false);
                filterATM = data.getBooleanExtra("FILTER_ATM", false);

                if (filterOpen)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Open Now");
                if (filter24Hour)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "24 Hour");
                if (filterMidnight)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Midnight");
                if (filterPostal)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Postal Service");
                if (filterPhoto)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Photo Service");
                if (filterBeauty)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Beauty");
                if (filterFood)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Food");
                if (filterParking)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "Parking");
                if (filterATM)
                    SDMAnalytics.getInstance(this).event("Store Finder Results Filter", "Tap", "ATM");


                // Re-filters the cached raw results locally instead of sending a new search, so
                // turning a filter off brings back stores hidden earlier.
                if (mStoreList != null && mStoreList.size() > 0) {
                    errorMsg.setText("");
                    List<Store> filteredList = filterStoreList(mStoreList);
                    // The old pins are cleared first because addMarker only adds pins and never
                    // removes them.
                    if (mMap != null) mMap.clear();
                    addMarker(filteredList);
                    mStoreListAdapter.clear();
                    mStoreListAdapter.addAll(filteredList);
                    // Filters that exclude every store show the no-results text instead of an
                    // empty list.
                    if (filteredList.size() <= 0) {
                        errorMsg.setText(getString(R.string.store_no_results_found));
                    }
                } else {
                    errorMsg.setText(getString(R.string.store_no_results_found));
                }

            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                SDMAnalytics.getInstance(this).event("Store Finder", "Tap", "Stores Open Now");
                // The checkbox is toggled by hand on tap; its state is read later in doSearch and
                // again in onResponse.
                boolean checked = !storeOpen.isChecked();
                storeOpen.setChecked(checked);
                break;
            case R.id.remove:
                tabHighlight_ListAndMap_Tabs(true);
                clearSearchBox();
                clearInputBox();
                SDMAnalytics.getInstance(this).event("Store Finder Results List View", "Tap", "Delete Location");
                break;
            case R.id.tab_list:
                tabSwitch(false);
                break;
            case R.id.tab_map:
                tabSwitch(true);
                break;
            // Use-current-location has three paths: search right away from the last known fix,
            // connect the client and search later in onConnected, or offer the location settings
            // when location is off.
            case R.id.btn_location:
                tabHighlight_ListAndMap_Tabs(false);
                SDMAnalytics.getInstance(this).event("Store Finder", "Tap", "Use Current Location");
                // The last known location can be null; in that case this branch does nothing.
                if (LocationUtils.hasLocationAccessible(StoreFinderActivity.this) && mGoogleApiClient != null &&
                        mGoogleApiClient.isConnected()) {
                    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);
                    if (mLastLocation != null) {
                        doSearch(mLastLocation.getLongitude(), mLastLocation.getLatitude());
                        showResultView(false);
                    }
                } else if (LocationUtils.hasLocationAccessible(StoreFinderActivity.this))
                {
                    // Set before connecting so onConnected knows it must run the search once the
                    // client is up.
                    searchNow = true;
                    mGoogleApiClient.connect();
                } else
                {
                    // The negative button is the one that opens the system location settings; the
                    // positive button only closes the dialog.
                    SDMUtils.showServerError(StoreFinderActivity.this, getString(R.string.location_services_unavailiable),
                            getString(R.string.location_services_settings),
                            getString(R.string.location_services_settings_link),
                            new SDMDialog.SDMDialogListener() {

                                @Override
                                public void onDialogPositiveClick(SDMDialog dialog) {
                                }

                                @Override
                                public void onDialogNegativeClick(SDMDialog dialog) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                }
                break;
        }
    }

    /**
     * True only between a use-current-location tap that had to connect the client and the
     * following onConnected call.
     */
    private boolean searchNow = false;

    /**
     * Called on every connect, including the one in onResume, so the search only runs when
     * searchNow was set; this path shows the map page rather than the list.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (searchNow) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (mLastLocation != null) {
                doSearch(mLastLocation.getLongitude(), mLastLocation.getLatitude());
                showResultView(true);
            }
        }

        // Cleared even when no location was available, so a later ordinary reconnect will not
        // start a stale search.
        searchNow = false;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Wires up views and adapters, asks for the map, runs a search straight away when a store id
     * was passed in, and builds the Play services client that onResume connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefinder);
        actionbar = (ActionBar) findViewById(R.id.actionbar);
        actionbar.setActionBarClickListener(this);
        actionbar.setTitle(getString(R.string.store_finder));

        actionbar.setCenterLeftBtn(R.string.store_list);
        actionbar.setCenterRightBtn(R.string.map);
        mListTab = (TextView) findViewById(R.id.actionbar_center_left_btn);
        mMapTab = (TextView) findViewById(R.id.actionbar_center_right_btn);
        // The map tab starts selected, matching the map being the first result page shown.
        mMapTab.setSelected(true);

        errorMsg = (SDMTextView) findViewById(R.id.error_message);
        errorMsg.setText("");
        mHint = (TextView) findViewById(R.id.hint);
        storeOpen = (CheckedTextView) findViewById(R.id.checkbox);
        ListView list = (ListView) findViewById(R.id.list);
        autoView = (AutoCompleteTextView) findViewById(R.id.store_search);
        // Suggestions go to this adapter, which reports them back through onFilteringDone and
        // onDataChanged.
        adapter = new AutoLocationAdapter(this, android.R.layout.simple_dropdown_item_1line, false);
        adapter.setDataChangeListener(this);
        autoView.setAdapter(adapter);
        // A zero dropdown height hides the built-in dropdown; suggestions are shown in the
        // separate list set up below instead.
        autoView.setDropDownHeight(0);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        // Tapping a field holding two or more characters re-sets the same text, which makes the
        // field filter again, then moves the cursor to the end.
        autoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoView.getText().toString().length() >= 2) {
                    autoView.setText(autoView.getText().toString());
                    autoView.setSelection(autoView.length());
                }
            }
        });
        // Backing list for the suggestion rows; picking a row is handled by
        // mAutoCompleteClickListener.
        mSuggestListAdapter = new ArrayAdapter<String>(this, R.layout.row_autocomplete, new ArrayList<String>());
        mSuggestListAdapter.setNotifyOnChange(true);
        list.setAdapter(mSuggestListAdapter);
        list.setOnItemClickListener(mAutoCompleteClickListener);
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        ListView storeList = (ListView) findViewById(R.id.store_list);
        mStoreListAdapter = new StoreListAdapter(this, new ArrayList<Store>());
        storeList.setAdapter(mStoreListAdapter);
        storeList.setOnItemClickListener(mStoreListClickListener);
        setUpMapIfNeeded();

        // When a store id is passed in, the screen opens on the map page with a search around the
        // given point, and that store's info window opens once its pin is added.
        defaultStore = getIntent().getStringExtra("EXTRA_STORE_ID");
        if (!TextUtils.isEmpty(defaultStore)) {
            // Missing coordinates default to 0.
            Double lng = getIntent().getDoubleExtra("EXTRA_LONGITUDE", 0);
            Double lat = getIntent().getDoubleExtra("EXTRA_LATITUDE", 0);

            showResultView(true);
            doSearch(lng, lat);
            // The map is normally not ready yet at this point because getMapAsync answers later,
            // so this camera move only happens if mMap is already set.
            if (mMap != null) move(new LatLng(lat, lng));
        }
        SDMAnalytics.getInstance(this).screen("Store Finder (Search)");

        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Receives new suggestions from the adapter and redraws the suggestion list on the UI thread.
     */
    @Override
    public void onDataChanged(final ArrayList<String> resultList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clearList also clears every pin from the map, so typing clears the markers of an
                // earlier search.
                clearList();
                if (resultList != null) {
                    mSuggestListAdapter.addAll(resultList);
                    mHint.setVisibility(View.VISIBLE);
                    mFlipper.setDisplayedChild(PAGE_SEARCH);
                }
                errorMsg.setText("");
                // Only once more than two characters are typed does an empty result show the
                // no-result page; shorter input just leaves the list empty.
                if (autoView.getText().length() > 2) {
                    if (resultList == null || resultList.size() == 0) {
                        mFlipper.setDisplayedChild(NO_RESULT);
                    }
                }
                mSuggestListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Passes the finished suggestions back into the adapter on the UI thread.
     */
    @Override
    public void onFilteringDone(final ArrayList<String> resultList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setResultList(resultList);
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The snippet set in addMarker holds the store id, which is the key into storesMap.
        Store store = storesMap.get(marker.getSnippet());
        LatLng latlng = new LatLng(store.Latitude - 0.01, store.Longitude);

        launchStoreInfo(store);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        LogUtility.d(TAG, "onLocationChanged - " + location);
    }

    /**
     * Stores the map, then configures it at once if fine location is allowed; otherwise it asks
     * for the permission and setUpMap runs from onRequestPermissionsResult.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            // Both rationale branches send the same request, so the rationale check makes no
            // difference to what happens.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                setUpMap();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

                }
            }
        }
    }

    @Override
    public void onMyLocationChange(android.location.Location location) {
        if (location != null && TextUtils.isEmpty(defaultStore)) {
            move(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A denied or cancelled request leaves the map without the location layer or
                    // the pin click handling.
                    setUpMap();

                }
                return;
            }
        }
    }

    /**
     * Handles the store search reply: hides the loading view, parses the JSON and either shows the
     * filtered stores or the no-result page.
     */
    @Override
    public void onResponse(String response) {
        LogUtility.d(TAG, "store - " + response);
        loadingLayout.setVisibility(View.GONE);
        JsonParser parser = new JsonParser(StoreSearchResponse.class, true);
        StoreSearchResponse storesResponse = (StoreSearchResponse) parser.parse(response);
        // A null parse result, a missing list and an empty list all lead to the no-result page.
        if (storesResponse != null && storesResponse.StoreList != null && !storesResponse.StoreList.isEmpty()) {

            mStoreList = storesResponse.StoreList;

            // The open-now checkbox from the search page becomes the open filter, so it applies to
            // this and later re-filters.
            filterOpen = storeOpen.isChecked();
            List<Store> filteredList = filterStoreList(mStoreList);
            // Old pins are removed before adding new ones because addMarker only adds.
            if (mMap != null) mMap.clear();
            addMarker(filteredList);
            mStoreListAdapter.clear();
            mStoreListAdapter.addAll(filteredList);
            mStoreListAdapter.notifyDataSetChanged();
            SDMAnalytics.getInstance(this).screen("Store Finder Results Map View");
        } else {
            // The list adapter was already cleared in doSearch, so the list stays empty behind
            // this page.
            mFlipper.setDisplayedChild(NO_RESULT);
        }
    }

    /**
     * Unfiltered results of the last successful search; onActivityResult re-filters this when the
     * filters change.
     */
    private List<Store> mStoreList;

    /**
     * Connecting here pairs with the disconnect in onPause, so the client is only connected while
     * the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }


    /**
     * Cleared by a map drag so the search it starts does not move the camera; addMarker sets it
     * back to true.
     */
    private boolean moveMap = true;

    /**
     * After the user moves the map, searches again around the new camera centre.
     */
    @Override
    public void onUpdateMapAfterUserInteraction() {
        moveMap = false;
        // Longitude is passed first, matching doSearch.
        doSearch(mMap.getCameraPosition().target.longitude, mMap.getCameraPosition().target.latitude);
    }

    /**
     * Turns a picked suggestion into coordinates off the main thread, then starts a store search
     * from them.
     */
    private class GeoSearchTask extends AsyncTask<String, Void, LatLng> {
        String address;

        /**
         * A geocoding JSON error is printed and yields null, which onPostExecute treats as an
         * unknown place.
         */
        @Override
        protected LatLng doInBackground(String... params) {
            LatLng latlng = null;
            // A task cancelled before it starts skips the lookup and returns null.
            if (!isCancelled()) {
                address = params[0];
                try {
                    latlng = LocationUtils.getLocationFromString(address);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return latlng;
        }

        /**
         * The result page and filter button are shown even when the lookup failed; a failure is
         * only logged.
         */
        @Override
        protected void onPostExecute(LatLng latlng) {
            super.onPostExecute(latlng);
            actionbar.showCenterBtn(true);
            actionbar.setRightTextBtn(R.string.filter);
            actionbar.hideRightBtn(false);
            // The flipper is already on the list page when tabSwitch runs, so tabSwitch only
            // updates the tab highlighting and sends no screen event.
            mFlipper.setDisplayedChild(PAGE_LIST);
            tabSwitch(false);
            if (latlng != null) {
                // make the search
                doSearch(latlng.longitude, latlng.latitude);
            } else {
                // The address kept from doInBackground is only used in this log message.
                LogUtility.e(TAG, "Can't find location: " + address);
            }

        }
    }

    /**
     * Picking a suggestion clears the filters, puts the text in the search field and starts the
     * geocoding task.
     */
    private AdapterView.OnItemClickListener mAutoCompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            resetFilters();
            tabHighlight_ListAndMap_Tabs(false);
            String str = (String) parent.getItemAtPosition(position);
            autoView.setText(str);
            // A new task is needed for every pick, because an AsyncTask instance can only be
            // executed once.
            new GeoSearchTask().execute(str);
        }
    };

    /**
     * Tapping a row in the result list opens that store's details, using the Store held by the
     * list adapter.
     */
    private AdapterView.OnItemClickListener mStoreListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Store store = (Store) parent.getItemAtPosition(position);
            launchStoreInfo(store);
            SDMAnalytics.getInstance(StoreFinderActivity.this).event("Store Finder Results List View", "Tap", "Select Store");
        }
    };
}
