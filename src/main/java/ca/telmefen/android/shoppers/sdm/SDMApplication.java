/*
 * Holds app-wide state (stores, profile, card flags) and watches every activity's lifecycle to
 * decide when to show the loyalty card screen and the beacon web view. The create and resume
 * callbacks enable an orientation listener and an accelerometer listener. Pause turns both off,
 * and so does destroying the current activity. The listeners call launchCard after two consecutive
 * sideways or face-down readings, and closeCard after two upright readings on the card screen.
 * onActivityStarted starts or stops Rover beacon detection from location access and the
 * notification setting, then may open BeaconWebViewActivity with the saved Rover data. The
 * callbacks and both listeners share cardLaunched, currentActivityName and mIsBackground.
 */
package ca.telmefen.android.shoppers.sdm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import ca.telmefen.android.shoppers.sdm.activities.BeaconWebViewActivity;
import ca.telmefen.android.shoppers.sdm.activities.CardAccessActivity;
import ca.telmefen.android.shoppers.sdm.analytics.RSDMAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.SDMAPIManager;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.utils.InAisleExperience;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

import co.elsavia.core.IRoverExperience;
import co.elsavia.core.model.RVCustomer;
import co.elsavia.estimote.Rover;
import co.elsavia.estimote.RoverEstimoteConfig;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.stetho.Stetho;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.location.LocationUtils;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;

import java.util.List;

