/*
 * Posts a notification for a region transition, using the application's icon and label and the
 * text "transition: name". Tapping it opens the application's launch activity and clears the
 * notification. The context comes from the geofence SDK manager.
 */
package com.valdedex.geofence_sdk.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valdedex.geofence_sdk.R1GeofenceSDKManager;

/**
 * Tells the user, in a notification, that a region was entered or left; the
 * notification opens the application.
 */
public class R1LocalNotification {

	private static R1LocalNotification sInstance;

	public static synchronized R1LocalNotification getInstance() {
		if (sInstance == null) {
			sInstance = new R1LocalNotification();
		}
		return sInstance;
	}

	/**
	 * @param transition "Enter" or "Exit"
	 */
	public void sendNotification(String regionId, String transition, String regionName) {
		Context context = R1GeofenceSDKManager.getInstance().getApplicationContext();
		// There is no context until initGeofenceSDK has run, so nothing is shown before then.
		if (context == null) {
			return;
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
				.setContentText(transition + ": " + regionName)
				.setAutoCancel(true);
		// An application with no launcher activity has a null launch intent, and its notification
		// then has no tap action.
		if (open != null) {
			// Using the region id's hash as the request code keeps one region's PendingIntent from
			// replacing another's.
			builder.setContentIntent(PendingIntent.getActivity(context, regionId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag is the region id and the id is fixed at 0, so a region has one notification and
		// each new transition replaces it.
		manager.notify(regionId, 0, builder.build());
	}
}
