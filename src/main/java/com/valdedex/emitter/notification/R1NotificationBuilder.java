package com.valdedex.emitter.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

/**
 * Implementations of this interface builds up a {@link android.app.Notification} according the
 * received push payload.
 *
 */
public interface R1NotificationBuilder {

	/**
	 * Creates the notification based on the received push payload.
	 * 
	 * @param context
	 *            the context
	 * @param extras
	 *            the extras of the push
	 * @return the notification
	 */
	Notification createNotification(Context context, Bundle extras);

	/**
	 * Gets the last notification id.
	 * 
	 * @return the last notification id
	 */
	int getLastNotificationId();

}
