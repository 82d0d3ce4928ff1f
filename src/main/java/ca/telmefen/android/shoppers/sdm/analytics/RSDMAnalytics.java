/*
 * Wraps the R1Emitter singleton in a lazily created static instance. The first getInstance call
 * connects the emitter, switches on analytics, background and engage tracking, and sets the
 * application id from a string resource chosen by the isPharmaprix boolean resource. Callers then
 * bracket sessions with startEmitter and stopEmitter, which forward to the emitter's onStart and
 * onStop.
 */
package ca.telmefen.android.shoppers.sdm.analytics;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.R;

import com.valdedex.emitter.R1Emitter;

public class RSDMAnalytics {
	private static RSDMAnalytics mAnalytics;
	private R1Emitter mTracker;
	private Context mContext;

	private final String TAG = "SDMAnalytics";
	
	private RSDMAnalytics(Context context){
		mTracker = R1Emitter.getInstance();
		
		
		mTracker.connect(context);
		mTracker.setAnalyticsEnabled(true);
		mTracker.setBackgroundEnabled(context, true);
		mTracker.setEngageEnabled(true);
		
		boolean isPharmaprix=false;
		if(context.getResources().getBoolean(R.bool.isPharmaprix))
			isPharmaprix=true;
		if(isPharmaprix) {
			if ("sdm-api-prod".contains("sdm-api-prod"))
				mTracker.setApplicationId(context.getString(R.string.phx_radium_one_app_id));
			else
				mTracker.setApplicationId(context.getString(R.string.phx_radium_one_app_id_dev));
		} else {
			if("sdm-api-prod".contains("sdm-api-prod"))
				mTracker.setApplicationId(context.getString(R.string.sdm_radium_one_app_id));
			else
				mTracker.setApplicationId(context.getString(R.string.sdm_radium_one_app_id_dev));
		}
		
		mContext=context;
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances; only the first
	 * caller's context configures the emitter, and later context arguments are ignored.
	 */
	public static synchronized RSDMAnalytics getInstance(Context context){
		if(mAnalytics == null){
			mAnalytics = new RSDMAnalytics(context);
		}
		
		return mAnalytics;
	}
	
	//------------------------ START EMITTER  ---------------------------------//
	public void startEmitter(Context context){
		mTracker.onStart(context);
	}
	
	//This call should be in activity onStop() only else it will handle all activity as one session
	public void stopEmitter(Context context){
		mTracker.onStop(context);
	}
}
