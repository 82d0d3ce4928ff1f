/*
 * Re-arms reminders from persisted state when its broadcast arrives: the pharma reminder from
 * SDMPreference, shopping-list alarms from PushNotification rows whose Time is still ahead, and
 * the weekly new-release alarm from the stored release time. A pharma time already past is cleared
 * instead of scheduled.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.database.DatabaseHelper;
import ca.telmefen.android.shoppers.sdm.model.PushNotification;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RebootReceiver extends BroadcastReceiver {
	private final String TAG = RebootReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		SDMPreference preference = SDMPreference.getInstance(context);
		long time = preference.getPharmaReminderTime();
		Calendar currentTime = Calendar.getInstance();
		PharmaReminder pharmaReminder = new PharmaReminder(context);

		// A future time is re-armed by setAlarm, which writes the same value back; otherwise
		// cancelAlarm removes the stale stored time.
		if (time > currentTime.getTimeInMillis()) {
			Calendar reminderTime = Calendar.getInstance();
			reminderTime.setTimeInMillis(time);
			pharmaReminder.setAlarm(reminderTime);
		}
		else
			pharmaReminder.cancelAlarm();

		PushNotifier pushNotifier = new PushNotifier(context);
		Dao<PushNotification, Date> notificationDao;
		try {
			DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			notificationDao = db.getDao(14);
			notificationDao.queryBuilder().where().gt("Count", 0);
			List<PushNotification> alarms = notificationDao.queryBuilder().query();

			if (alarms != null && alarms.size() > 0) {
				Date currentDate = new Date();
				for (int i = 0, size = alarms.size(); i < size; ++i) {
					PushNotification notification = alarms.get(i);
					Date date = new Date(notification.Time.getTime());

					// Rows in the past get no alarm and are left in the table as they are.
					if (date.after(currentDate)) {
						Intent pushIntent = new Intent(context, PushAlarmReceiver.class);
						pushIntent.putExtra("EXTRA_PUSH_TYPE", PushNotifier.TYPE_SHOPPING_LIST);
						pushIntent.addFlags(196608);

						// Same day id, receiver class and type extra as
						// PushNotifier.setShoppingListReminder, so later cancel and remove calls
						// still match these alarms.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
								pushNotifier.getAlarmId(date), pushIntent, 0);
						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
					}
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		// A null or empty stored time skips the weekly alarm; a non-empty one is parsed by
		// setNewReleaseAlarm.
		if (!TextUtils.isEmpty(preference.getNewReleaseTime()))
			pushNotifier.setNewReleaseAlarm(preference.getNewReleaseTime());
	}
}
