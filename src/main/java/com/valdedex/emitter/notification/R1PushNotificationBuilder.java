package com.valdedex.emitter.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valdedex.emitter.push.R1PushConfig;

/**
 * Implementation of {@link R1NotificationBuilder} which builds up the {@link Notification} using the "alert"
 * text from the received payload. You can use the icon of the app "out of the box" or a custom icon id
 * configured through {@link R1PushConfig#getNotificationResourceId()}.
 *
 */
public class R1PushNotificationBuilder implements R1NotificationBuilder {

	/**
	 * Incremented once per built notification, so the first id is 1. The manager uses it as both
	 * the notify id and the PendingIntent request code.
	 */
	private int lastId;
	
	public final static String SOUND_DEFAULT = "default";
	public final static String SOUND_OFF = "off";

	@Override
	public Notification createNotification(Context context, Bundle extras) {
		// check if the context is available
		if (context == null)
			return null;

		// check if the extras are available
		if (extras == null)
			return null;

		try {
			// get the info from the received payload
			String alert = extras.getString(R1PushNotificationManager.NOTIFICATION_KEY);
			String alertTitle = extras.getString(R1PushNotificationManager.NOTIFICATION_TITLE);

			// if there is no alert stop here
			if (alert == null)
				return null;

			// get the icon and the label of the application
			PackageManager pm = null;
			ApplicationInfo ai = context.getApplicationInfo();
			int iconId = -1;
			String appLabel = null;
			if (ai != null) {
				iconId = ai.icon;
				pm = context.getPackageManager();
				if (pm != null)
					appLabel = (String) pm.getApplicationLabel(ai);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setAutoCancel(true).setTicker(alert)
					.setContentText(alert).setWhen(System.currentTimeMillis());

			// according the API we set the title or set it to the application label
			// or to an empty label
			if (!TextUtils.isEmpty(alertTitle)) {
				builder.setContentTitle(alertTitle);
			} else if (appLabel != null) {
				builder.setContentTitle(appLabel);
			} else {
				// A single space ensures a title is always set when neither the payload nor the
				// app label gives one.
				builder.setContentTitle(" ");
			}
			
			// sound
			String sound = extras.getString(R1PushNotificationManager.NOTIFICATION_SOUND);
			if (TextUtils.isEmpty(sound) || SOUND_DEFAULT.equals(sound)) {
				// -1 equals Notification.DEFAULT_ALL, enabling the default sound, vibration and
				// lights.
				builder.setDefaults(-1);
			} else {
				// A custom or "off" sound still keeps the default lights and vibration.
				int mode = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				
				if (!SOUND_OFF.equals(sound)) {
					// The sound value names a raw resource, e.g. "chime" resolves to R.raw.chime.
					// A result of 0 means no such resource exists.
					int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
					if (resId == 0) {
						// if there is no sound available the device default sound will be used
						mode = mode | Notification.DEFAULT_SOUND;
					} else {
						builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
					}
				}
				
				builder.setDefaults(mode);
			}

			// icon
			int customIconId = R1PushConfig.getInstance(context).getNotificationResourceId();
			// -1 means no custom icon is configured. An app icon of 0 means no small icon is set
			// here.
			if (customIconId != -1) {
				builder.setSmallIcon(customIconId);
			} else if (iconId != 0) {
				builder.setSmallIcon(iconId);
			}

			Notification notification = builder.build();
			// The id advances only after a successful build, so a rejected payload uses no id.
			lastId++;
			return notification;
		} catch (Exception ex) {
			// nothing to do in this case
		}
		// Any exception yields null, which the manager treats as nothing to show.
		return null;
	}

	@Override
	public int getLastNotificationId() {
		return lastId;
	}
}
