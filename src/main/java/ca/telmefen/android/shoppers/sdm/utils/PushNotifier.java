/*
 * Builds reminder notifications and manages their alarms. Shopping-list reminders are set per
 * calendar day at 8 AM; each day gets its own PendingIntent request code from getAlarmId and a
 * PushNotification row whose Count tracks how many set calls share that day's alarm, and removal
 * decrements the count and cancels the alarm at zero. The weekly new-release alarm and the
 * shopping-list alarms fire PushAlarmReceiver, which may then call notify with the type.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.CouponActivity;
import ca.telmefen.android.shoppers.sdm.activities.HomeActivity;
import ca.telmefen.android.shoppers.sdm.activities.ShoppingListActivity;
import ca.telmefen.android.shoppers.sdm.database.DatabaseHelper;
import ca.telmefen.android.shoppers.sdm.model.PushNotification;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lanneto.joomo.utils.LogUtility;

import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushNotifier {
	private final String TAG = PushNotifier.class.getSimpleName();

	/**
	 * Sent as EXTRA_PUSH_TYPE; in notify the same value is also the notification id and request
	 * code, so a new notification of a type replaces the older one.
	 */
	public static final int TYPE_PHARMA_REMINDER = 1000;
	public static final int TYPE_NEW_RELEASE = 1001;
	public static final int TYPE_SHOPPING_LIST = 1002;

	private Context mContext;

	public PushNotifier(Context context) {
		mContext = context;
	}

	/**
	 * Packs a day into an int as year*10000 + month*100 + day, with the month counted from 1:
	 * month index 2 and day 5 add 305. Time of day is ignored, so all times on one day share an
	 * id.
	 */
	public static int getAlarmId(Calendar calendar) {
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getAlarmId(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getAlarmId(calendar);
	}

	/**
	 * Mutates and returns the same instance, so the caller's calendar also ends up at 8:00:00.000
	 * AM.
	 */
	private Calendar setTimeTo8AM(Calendar time) {
		time.set(Calendar.HOUR, 8);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.set(Calendar.AM_PM, Calendar.AM);
		return time;
	}

	public void cancelShoppingListReminder(Date time) {
		LogUtility.i(TAG, "cancelAlarm()... getAlarmId :: " + getAlarmId(time));
		Intent intent = new Intent(mContext, PushAlarmReceiver.class);

		// Same receiver class and day-based request code as setShoppingListReminder; extras are
		// not compared when matching PendingIntents, so this finds the scheduled alarm.
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(mContext, getAlarmId(time), intent, 0);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	public void notify(int type) {
		// Negative types, such as the -1 a receiver gets for a missing extra, post nothing.
		if (type < 0)
			return;

		String title = mContext.getString(R.string.app_name);
		String msg = "";

		SDMPreference pref = SDMPreference.getInstance(mContext);

		String profileName = "";
		// Logged-in users with a non-null first name get it as a "Name, " prefix on the message.
		if (pref.isLogin()) {
			LogUtility.d(TAG, "Logged in!!!!!");
			profileName = pref.getProfileFirstName();

			if (profileName != null) {
				profileName = profileName + ", ";
			}
			else {
				profileName = "";
			}
		}
		LogUtility.d(TAG, "name ==== > " + profileName);

		Intent intent = null;
		switch (type) {
		case PushNotifier.TYPE_NEW_RELEASE:
			msg = profileName + mContext.getString(R.string.new_release_reminder_msg);
			if (pref.isLogin()) {
				intent = new Intent(mContext, CouponActivity.class);
				intent.putExtra("EXTRA_VIA_PUSH", true);
			}
			else {
				intent = new Intent(mContext, HomeActivity.class);
				intent.putExtra("EXTRA_VIA_PUSH", true);
			}
			intent.setFlags(196608);
			break;
		case PushNotifier.TYPE_SHOPPING_LIST:
			msg = profileName + mContext.getString(R.string.slist_reminder_msg);
			intent = new Intent(mContext, ShoppingListActivity.class);
			intent.setFlags(196608);
			break;
		// Other types, TYPE_PHARMA_REMINDER included, leave msg empty and intent null;
		// PushAlarmReceiver routes pharma reminders to PharmaReminder instead.
		default:
			break;
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, type, intent, 0);
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Uses a separate small icon on LOLLIPOP and later.
		int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.notification_icon_lolipop : R.drawable.ic_launcher;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setContentTitle(title)
				.setContentText(msg).setSmallIcon(smallIcon).setAutoCancel(true).setContentIntent(pendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		mNotificationManager.notify(type, mBuilder.build());
		// For turning device screen on
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "reminder");
		wl.acquire();
		wl.release();
	}

	// Decrements the shopping list reminder of the given day and cancels it when no longer used
	public void removeShoppingListReminder(Calendar time) {
		// Use default alert time (8AM)
		time = setTimeTo8AM(time);

		// Normalizing to 8 AM above makes the Time value equal to the key written by
		// setShoppingListReminder.
		DatabaseHelper db = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		try {
			Dao<PushNotification, Date> notificationDao = db.getDao(14);
			QueryBuilder<PushNotification, Date> queryBuilder = notificationDao.queryBuilder();
			queryBuilder.where().eq("Time", new Date(time.getTimeInMillis())).and()
					.eq("Type", "TYPE_SHOPPING_LIST");

			List<PushNotification> notificationList = notificationDao.query(queryBuilder.prepare());

			if (notificationList != null && notificationList.size() > 0) {
				PushNotification notification = notificationList.get(0);

				// Reference count: Count 2 drops to 1 and the alarm stays; Count 1 reaches 0, so
				// the row is deleted and the day's alarm cancelled. No matching row leaves
				// everything unchanged.
				--notification.Count;

				if (notification.Count > 0)
					notificationDao.update(notification);
				else {
					notificationDao.delete(notification);
					cancelShoppingListReminder(notification.Time);
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void removeShoppingListReminder(Date time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		removeShoppingListReminder(cal);
	}

	public void setNewReleaseAlarm(String newReleaseTime) {
		Intent intent = new Intent(mContext, PushAlarmReceiver.class);
		intent.putExtra("EXTRA_PUSH_TYPE", PushNotifier.TYPE_NEW_RELEASE);
		intent.addFlags(196608);

		SimpleDateFormat sdf = new SimpleDateFormat("EEE hh:mm a", Locale.ENGLISH);
		// Text that cannot be parsed leaves date null, and setTime then throws a
		// NullPointerException.
		Date date = sdf.parse(newReleaseTime, new ParsePosition(0));

		Calendar alarmTime = Calendar.getInstance();
		alarmTime.setTime(date);
		Calendar now = Calendar.getInstance();

		// Only the parsed hour, minute and AM/PM carry over; the date becomes today before the
		// shift below.
		alarmTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
		alarmTime.set(Calendar.MONTH, now.get(Calendar.MONTH));
		alarmTime.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

		int currentDay = now.get(Calendar.DAY_OF_WEEK);

		// Days until the coming Saturday, with Saturday itself pushed a full week: Wednesday (4)
		// gives 3, Sunday (1) gives 6, Saturday gives 7.
		int nextWeek = currentDay != Calendar.SATURDAY ? (Calendar.SATURDAY - currentDay) % 7 : 7;

		alarmTime.add(Calendar.DAY_OF_YEAR, nextWeek);

		// Fixed request code 1, so calling this again replaces the previous weekly alarm.
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(mContext, 1, intent, 0);

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Repeats every seven days from that Saturday.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
		        AlarmManager.INTERVAL_DAY * 7, pendingIntent);
	}

	/** Schedules a shopping list reminder at 8AM of the given day, unless that day is already past. **/
	public void setShoppingListReminder(Calendar time) {
		Calendar curTime = Calendar.getInstance();

		// Compared against the caller's original time, before the 8 AM normalization.
		if (time.before(curTime))
			return;

		// Use default alert time (8AM)
		time = setTimeTo8AM(time);

		LogUtility.i(TAG, "setAlarm()... getAlarmId :: " + getAlarmId(time));
		Intent intent = new Intent(mContext, PushAlarmReceiver.class);
		intent.putExtra("EXTRA_PUSH_TYPE", PushNotifier.TYPE_SHOPPING_LIST);
		intent.addFlags(196608);

		// The day id gives each day its own alarm; a second call for the same day reuses the
		// PendingIntent and replaces that alarm instead of adding another.
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(mContext, getAlarmId(time), intent, 0);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

		// Update DB
		DatabaseHelper db = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		try {
			Dao<PushNotification, Date> notificationDao = db.getDao(14);
			QueryBuilder<PushNotification, Date> queryBuilder = notificationDao.queryBuilder();
			queryBuilder.where().eq("Time", new Date(time.getTimeInMillis())).and()
					.eq("Type", "TYPE_SHOPPING_LIST");

			List<PushNotification> notificationList = notificationDao.query(queryBuilder.prepare());

			// An existing row for the day has its Count raised; otherwise a row starts at Count 1.
			if (notificationList != null && notificationList.size() > 0) {
				PushNotification notification = notificationList.get(0);
				++notification.Count;
				notificationDao.update(notification);
			}
			else {
				PushNotification notification = new PushNotification();
				notification.Time = new Date(time.getTimeInMillis());
				notification.Count = 1;
				notification.Type = "TYPE_SHOPPING_LIST";
				notificationDao.create(notification);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void setShoppingListReminder(Date time) {
		if (time == null)
			return;

		Calendar cal = Calendar.getInstance();
		cal.setTime(time);

		SDMPreference pref = SDMPreference.getInstance(mContext);
		// Only the first call acts; the flag is then true, so later calls schedule nothing while
		// it stays set.
		if (!pref.getCouponNotificationAdded()) {
			setShoppingListReminder(cal);
			pref.setCouponNotificationAdded(true);
		}
	}
}
