package com.valdedex.emitter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdedex.emitter.push.R1Push;
import com.valdedex.emitter.push.R1PushBroadcastReceiver;
import com.valdedex.emitter.richpush.R1RichPushService;

/**
 * This is the notification manager. It is a singleton which helps you to get the notification manager instance.
 * The manager is used to handle all push notification related actions. The default notification builder
 * {@link R1PushNotificationBuilder} can be replaced if you want to have your own look for the notification.
 * The replacement can be done by using the {@link #setNotificationBuilder(R1NotificationBuilder)} method.
 * 
 */
public class R1PushNotificationManager {

	private static R1PushNotificationManager instance = new R1PushNotificationManager();

	/**
	 * Keys read from the extras bundle of a received push.
	 */
	public final static String NOTIFICATION_KEY = "alert";
	public final static String NOTIFICATION_TITLE = "title";
	public final static String NOTIFICATION_SOUND = "sound";

	public final static String RICH_PUSH = "r1rich";

	public final static String REDIRECT = "redirect";
	public final static String TASK_ID = "r1tid";
	public final static String DEEP_LINK = "r1deep";

	/** The notification builder. */
	private R1NotificationBuilder builder;

	/**
	 * Returns the singleton instance of the R1PushNotification
	 * 
	 * @return the single instance of R1PushNotification
	 */
	public static R1PushNotificationManager getNotificationManager() {
		//check if the default builder has to be set
		if (instance == null || instance.builder != null)
			return instance;
		// The default builder is installed only when none is set, so a builder set earlier through
		// setNotificationBuilder is kept.
		instance.builder = new R1PushNotificationBuilder();
		return instance;
	}

	/**
	 * Creates and sets the notification together with its pending intent
	 * 
	 * @param context
	 *            the context
	 * @param extras
	 *            the extras of the received push
	 */
	public void createNotification(Context context, Bundle extras) {
		// check if the context and the builder are available
		if (builder == null || context == null)
			return;

		//Check if the rich push is used
		if (extras != null) {
			// The inbox request is made before and regardless of the notification, so a rich push
			// with no alert still triggers it.
			String richPushMessage = extras.getString(RICH_PUSH);
			if(!TextUtils.isEmpty(richPushMessage))
				R1RichPushService.inboxRequest(context, null);
		}

		// get the notification manager
		NotificationManager nmh = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// create the notification
		Notification notification = builder.createNotification(context, extras);
		// A null notification is not shown. Otherwise the last notification id is both the
		// PendingIntent request code and the notify id, so each notification keeps its own intent
		// rather than replacing an earlier one.
		if (notification != null) {
			// check if the action has the pending intent otherwise create a new one
			if (notification.contentIntent == null) {
				// get the pending intent
				Intent intent = getNotificationManager().getPendingIntent(context, extras);

				//create the pending intent
				PendingIntent pendingIntent = PendingIntent.getBroadcast(R1Push.getInstance(context).getApplicationContext(), builder.getLastNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT);
				if (pendingIntent != null) {
					//set the pending intent
					notification.contentIntent = pendingIntent;
				}
			}

			// show the notification using the notification manager
			nmh.notify(builder.getLastNotificationId(), notification);
		}
	}

	public Intent getPendingIntent(Context context, Bundle extras) {
		// create the intent
		Intent intent = new Intent("com.valdedex.r1push.OPENED_INTERNAL");
		intent.setClass(context.getApplicationContext(), R1PushBroadcastReceiver.class);

		// add the extras to the intent
		if (extras != null)
			intent.putExtras(extras);
		else
			intent.putExtras(new Bundle());
		return intent;
	}

	/**
	 * Set the customized R1NotificationBuilder which builds up the notification.
	 * 
	 * @param builder
	 *            the builder
	 */
	public void setNotificationBuilder(R1NotificationBuilder builder) {
		// Passing null stops notifications until the next getNotificationManager call installs the
		// default builder again.
		this.builder = builder;
	}
}
