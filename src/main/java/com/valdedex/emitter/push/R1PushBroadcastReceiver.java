/*
 * Reads the extras of the SDK's internal opened broadcast and builds one activity intent from
 * them, in a fixed order: the rich push page, then a deep link or redirect viewed as a URI, then
 * the app's launch intent. Whichever is chosen is started in a new task.
 */
package com.valdedex.emitter.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdedex.emitter.notification.R1PushNotificationManager;
import com.valdedex.emitter.richpush.R1RichPush;
import com.valdedex.emitter.richpush.R1RichPushManager;

/**
 * Opens what a tapped push notification carries: its rich push page, its deep
 * link or redirect, or else the application.
 */
public class R1PushBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_OPENED = "com.valdedex.r1push.OPENED_INTERNAL";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (!ACTION_OPENED.equals(intent.getAction())) {
			return;
		}
		// Missing extras become an empty bundle, so each getString below yields null rather than
		// failing.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String taskId = extras.getString(R1PushNotificationManager.TASK_ID);
		String deepLink = extras.getString(R1PushNotificationManager.DEEP_LINK);
		String redirect = extras.getString(R1PushNotificationManager.REDIRECT);
		Intent open;
		// Both the rich push flag and a task id are needed; the task id is passed on under
		// R1_RICH_PUSH_ID.
		if (!TextUtils.isEmpty(extras.getString(R1PushNotificationManager.RICH_PUSH)) && !TextUtils.isEmpty(taskId)) {
			open = new Intent(context, R1RichPushManager.getR1RichPushManager().getRichPushActivity());
			open.putExtra(R1RichPush.R1_RICH_PUSH_ID, taskId);
		} else if (!TextUtils.isEmpty(deepLink) || !TextUtils.isEmpty(redirect)) {
			// A deep link wins over a redirect when both are set; with an empty deep link and a
			// set redirect, the redirect opens.
			open = new Intent(Intent.ACTION_VIEW, Uri.parse(!TextUtils.isEmpty(deepLink) ? deepLink : redirect));
		} else {
			// Null when the package has no launcher activity, hence the check below.
			open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		if (open != null) {
			// A receiver's context is not an activity, so starting one needs a new task.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(open);
			} catch (ActivityNotFoundException e) {
				// nothing installed can open this notification's target
			}
		}
	}
}
