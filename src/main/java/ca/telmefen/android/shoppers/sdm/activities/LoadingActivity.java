/*
 * A launch screen that prepares the app and then opens the right first screen. onCreate does
 * one-time database and preference upkeep and asks for the server config. The config reply drives
 * the version check, and launchApp then starts the profile, coupon, points and slide requests
 * (and, outside the PC Optimum mode, a location lookup). Each reply sets a completion flag and
 * calls finishProcess, which navigates and finishes once the flags its mode needs are all true. A
 * 60-second timer forces those flags true so the screen cannot wait forever, and launchHome or
 * onStop cancel it.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bolts.AppLinks;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.SDMAPIManager;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetClosestStoreRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetConfigRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.SlideContentRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.StoreDetailRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetConfigResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.SlideContentResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.StoreInfoResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.CacheSetting;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.ShoppingList;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.model.Timing;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.location.LocationListener;
import com.lanneto.joomo.location.LocationManager;
import com.lanneto.joomo.location.LocationUtils;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity implements NetworkRecoverInterface, OfflineCapableActivity, ServerErrorRecoverInterface, APIResponseErrorListener, LocationListener {
	private final String TAG = LoadingActivity.class.getSimpleName();
	private SDMPreference pref = SDMPreference.getInstance(this);
	/**
	 * Coordinates from the first location fix; they stay 0.0 if no fix arrives, and launchHome and
	 * launchLogin pass whatever is here.
	 */
	double longitude = 0.0;
	double latitude = 0.0;

	/**
	 * Completion flags read by finishProcess; each is set by its request callback, by the
	 * not-logged-in shortcut in getRequiredData, or by the timeout task.
	 */
	boolean isGetProfileComplete = false;
	boolean isGetCouponsComplete = false;
	boolean isGetPointsComplete = false;
	boolean isGetSlidesComplete = false;
	/**
	 * Copied from the coupon reply and passed to HomeActivity as EXTRA_TPRS_AVAIABLE.
	 */
	boolean isTPRsAvaiable = false;
	/**
	 * Set when the launch intent carries the notification-preferences category, so a logged-in
	 * user also gets the settings screen after home.
	 */
	boolean skipToSettings = false;

	/**
	 * Timeout timer created in getRequiredData; cancelled in launchHome and onStop.
	 */
	Timer timer;

	private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 3;

	/**
	 * Migrates the ShoppingList table: reads every row's contentId, type and name, drops and
	 * recreates both the Coupon and ShoppingList tables, then re-inserts the saved rows unchecked
	 * and not deleted. Coupon rows are not kept. On any SQLException both tables are dropped and
	 * recreated empty, and the upgrade flag is set either way so this runs only once.
	 */
	private void UpgradeDBT0_5_4_0()
	{
		try {
			// The rows are copied into memory before the drop, because the raw query reads the old
			// table that is about to be removed.
			Cursor c = getHelper().getReadableDatabase()
					.rawQuery("Select * from ShoppingList", null);

			ArrayList<ShoppingList> temp = new ArrayList<ShoppingList>();

			while (c.moveToNext()) {
				ShoppingList sl = new ShoppingList();

				int icContentID = c.getColumnIndex("contentId");
				int icCouponType = c.getColumnIndex("type");
				int iCouponName = c.getColumnIndex("name");

				sl.contentId = c.getString(icContentID);
				sl.checked = false;
				sl.deleted = false;
				sl.type = c.getString(icCouponType);
				sl.name = c.getString(iCouponName);
				temp.add(sl);
			}
			TableUtils.dropTable(getHelper().getConnectionSource(),
					Coupon.class, true);
			TableUtils.dropTable(getHelper().getConnectionSource(),
					ShoppingList.class, true);
			TableUtils.createTable(getHelper().getConnectionSource(),
					Coupon.class);
			TableUtils.createTable(getHelper().getConnectionSource(),
					ShoppingList.class);

			// The recreated rows go through the helper's DAO rather than raw SQL, so they match
			// the new table definition.
			Dao dao = getHelper().getDao(12);

			for (ShoppingList item : temp) {
				ShoppingList sl = new ShoppingList();
				sl.contentId = item.contentId;
				sl.checked = false;
				sl.deleted = false;
				sl.type = item.type;
				sl.name = item.name;
				dao.create(sl);
			}
			c.close();
		} catch (SQLException e1) {
			e1.printStackTrace();

			// Fallback path: the shopping list is lost, but both tables end up with their current
			// schema.
			try {
				TableUtils.dropTable(getHelper().getConnectionSource(),
						Coupon.class, true);
				TableUtils.dropTable(getHelper().getConnectionSource(),
						ShoppingList.class, true);
				TableUtils.createTable(getHelper().getConnectionSource(),
						Coupon.class);
				TableUtils.createTable(getHelper().getConnectionSource(),
						ShoppingList.class);

			} catch (SQLException e2) {
				e2.printStackTrace();
			}

		}

		// Set even after a failure, so the migration is not attempted again on later launches.
		pref.setAppUpradedTo5_4_0(true);
	}

	/**
	 * Downloads the pharmacy JSON on a background thread when the server's UpdatedOn is newer than
	 * the time stored for the device language. Both the English and French copies are fetched and
	 * stored, each with the server timestamp.
	 */
	private void checkPharmaJson(final Date updatedOn)
	{
		if(updatedOn.getTime()>pref.getPharmaJsonUpdatedTime(Locale
				.getDefault().getLanguage())) {
			new Thread(new Runnable(){

				public void run() {
					try {
						// The first download is stored under the device language code, whichever
						// file the formatted URL points to.
						String pharma_json_url = String.format(getString(
								R.string.pharma_json_url),
										"sdm-api-prod");

						String res = SDMUtils.readJsonFromUrl(pharma_json_url);

						LogUtility.w(TAG, "---- Pharma json ---- \n" + res);

						pref.setPharmaJson(res, Locale.getDefault()
								.getLanguage());
						pref.setPharmaJsonUpdatedTime(updatedOn.getTime(),
								Locale.getDefault().getLanguage());

						String cultureName = "EN";
						String pharma_json = null;
						// Derives the other language's URL: a URL containing "-fr" has it removed
						// and is saved as EN; otherwise ".json" becomes "-fr.json" and is saved as
						// FR, for example "pharma.json" becomes "pharma-fr.json".
						if (pharma_json_url.contains("-fr"))
						{
							pharma_json_url = pharma_json_url.replace("-fr", "");
							cultureName = "EN";
						}
						else
						{
							pharma_json_url = pharma_json_url.replace(".json", "-fr.json");
							cultureName = "FR";
						}

						pharma_json = SDMUtils.readJsonFromUrl(pharma_json_url);
						pref.setPharmaJson(pharma_json, cultureName);
						pref.setPharmaJsonUpdatedTime(updatedOn.getTime(),
								cultureName);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Compares the installed version name with the two config values and either continues straight
	 * into launchApp or shows an update dialog. The forced dialog cannot be cancelled and offers
	 * only a download button that opens the store and finishes.
	 */
	private void checkVersion(String minimumVersion, String optionalVersion) {
		String currentVersion = Utils.getVersionName(this);
		LogUtility.i(TAG, "current version : " + currentVersion + ", mininumVersion : " + minimumVersion + ", optionalVersion : " + optionalVersion);

		// Only when the comparison against both the minimum and the optional version is 0 or less
		// does the app start without a dialog.
		if (Utils.versionCompare(currentVersion, minimumVersion) <= 0
				&& Utils.versionCompare(currentVersion, optionalVersion) <= 0) {
			launchApp();
		} else if (Utils.versionCompare(currentVersion, minimumVersion) == 1) {
			SDMDialog dialog = new SDMDialog(LoadingActivity.this);

			Config updateMessage = DatabaseUtils.getConfig(LoadingActivity.this, ConfigKey.UPGRADE_MESSAGE.toString());
			String title = (updateMessage != null)? updateMessage.Value : getString(R.string.force_update_title);
			dialog.setTitle(title);

			dialog.setPositiveButton(getString(R.string.download));
			dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

				@Override
				public void onDialogPositiveClick(SDMDialog dialog) {
					SDMUtils.redirectToMarket(getApplicationContext());
					finish();
				}

				@Override
				public void onDialogNegativeClick(SDMDialog dialog) {
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		} else if (Utils.versionCompare(currentVersion, optionalVersion) == 1) {
			if (pref.getAskOptionalUpdate()) {

				launchApp();
			} else {
				SDMDialog dialog = new SDMDialog(LoadingActivity.this);

				Config updateMessage = DatabaseUtils.getConfig(LoadingActivity.this, ConfigKey.UPGRADE_MESSAGE.toString());
				String title = (updateMessage != null)? updateMessage.Value : getString(R.string.optional_update_title);
				dialog.setTitle(title);

				dialog.setPositiveButton(getString(R.string.download));
				dialog.setNegativeButton(getString(R.string.cancel));
				dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

					@Override
					public void onDialogPositiveClick(SDMDialog dialog) {
						// update
						SDMUtils.redirectToMarket(getApplicationContext());
						finish();
					}

					@Override
					public void onDialogNegativeClick(SDMDialog dialog) {
						dialog.dismiss();
						pref.setAskOptionalUpdate(true);
						launchApp();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	/**
	 * Called after every request callback and by the timeout. It returns without doing anything
	 * until the flags for the current mode are set; in the PC Optimum mode only profile and points
	 * matter, otherwise all four must be done. When ready it starts the next screen, resets the
	 * application's beacon web-view state if a Rover URL is stored, and finishes this activity.
	 */
	private void finishProcess() {
		if (DatabaseUtils.IsEnabledPCOptimumFlag(this)) {
			if (!isGetProfileComplete || !isGetPointsComplete) {
				return;
			}
			// The new intro is skipped only when it has been shown and this is not the Pharmaprix
			// build; otherwise NewIntroActivity opens.
			if (pref.newIntroShown() && !getResources().getBoolean(R.bool.isPharmaprix)) {
				// the user has seen the new intro
				if (!pref.isLogin()) {
					if (getResources().getBoolean(R.bool.isPharmaprix)) {
						Utils.launchNewActivity(this, NewLoginActivity.class);
					}
					else {
						Utils.launchNewActivity(this, NewLoggedOutUserActivity.class);
					}
				}
				else {
					Utils.launchNewActivity(this, NewDigitalCardActivity.class);
				}
			}
			else {
				// the user has not seen the new intro yet
				Utils.launchNewActivity(this, NewIntroActivity.class);
			}	
			// A non-empty Rover URL makes the application show its web view again, with the beacon
			// counter reset to 0.
			if ((pref.getRover_URL() != null) && (!pref.getRover_URL().isEmpty()))
			{
				((SDMApplication) getApplication()).iBeaconActivityCounter = 0;
				((SDMApplication) getApplication()).isWebWiewShowingUp = false;
				((SDMApplication) getApplication()).shouldWebViewShowUp = true;
			}
			finish();
		}
		else {
			if (isGetProfileComplete && isGetCouponsComplete && isGetPointsComplete && isGetSlidesComplete) {

				// A first-time user who is neither logged in nor has seen the intro goes to
				// IntroActivity instead of home.
				if (!pref.introShown() && !pref.isLogin()) {
					Utils.launchActivity(this, IntroActivity.class);
				} else {
					// A logged-out user gets home launched first and then the login screen on top
					// of it.
					if (!pref.isLogin()) {
						launchHome(longitude, latitude);
						launchLogin(longitude, latitude);
					} else {
						launchHome(longitude, latitude);
					}
				}

				if (pref.isLogin() && skipToSettings) {
					launchSettings();
				}

				if ((pref.getRover_URL() != null) && (!pref.getRover_URL().isEmpty()))
				{
					((SDMApplication) getApplication()).iBeaconActivityCounter = 0;
					((SDMApplication) getApplication()).isWebWiewShowingUp = false;
					((SDMApplication) getApplication()).shouldWebViewShowUp = true;
				}
				finish();
			}
		}
	}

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
	 * Two-step lookup using the fix in latitude and longitude: the first reply gives the closest
	 * store's id, and a second StoreDetailRequest fetches its full details, which are saved on the
	 * application. The parser is shared by both replies, since both are parsed as
	 * StoreInfoResponse.
	 */
	private void getClosestStore() {
		GetClosestStoreRequest request = new GetClosestStoreRequest();
		request.setLatitude(latitude);
		request.setLongitude(longitude);

		final SDMApplication application = (SDMApplication) getApplication();
		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				final JsonParser parser = new JsonParser(StoreInfoResponse.class, true);
				StoreInfoResponse storeInfoResoponse = (StoreInfoResponse) parser.parse(response);
				// A null parse or a response code other than "OK" clears the closest store and
				// marks the lookup finished.
				if (storeInfoResoponse != null && TextUtils.equals(storeInfoResoponse.ResponseState.ResponseCode, "OK")) {
					if (storeInfoResoponse.StoreDetails != null) {
						StoreDetailRequest request = new StoreDetailRequest();
						request.setLatitude(latitude);
						request.setLongitude(longitude);
						request.setStoreId(storeInfoResoponse.StoreDetails.StoreId);
						request.request(new APIResponseListener() {

							@Override
							public void onResponse(String response) {
								StoreInfoResponse storeInfoResoponse = (StoreInfoResponse) parser.parse(response);
								if (storeInfoResoponse != null && storeInfoResoponse.StoreDetails != null) {
									application.setClosestStore(storeInfoResoponse.StoreDetails);
								} else {
									application.setClosestStore(null);
								}
								((SDMApplication) getApplication()).setClosestStoreReady(true);
							}
						}, LoadingActivity.this);
					}

				} else {
					application.setClosestStore(null);
					((SDMApplication) getApplication()).setClosestStoreReady(true);
				}
			}
		}, this);
	}

	/**
	 * Fetches the server config. On a parsed reply it stores the core config and response codes in
	 * the database, and records whether the app started in French. It then runs the version check,
	 * which can start the rest of the loading, and sets the new-release reminder. It also checks
	 * the cache settings for a pharmacy JSON update and keeps the safe domain list for the API
	 * manager.
	 */
	private void getConfigRequest() {
		GetConfigRequest request = new GetConfigRequest();
		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				LogUtility.d(TAG, "GetConfigRequest response :: " + response);
				JsonParser parser = new JsonParser(GetConfigResponse.class);
				GetConfigResponse getConfigResponse = (GetConfigResponse) parser.parse(response);
				//db from config response

				if (getConfigResponse != null) {
					DatabaseUtils.saveConfigToDB(LoadingActivity.this, getConfigResponse.CoreConfig);

					SDMPreference.getInstance(LoadingActivity.this).setIsFrenchStarted(SDMUtils.isFrench());

					DatabaseUtils dbUtils = new DatabaseUtils(LoadingActivity.this);

					dbUtils.storeResponseCodeList(getConfigResponse.ResponseCodeList);

					// The version and reminder values are read back from the database just
					// written, so a missing key gives null rather than a failure.
					Config minVersion = DatabaseUtils.getConfig(LoadingActivity.this, ConfigKey.MINIMUM_VERSION.toString());
					String mininumVersion = (minVersion != null)? minVersion.Value : null;

					Config optVersion = DatabaseUtils.getConfig(LoadingActivity.this, ConfigKey.OPTIONAL_VERSION.toString());
					String optionalVersion = (optVersion != null)? optVersion.Value : null;

					Config newReleaseConfig = DatabaseUtils.getConfig(LoadingActivity.this, ConfigKey.PUSH_NOTIFICATION_TIME.toString());
					String newReleaseTime = (newReleaseConfig != null)? newReleaseConfig.Value : null;
					// Nothing else in the loading sequence starts until checkVersion calls
					// launchApp, directly or from the optional-update cancel button.
					checkVersion(mininumVersion, optionalVersion);
					setNewReleaseReminder(newReleaseTime);
					// Only a cache entry whose type is exactly "Pharmacy_Json" triggers the
					// pharmacy download check.
					for (CacheSetting cacheSetting : getConfigResponse.CacheSettings) {
						if (cacheSetting.CacheType.equals("Pharmacy_Json")) {
							checkPharmaJson(cacheSetting.UpdatedOn);
						}
					}

					SDMAPIManager.verifiedDomainList = getConfigResponse.SafeDomains;
				}

			}
		}, this);
	}

	/**
	 * Loads the first stored store as the favourite and rebuilds its Departments and Timings lists
	 * from their stored JSON strings with Gson. Any exception leaves the favourite store null.
	 */
	private void loadFavStore() {
		final SDMApplication application = (SDMApplication) getApplication();
		try {
			List storeList = getHelper().getDao(4).queryForAll();
			if (storeList != null || !storeList.isEmpty()) {
				Store favStore = (Store) storeList.get(0);
				favStore.Departments = new Gson().fromJson(favStore.DepartmentsJSON, new TypeToken<ArrayList<String>>() {
				}.getType());
				favStore.Timings = new Gson().fromJson(favStore.TimingJSON, new TypeToken<ArrayList<Timing>>() {
				}.getType());
				application.setFavoriteStore(favStore);
			}
		} catch (Exception e) {
			application.setFavoriteStore(null);
		}
	}

	/**
	 * Fetches the profile with the saved auth token. On "OK" it stores the profile and first name,
	 * marks the profile done and sets the analytics user id. On another code it shows the server
	 * message for that code. In the PC Optimum mode outside the Pharmaprix build it simply marks
	 * the profile done instead.
	 */
	private void getProfile() {

		GetProfileRequest request = new GetProfileRequest();

		pref.getPassword();

		request.setAuthToken(pref.getAuthToken());

		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				JsonParser parser = new JsonParser(GetProfileResponse.class);
				GetProfileResponse getProfileResponse = (GetProfileResponse) parser.parse(response);

				if (getProfileResponse != null) {
					if (TextUtils.equals(getProfileResponse.ResponseState.ResponseCode, "OK")) {
						((SDMApplication) getApplication()).setProfile(getProfileResponse.ProfileInfo);

						pref.setProfileFirstName(getProfileResponse.ProfileInfo.Name.FirstName);
						isGetProfileComplete = true;

						finishProcess();
						SDMAnalytics.getInstance(LoadingActivity.this).setUserId(pref.getSecuredCardNumber());
					} else {
						String message = DatabaseUtils.getResponseMessage(LoadingActivity.this, getProfileResponse.ResponseState.MsgCode);
						if (DatabaseUtils.IsEnabledPCOptimumFlag(LoadingActivity.this) && !getResources().getBoolean(R.bool.isPharmaprix)) {
							isGetProfileComplete = true;
							finishProcess();
						}
						else {
							SDMDialog dialog = new SDMDialog(LoadingActivity.this);
							dialog.setContentText(message);
							dialog.setPositiveButton(getString(R.string.ok));
							dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

								@Override
								public void onDialogPositiveClick(SDMDialog dialog) {
									// Confirming or cancelling the error dialog logs the user out,
									// clears the stored user info and coupons, and lets the launch
									// continue as a logged-out user.
									pref.logout();
									((SDMApplication) getApplication()).removeUserInfo();
									isGetProfileComplete = true;
									finishProcess();
									DatabaseUtils.deleteAllCoupons(LoadingActivity.this);
								}

								@Override
								public void onDialogNegativeClick(SDMDialog dialog) {
								}
							});
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									pref.logout();
									((SDMApplication) getApplication()).removeUserInfo();
									isGetProfileComplete = true;
									finishProcess();
									DatabaseUtils.deleteAllCoupons(LoadingActivity.this);
								}
							});
							dialog.show();
							SDMAnalytics.getInstance(LoadingActivity.this).setUserId(null);
						}
					}
				}
			}
		}, this);
	}

	/**
	 * Entry point after the version check passes; location is requested only outside the PC
	 * Optimum mode.
	 */
	private void launchApp()
	{
		getRequiredData();
		if (!DatabaseUtils.IsEnabledPCOptimumFlag(this)) {
			requestLocation();
		}
	}

	/**
	 * Opens home with the current coordinates and TPR flag; stopping the timer here keeps the
	 * timeout from running finishProcess again after navigation.
	 */
	private void launchHome(double longitude, double latitude) {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("EXTRA_LONGITUDE", longitude);
		intent.putExtra("EXTRA_LATITUDE", latitude);
		intent.putExtra("EXTRA_TPRS_AVAIABLE", isTPRsAvaiable);
		SDMUtils.launchActivityWithTabEffect(this, intent);

		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Login mode 0 is passed to LoginActivity along with the coordinates.
	 */
	private void launchLogin(double longitude, double latitude) {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("EXTRA_LOGIN_MODE", 0);
		intent.putExtra("EXTRA_LONGITUDE", longitude);
		intent.putExtra("EXTRA_LATITUDE", latitude);
		Utils.launchActivity(this, intent);
	}

	private void launchSettings() {
		Utils.launchActivity(this, SettingsActivity.class);
	}

	/**
	 * Starts the requests the current mode needs and arms the 60-second timeout. In the PC Optimum
	 * mode only a logged-in Pharmaprix user fetches profile and points; everyone else gets both
	 * flags set at once. In the other mode a logged-in user loads the favourite store and fetches
	 * profile, coupons and points, while slides are always fetched.
	 */
	public void getRequiredData() {
		if (DatabaseUtils.IsEnabledPCOptimumFlag(this))
		{
			if(pref.isLogin() && getResources().getBoolean(R.bool.isPharmaprix))
			{
				getProfile();
				requestPoints();
			}
			else {
				isGetProfileComplete = true;
				isGetPointsComplete = true;
				finishProcess();
			}

			// After 60,000 ms the task switches to the UI thread, sets every flag this mode uses
			// and calls finishProcess, so a slow or silent server still leads to the next screen.
			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// time out
							isGetProfileComplete = true;
							isGetPointsComplete = true;
							finishProcess();
						}
					});
				}
			};
			timer.schedule(task, 60 * 1000);
		}
		else
		{
			if (pref.isLogin()) {
				loadFavStore();
				getProfile();
				requestCouponList();
				requestPoints();
			}
			else {
				// Without a login the three user requests are skipped and marked done, leaving
				// only slides for finishProcess to wait on.
				isGetProfileComplete = true;
				isGetCouponsComplete = true;
				isGetPointsComplete = true;
				finishProcess();
			}
			requestSlideList();

			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// time out
							isGetProfileComplete = true;
							isGetCouponsComplete = true;
							isGetPointsComplete = true;
							isGetSlidesComplete = true;
							finishProcess();
						}

					});
				}
			};
			timer.schedule(task, 60 * 1000);
		}

	}

	/**
	 * Sends the auth token and the current local time and rebuilds the coupon database from the
	 * reply. A non-empty list updates the seen status and replaces the stored coupons; an "OK"
	 * reply with no coupons clears them. Whatever the outcome, the coupon flag is set and
	 * finishProcess is called.
	 */
	private void requestCouponList()
	{
		Calendar c = Calendar.getInstance();
		TimeZone currentTimeZone = TimeZone.getDefault();
		c.setTimeZone(currentTimeZone);

		AllCouponRequest request = new AllCouponRequest();
		request.setAuthToken(pref.getAuthToken());

		request.setLocalTimeStamp(c.getTime());

		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				LogUtility.i(TAG, "response ::::: " + response);
				JsonParser parser = new JsonParser(CouponResponse.class);
				CouponResponse couponResponse = (CouponResponse) parser.parse(response);

				if (response != null && couponResponse != null && couponResponse.CouponList != null && couponResponse.CouponList.size() > 0) {
					if (couponResponse.CouponList.size() > 0) {
						LogUtility.d(TAG, "response coupon list size ::::: " + couponResponse.CouponList.size());
						isTPRsAvaiable = couponResponse.TPRsAvaiable;

						SDMUtils.updateSeenStatus(LoadingActivity.this, couponResponse.CouponList);
						//save coupons
						((SDMApplication) getApplication()).deleteCouponDatabase();
						DatabaseUtils.saveCoupons(LoadingActivity.this, couponResponse.CouponList);
					}
				} else if (couponResponse != null && TextUtils.equals(couponResponse.ResponseState.ResponseCode, "OK")) {
					if (couponResponse.CouponList == null || couponResponse.CouponList.size() == 0) {
						//delete the database
						((SDMApplication) getApplication()).deleteCouponDatabase();
					}
				}

				isGetCouponsComplete = true;
				finishProcess();
			}
		}, this);

	}

	/**
	 * When location is available, a one-fix request with a 15-second timeout is started and the
	 * closest store is marked not ready until a callback arrives. Without location access it is
	 * marked ready at once.
	 */
	private void requestLocation() {
		final boolean hasLocationAccessible = LocationUtils.hasLocationAccessible(this);

		if (hasLocationAccessible) {
			LocationManager locationManager = LocationManager.getInstance(this);
			locationManager.setTimeoutInterval(15 * 1000);
			locationManager.activate(1, this);
			((SDMApplication) getApplication()).setClosestStoreReady(false);
		} else {
			((SDMApplication) getApplication()).setClosestStoreReady(true);
		}

	}

	/**
	 * Fetches the points balance with the auth token and local time; a parsed reply is saved and
	 * its balance stored as a string preference. The points flag is set even when parsing fails.
	 */
	private void requestPoints()
	{
		Calendar c = Calendar.getInstance();
		TimeZone currentTimeZone = TimeZone.getDefault();
		c.setTimeZone(currentTimeZone);

		GetPointsRequest request = new GetPointsRequest();
		request.setAuthToken(pref.getAuthToken());
		request.setLocalTimeStamp(c.getTime());
		request.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				JsonParser parser = new JsonParser(GetPointsResponse.class);
				GetPointsResponse getPointsResponse = (GetPointsResponse) parser.parse(response);

				if (getPointsResponse != null) {
					SDMUtils.savePointInfo(LoadingActivity.this, getPointsResponse);
					pref.setProfilePoints(getPointsResponse.PointBalance + "");
				}

				isGetPointsComplete = true;
				finishProcess();
			}
		}, this);
	}

	/**
	 * Replaces the stored slides only when the reply has at least one slide, so an empty or
	 * unparsed reply keeps the old ones. The slide flag is set in every case.
	 */
	private void requestSlideList()
	{
		SlideContentRequest request = new SlideContentRequest();

		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				JsonParser parser = new JsonParser(SlideContentResponse.class);
				SlideContentResponse slideResponse = (SlideContentResponse) parser.parse(response);

				if (response != null && slideResponse != null && slideResponse.SlideList != null) {
					if (slideResponse.SlideList.size() > 0) {

						//delete the database
						((SDMApplication) getApplication()).deleteSlidesDatabase();

						DatabaseUtils.saveSlides(LoadingActivity.this, slideResponse.SlideList);
					}
				}
				isGetSlidesComplete = true;
				finishProcess();
			}
		}, this);
	}

	/**
	 * Both recovery callbacks restart the whole sequence from the config request.
	 */
	@Override
	public void recoverFromNetworkError() {
		getConfigRequest();
	}

	@Override
	public void goOnline() {

	}

	@Override
	public void recoverFromServerError() {
		getConfigRequest();
	}

	/**
	 * In the PC Optimum mode being offline just completes profile and points so finishProcess can
	 * move on. Otherwise the offline screen opens for a result with request code 10, told whether
	 * a network connection exists and not to recover on its own.
	 */
	@Override
	public void goOffline() {
		if (DatabaseUtils.IsEnabledPCOptimumFlag(this)) {
			isGetProfileComplete = true;
			isGetPointsComplete = true;
			finishProcess();
		}
		else {
			boolean isInternetConnectionAvailable = SDMUtils.isNetworkWorking(this);
			Intent intent = new Intent(this, OfflineActivity.class);
			intent.putExtra("EXTRA_OFFLINE_AUTO_RECOVER", false);
			intent.putExtra("isInternetConnectionAvailable", isInternetConnectionAvailable);
			Utils.launchActivityForResult(this, intent, 10);
			this.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The first fix sets the coordinates, starts the closest-store lookup and stops further
	 * updates.
	 */
	@Override
	public void onLocationChanged(Location location) {

		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		getClosestStore();
		LocationManager.getInstance(this).deactivate();
	}

	/**
	 * Runs the launch work only when the intent asks for it with SHOULD_OPEN set to "TRUE", or
	 * when the activity was not just brought to the front of an existing task; otherwise it
	 * finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( (getIntent().getStringExtra("SHOULD_OPEN") != null && getIntent().getStringExtra("SHOULD_OPEN").equals("TRUE")) ||
				(getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 ) {

			setContentView(R.layout.activity_loading);

			// The 5.4.0 table migration runs once, and only for installs that are not on their
			// first run.
			if (!pref.getAppUpradedTo5_4_0() && !pref.isFirstRun())
			{
				UpgradeDBT0_5_4_0();
			}

			// app launch
			FacebookSdk.sdkInitialize(getApplicationContext());
			String version = "(" + Utils.getVersionName(this) + ")";
			LogUtility.setupLogUtility(getApplicationContext());

			TextView betaTitleView = (TextView) findViewById(R.id.beta_title);
			TextView betaTagView = (TextView) findViewById(R.id.beta_tag);
			TextView versionView = (TextView) findViewById(R.id.version);
			// With these literals the condition holds, so the beta labels are cleared and the
			// version shows as "V " plus the version name.
			if ("GM".equals("PROD") || "GM".equals("GM")) {

				betaTitleView.setText("");
				betaTagView.setText("\n\n");
				versionView.setText("V " + Utils.getVersionName(this));
			}
			else {
				versionView.setText(getString(R.string.version, Utils.getVersionName(this), "" + Utils.getVersionCode(this), "sdm-api-prod"));
			}

			Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
			if (targetUrl != null) {
				LogUtility.i("Activity", "App Link Target URL: " + targetUrl.toString());
			}

			// Opening from the system's notification preferences screen routes a logged-in user to
			// settings after home.
			if (getIntent().hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
				skipToSettings = true;
			}

			// Starts the config request that leads to the version check and the rest of the
			// loading.
			getConfigRequest();

			pref.setCouponNotificationAdded(false);

			// Coupon Rating Feature
			if (!pref.hasRatingDone())
			{
				pref.increaseRatingRemindCount();
			}

			if (!pref.isLogin())
			{
				findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
			}

			// On first run the install is logged, and a remember-me card number saved under
			// "optimum_remember_sso_username" is carried over if present. With these literals the
			// PHX shared preferences file is the one read.
			if (pref.isFirstRun()) {
				SDMAnalytics.getInstance(this).event("Application", "Install", "Version #" + version);
				pref.setAppVersion(version);

				String savedID = "";
				if("pharmaprix".equals("sdm")) {
					savedID = getApplication().getSharedPreferences("SDM.SharedPreferences", Context.MODE_PRIVATE).getString("optimum_remember_sso_username", "");
				}
				else {
					savedID = getApplication().getSharedPreferences("PHX.SharedPreferences", Context.MODE_PRIVATE).getString("optimum_remember_sso_username", "");
				}
				if (!TextUtils.isEmpty(savedID)) {
					pref.setRememberMe(true);
					pref.setCardNumber(savedID);
				}

				pref.setFirstRun(false);
			}

			// An upgrade event is logged when the stored version string is missing, empty or
			// differs from the current "(name)" string, and the new string is then saved.
			String currentVersion = pref.getAppVersion();
			if (currentVersion != null && !currentVersion.isEmpty()) {
				if (!currentVersion.equals(version)) {
					SDMAnalytics.getInstance(this).event("Application", "Upgrade", "Version #" + version);
					pref.setAppVersion(version);
				}
			} else {
				SDMAnalytics.getInstance(this).event("Application", "Upgrade", "Version #" + version);
				pref.setAppVersion(version);
			}
		} else
		{
			finish();
		}
	}

	/**
	 * Schedules the new-release notification for the config time (possibly null) and stores that
	 * time.
	 */
	private void setNewReleaseReminder(String time) {
		new PushNotifier(this).setNewReleaseAlarm(time);
		pref.setNewReleaseTime(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this.getApplication());
	}

	/**
	 * Stopping the timer here keeps a late timeout from navigating after the activity has left the
	 * screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
