package ca.telmefen.android.shoppers.sdm.analytics;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Analytics class that handles tracking of SDM events
 * 
 *
 */
public class SDMAnalytics {
	
	/**
	 * Each value's index is the Analytics custom dimension slot it fills, numbered from 1; slot 6
	 * has no entry here.
	 */
	public enum CUSTOM_DIMENSION {
	    CustomerKey(1),
		CouponIDs(2),
		RecommendedTPRs(3),
		TPRs(4),
		PublicationId(5),
	    FlyerPage(7);
	    
	    private int index;
	    private CUSTOM_DIMENSION(int index) { this.index = index; }
	    public int getValue() { return index; }
	}

	private static SDMAnalytics mAnalytics;
	private final String TAG = "SDMAnalytics";

	private Tracker mTracker;
	private Context mContext;

	private SDMAnalytics(Context context) {
		mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.sdm_traker);
		mTracker.enableAdvertisingIdCollection(true);
		mContext = context;
	}

	/**
	 * Get SDMAnalytics singleton instance
	 * 
	 * @param context activity
	 * @return SDMAnalytics 
	 */
	public static synchronized SDMAnalytics getInstance(Context context) {
		// Only the first caller's context builds the tracker; later calls return it unchanged.
		if (mAnalytics == null) {
			mAnalytics = new SDMAnalytics(context);
		}

		return mAnalytics;
	}

	/**
	 * Track an event to GA analytics
	 * 
	 * @param screenType
	 * @param eventType 
	 * @param id
	 */
	public void event(String screenType, String eventType, String id) {
		// The screen type becomes the category, the event type the action, and id the label.
		mTracker.send(new HitBuilders.EventBuilder().setCategory(screenType).setAction(eventType).setLabel(id).build());
	}
	
	public AdvancedAnalytics getAdvancedAnalytics() {
		// Each call returns a new wrapper, but all of them share this one tracker.
		return new AdvancedAnalytics(mTracker);
	}

	/**
	 * Track a screen to GA analytics
	 * 
	 * @param screenName
	 */
	public void screen(String screenName) {
		// The screen name stays set on the tracker, so it must be set before the send, and it also
		// goes out with later hits until it is changed.
		mTracker.setScreenName(screenName	);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Set User Id for GA tracking
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		// Corner case when user is in guest mode and just after the exits guest mode his sdk session times out
		// then this guest mode flow is continued from last visited activity with userId = null
		// so check here userId is null or not and set "uid" to "" if userId is null
		if(userId != null) {
			// The value stays on the tracker and is attached to every later hit.
			mTracker.set("&uid", userId);
		} else {
			mTracker.set("&uid", "");
		}
	}
}