public class SDMApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
	private Store mFavoriteStore;
	private Store mClosestStore;
	private Profile mProfile;
	/**
	 * Set when the card screen is launched, created or resumed, and cleared when it is destroyed
	 * or closed. While true, neither listener launches the card again.
	 */
	private boolean cardLaunched = false;
	/**
	 * True from a pause until the next create, resume or start; launchCard does nothing while it
	 * is set.
	 */
	private boolean mIsBackground = false;
	/**
	 * Set while the accelerometer sees the device face down; it keeps the orientation listener's
	 * close branches from running then.
	 */
	private boolean faceDown = false;
	private OrientationEventListener myOrientationEventListener;
	private String mClippedCouponNum = "0";
	private boolean mClosestStoreReady = false;
	/**
	 * Simple class name of the most recently created or resumed activity, compared against literal
	 * names to allow or block the card gestures.
	 */
	private String currentActivityName;
	/**
	 * Kept so closeCard can finish the card screen.
	 */
	private Activity cardAccessActivity;
	private Rover rover;
	/**
	 * Guards against opening the beacon view twice; reset 2 seconds after BeaconWebViewActivity is
	 * destroyed.
	 */
	public boolean isWebWiewShowingUp = false;
	public boolean shouldWebViewShowUp = false;
	/**
	 * Incremented on pause and start, reset on resume and stop. Switching from A to B runs A
	 * paused (1), B started (2), B resumed (0), A stopped (0), so B's start sees a nonzero count.
	 * After the app was stopped, the next start sees 0, so the beacon view only opens on return to
	 * the foreground.
	 */
	public int iBeaconActivityCounter = 0;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	boolean accelerometerPresent;
	/**
	 * 350000 microseconds, passed as the orientation listener's rate and doubled to 700000 for the
	 * first accelerometer registration.
	 */
	private static int HALF_SECOND_DELAY_MICROSECOND = 350000;
	private IRoverExperience experience;
	private RoverEstimoteConfig roverConfigs;
	/**
	 * When false, the callbacks enable neither listener and launchCard and closeCard do nothing.
	 */
	private boolean isCardViewEnabled = true;
	private boolean iBeaconRoverFeatureEnabled = true;
	/**
	 * startRover does nothing until this is true.
	 */
	public boolean homeScreenVisited = false;

	/**
	 * Sensor listener that opens the card once the device lies face down
	 */

	 private SensorEventListener accelerometerListener = new SensorEventListener()
	 {
		 // Armed by the first face-down reading; a second consecutive one launches the card, so a
		 // single stray reading is not enough.
		 boolean horizontal = false;
		 public void onAccuracyChanged(Sensor sensor, int acc)
		 {
		 }

		 public void onSensorChanged(SensorEvent event)
		 {
			 // values[2] is z-axis acceleration in m/s², about +9.8 lying face up and about -9.8
			 // face down.
			 float x = event.values[2];

			 // Any reading at or above -8 resets both flags, so the two readings must be
			 // consecutive. Readings -9.5, -9.6 launch; -9.5, -3, -9.6 only arm again.
			 if(x >= -8)
			 {
				 faceDown = false;
				 horizontal = false;
			 }
			 else if(x < -8 && !cardLaunched && !horizontal)
			 {
				 horizontal = true;
				 LogUtility.d("SENSOR", "FLAT 1");
			 }
			 else if (x < -8 && !cardLaunched && horizontal)
			 {
				 faceDown = true;
				 // If launchCard declines, cardLaunched stays false and horizontal stays true, so
				 // each further face-down reading tries again.
				 launchCard();
				 LogUtility.d("SENSOR", "FLAT 2");
			 }
		 }
	 };

	/**
	 * Close card once screen is vertical again
	 */
	private void closeCard() {
		// cardLaunched is cleared here only when a card screen was recorded; its destruction
		// clears it too.
		if (isCardViewEnabled && cardAccessActivity != null) {
			cardAccessActivity.finish();
			cardLaunched = false;
		}
	}

	/**
	 * Launch card once screen is horizontal
	 */
	private void launchCard() {
		String cardNumber = SDMUtils.getFormatedCardNumber(this);
		SDMPreference preference = SDMPreference.getInstance(this);
		// Launches only when the card view is enabled, the app is in the foreground, a card number
		// exists, the user is logged in, and neither excluded activity is current.
		if (isCardViewEnabled && !mIsBackground && !TextUtils.isEmpty(cardNumber) && preference.isLogin() &&
				!TextUtils.equals(currentActivityName, "ActivateActivity") && !TextUtils.equals(currentActivityName, "LoadingCouponByEmailActivity")) {
			launchCardActivity();
		}
	}

	private void launchCardActivity() {
		// Set before starting the activity so the listeners stop launching during the gap before
		// CardAccessActivity's onActivityCreated records it.
		cardLaunched = true;
		Utils.launchNewActivity(getApplicationContext(), CardAccessActivity.class);
	}

	public void deleteCouponDatabase() {
		DatabaseUtils.deleteAllCoupons(this);
	}

	public void deleteSlidesDatabase() {
		DatabaseUtils.deleteAllSlides(this);
	}

	public Store getClosestStore() {
		return mClosestStore;
	}

	public Store getFavoriteStore() {
		return mFavoriteStore;
	}

	public Profile getProfile() {
		return mProfile;
	}

	public boolean isCardLaunched() {
		return cardLaunched;
	}

	public boolean isClosestStoreReady() {
		return mClosestStoreReady;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		// Sensor setup runs once, on the first activity created in the process.
		if (sensorManager == null)
		{
			// Set up the sensor manager.
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			// Get the accelerometer sensors.
			List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

			// Check if there's an accelerometer.
			if (sensorList.size() > 0)
			{
				accelerometerPresent = true;
				accelerometerSensor = sensorList.get(0);
			}
			else
			{
				accelerometerPresent = false;
			}

			if(accelerometerPresent)
				sensorManager.registerListener(accelerometerListener, accelerometerSensor, HALF_SECOND_DELAY_MICROSECOND * 2);
		}

		if(myOrientationEventListener == null) {
			// Orientation is in degrees 0 to 359, or -1 when it can't be determined, which the
			// check below rejects.
			myOrientationEventListener = new OrientationEventListener(SDMApplication.this, HALF_SECOND_DELAY_MICROSECOND) {
				boolean horizontal = false;

				@Override
				public void onOrientationChanged(int orientation) {
					// If card is not open and screen is horizontal then open card
					if(SDMPreference.getInstance(SDMApplication.this).isLogin() && orientation != -1 && !(TextUtils.equals(currentActivityName, "ActivateActivity")) && !TextUtils.equals(currentActivityName, "LoadingCouponByEmailActivity") && !TextUtils.equals(currentActivityName, "LoadingActivity"))
					{
						// 81 to 99 or 261 to 279 degrees counts as sideways. Away from the card
						// screen, 90 arms and a following 92 launches.
						if (!(TextUtils.equals(currentActivityName, "CardAccessActivity")) && !cardLaunched && ((orientation > 80 && orientation < 100) || (orientation > 260 && orientation < 280)) && !horizontal) {
							horizontal = true;
							LogUtility.d("SENSOR", "HORZ 1");
						} else if (!(TextUtils.equals(currentActivityName, "CardAccessActivity")) && !cardLaunched && ((orientation > 80 && orientation < 100) || (orientation > 260 && orientation < 280)) && horizontal) {
							launchCard();
							LogUtility.d("SENSOR", "HORZ 2");
						} else if (!faceDown && TextUtils.equals(currentActivityName, "CardAccessActivity") && (orientation > 350 || orientation < 10 || (orientation > 170 && orientation < 190)) && horizontal) {
							horizontal = false;
							LogUtility.d("SENSOR", "VERT 1");
						} else if (!faceDown && TextUtils.equals(currentActivityName, "CardAccessActivity") && (orientation > 350 || orientation < 10 || (orientation > 170 && orientation < 190)) && !horizontal) {
							closeCard();
							LogUtility.d("SENSOR", "VERT 2");
						}
					}
					else
					{
						// Logged out, unknown orientation or an excluded screen disarms, so a
						// later launch needs two fresh sideways readings.
						horizontal = false;
					}
				}
			};
		}

		mIsBackground = false;
		String activityName = activity.getClass().getSimpleName();
		// The card screen is recorded so closeCard can finish it, and cardLaunched stops the
		// accelerometer from being registered below.
		if(TextUtils.equals("CardAccessActivity", activityName) && activity != null)
		{
			cardAccessActivity = activity;
			cardLaunched = true;
		}
		currentActivityName = activityName;
		if(isCardViewEnabled)
		{
			if (myOrientationEventListener.canDetectOrientation())
				myOrientationEventListener.enable();
			// The accelerometer is only needed while the card is not shown.
			if(accelerometerPresent && !cardLaunched)
				sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		String activityName = activity.getClass().getSimpleName();
		// Only the current activity's destruction turns sensors off, so destroying an activity
		// behind it leaves the visible screen's listeners running.
		if(TextUtils.equals(currentActivityName, activityName))
		{
			myOrientationEventListener.disable();
			if (accelerometerPresent)
				sensorManager.unregisterListener(accelerometerListener);
		}
		if(TextUtils.equals(activityName, "CardAccessActivity"))
			cardLaunched = false;
		if (TextUtils.equals("BeaconWebViewActivity", activity.getClass().getSimpleName())) {
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					isWebWiewShowingUp = false;
				}
			};

			// isWebWiewShowingUp is cleared 2000 ms after the beacon view is destroyed, so the
			// following start callbacks can't reopen it at once.
			handler.postDelayed(r, 2000);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Every pause turns off both listeners; the next resume or create turns them back on.
		mIsBackground = true;
		myOrientationEventListener.disable();
		if (accelerometerPresent)
			sensorManager.unregisterListener(accelerometerListener);
		iBeaconActivityCounter++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mIsBackground = false;
		currentActivityName = activity.getClass().getSimpleName();
		if(TextUtils.equals("CardAccessActivity", activity.getClass().getSimpleName()) && activity != null)
		{
			cardAccessActivity = activity;
			cardLaunched = true;
		}
		if(isCardViewEnabled)
		{
			if (myOrientationEventListener.canDetectOrientation())
				myOrientationEventListener.enable();
			if(accelerometerPresent && !cardLaunched)
				sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		iBeaconActivityCounter = 0;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Rover runs only with location access and all notifications on; otherwise it is stopped
		// and its saved data cleared on every start.
		if (LocationUtils.hasLocationAccessible(this)){

			// Check if notifications are turned on
			if (SDMPreference.getInstance(this).getAllNotificationSetting()) {

				// Check if Rover has already started
				if (!SDMPreference.getInstance(this).getRoverHasStarted()) {
					startRover();
				}
			} else {
				stopRover();
			}
		} else {
			stopRover();
		}

		// Opens the beacon view only when the starting activity isn't the view itself, the view
		// isn't already showing, shouldWebViewShowUp is set, the counter is 0 and Rover is marked
		// started.
		if (!("BeaconWebViewActivity".equals(activity.getClass().getSimpleName())) && !isWebWiewShowingUp && shouldWebViewShowUp && iBeaconActivityCounter == 0 && SDMPreference.getInstance(this).getRoverHasStarted()) {
			isWebWiewShowingUp = true;

			SDMPreference sdmPreference = SDMPreference.getInstance(this);

			Intent beaconActivity =
					new Intent(getApplicationContext(), BeaconWebViewActivity.class);
			beaconActivity.putExtra("ROVER_WEBVIEW_CALLER", "APPLICATION");
			beaconActivity.putExtra("WEBVIEW_URL", sdmPreference.getRover_URL());
			beaconActivity.putExtra("WEBVIEW_TITLE", sdmPreference.getRover_Title());
			beaconActivity.putExtra("ROVER_VISITED_DECK_NOTIFICATION", sdmPreference.getRover_DeckNotification());
			beaconActivity.putExtra("ROVER_VISITED_DECK_TITLE", sdmPreference.getRover_DeckTitle());
			beaconActivity.putExtra("ROVER_VISITED_DECK_AVATAR", sdmPreference.getRover_DeckAvatar());
			beaconActivity.putExtra("ROVER_VISITED_DECK_ID", sdmPreference.getRover_DeckId());
			beaconActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The activity is started only when a Rover URL is saved.
			if (sdmPreference.getRover_URL() != null && !sdmPreference.getRover_URL().isEmpty()){
				startActivity(beaconActivity);
			}
		}

		mIsBackground = false;
		// Marks a start so a start following a pause is not treated as returning to the
		// foreground.
		iBeaconActivityCounter++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// A stop resets the count, so the next start can open the beacon view.
		iBeaconActivityCounter = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		switch(getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stetho inspection is enabled in debug builds only.
		if (BuildConfig.DEBUG)
			Stetho.initializeWithDefaults(this);

		RSDMAnalytics.getInstance(this);

		JoomoManager joomoManager = JoomoManager.getInstance();
		joomoManager.setAPIManager(new SDMAPIManager(this));
		joomoManager.setupImageLoader(this);
		// Every lifecycle callback above depends on this registration.
		registerActivityLifecycleCallbacks(this);

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Fetch deferred app link data; the result is ignored.
		AppLinkData.fetchDeferredAppLinkData(getApplicationContext(),
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

					}
				});
	}

	/**
	 * Null out the user info.
	 */
	public void removeUserInfo() {
		// Clears the in-memory profile, the coupon data and the saved name and points.
		mProfile = null;
		mClippedCouponNum = null;
		DatabaseUtils.deleteCouponShoppingItems(this);
		deleteCouponDatabase();
		SDMAnalytics.getInstance(this).setUserId(null);
		SDMPreference.getInstance(this).setProfileFirstName(null);
		SDMPreference.getInstance(this).setProfilePoints(null);
	}

	public void setCardViewEnabled(boolean value) {
		isCardViewEnabled = value;
	}

	public void setClosestStore(Store store) {
		mClosestStore = store;
		// The store is also copied into the static SDMConstants.EXTRA_STORE_OBJECT.
		SDMConstants.EXTRA_STORE_OBJECT = mClosestStore;
	}

	public void setClosestStoreReady(boolean ready) {
		mClosestStoreReady = ready;
	}

	public void setFavoriteStore(Store store) {
		this.mFavoriteStore = store;
	}

	public void setProfile(Profile profile) {
		mProfile = profile;
	}

	/**
	 * Starts the Rover iBeacon detection
	 */
	public void startRover() {

		// Check if feature is turned on; Rover needs API level 18+
		if (iBeaconRoverFeatureEnabled && Build.VERSION.SDK_INT >= 18 && !SDMPreference.getInstance(this).getRoverHasStarted() && homeScreenVisited) {

			// Uses Card ID if available else Device ID
			if (SDMPreference.getInstance(this).getSecuredCardNumber() != null && !SDMPreference.getInstance(this).getSecuredCardNumber().isEmpty()){
				// The customer ID is the secured card number, or "LO" plus the device's ANDROID_ID
				// when none is saved.
				RVCustomer.getCustomer(getApplicationContext()).setCustomerId(SDMPreference.getInstance(this).getSecuredCardNumber());
			} else {
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				RVCustomer.getCustomer(getApplicationContext()).setCustomerId("LO" + android_id);
			}

			// Setup Configuration
			roverConfigs = new RoverEstimoteConfig();
			roverConfigs.setUuid("2EE4FA7F-6AF2-4F85-95CF-71D17C7D6B4D");
			roverConfigs.setAppId("YOUR_ROVER_APP_ID");
			// Lollipop and later get a separate notification icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				roverConfigs.setNotificationIconId(R.drawable.notification_icon_lolipop);
			} else {
				roverConfigs.setNotificationIconId(R.drawable.ic_launcher);
			}
			roverConfigs.setNotificationSummaryText("This notice will expire on exit");
			roverConfigs.setNotificationActionButtonOpenText(getString(R.string.open_title).toUpperCase());
			roverConfigs.setNotificationActionButtonDismissText(getString(R.string.dismiss).toUpperCase());

			roverConfigs.enableDebugLogging(true);

			// Setup Rover
			rover = Rover.setup(getApplicationContext(), roverConfigs);

			InAisleExperience experience = new InAisleExperience();
			rover.setExperience(experience);

			rover.start();
			// The saved flag keeps onActivityStarted from starting Rover again.
			SDMPreference.getInstance(this).setRoverHasStarted(true);
		}
	}

	/**
	 * Stops the Rover iBeacon detection
	 */
	public void stopRover() {
		// rover is null if it was never set up in this process; the preferences are cleared either
		// way.
		if (rover != null){
			rover.stop();
		}
		SDMPreference.getInstance(this).setRoverHasStarted(false);
		// Clearing the saved data empties the URL, so onActivityStarted won't open the beacon
		// view.
		SDMPreference.getInstance(this).setRoverData("", "", "", "", "", "");
	}
}
