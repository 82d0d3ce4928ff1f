/*
 * Receives alarm broadcasts and turns them into notifications according to the EXTRA_PUSH_TYPE
 * extra. Nothing is shown while the global notification setting is off or the database flag below
 * is on; new-release pushes also need their own setting, shopping-list pushes always go to
 * PushNotifier, and pharma reminders go to PharmaReminder.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;

import com.lanneto.joomo.utils.LogUtility;

public class PushAlarmReceiver extends BroadcastReceiver {
	private final String TAG = PushAlarmReceiver.class.getSimpleName();

	private void notify(Context context, int type) {
		PushNotifier pushNotifier = new PushNotifier(context);
		pushNotifier.notify(type);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SDMPreference pref = SDMPreference.getInstance(context);
		if (!pref.getAllNotificationSetting()) {
			LogUtility.i(TAG, "Setting for all notification is false... return!");
			return;
		}

		// Skip when the PC Optimum flag is enabled.
		if (DatabaseUtils.IsEnabledPCOptimumFlag(context)) {
			LogUtility.i(TAG, "PC Optimum Flag is ON... return!");
			return;
		}

		// A missing extra yields -1, which matches no branch, so the broadcast is dropped.
		int type = intent.getIntExtra("EXTRA_PUSH_TYPE", -1);
		LogUtility.d(TAG, "type..." + type);

		if (type == PushNotifier.TYPE_NEW_RELEASE) {
			boolean couponPushAlarm = pref.getNewReleaseNotificationSetting();
			if(couponPushAlarm)
				notify(context, type);
		} else if (type == PushNotifier.TYPE_SHOPPING_LIST) {
			notify(context, type);
		} else if (type == PushNotifier.TYPE_PHARMA_REMINDER) {
			new PharmaReminder(context).showReminderNotification();
		}

	}

}
