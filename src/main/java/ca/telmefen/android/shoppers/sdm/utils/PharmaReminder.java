/*
 * Schedules, cancels and shows a single one-shot pharma reminder. The chosen time is kept in
 * SDMPreference and armed with AlarmManager as a broadcast to PushAlarmReceiver carrying
 * TYPE_PHARMA_REMINDER; that receiver calls showReminderNotification, which posts the notification
 * and then clears both the stored time and the alarm. showTimePickerDialog offers a day, reports
 * it to the registered ReminderListener and arms the alarm, so setCallback must be called before
 * the user picks an item.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.ContextThemeWrapper;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.PharmaActivity;
import ca.telmefen.android.shoppers.sdm.adapters.PickupTimeAdapter;

import com.lanneto.joomo.utils.LogUtility;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PharmaReminder {
	private final String TAG = PharmaReminder.class.getSimpleName();
	private SDMPreference preference;
	private Context mContext;
	private ReminderListener callback;

	public interface ReminderListener {
		public void onSetAlarm(Calendar time);
	}

	public PharmaReminder(Context context) {
		mContext = context;
		preference = SDMPreference.getInstance(mContext);
	}

	/**
	 * The PendingIntent is rebuilt with the same receiver class and request code 0 as in setAlarm;
	 * extras and flags are not compared when PendingIntents are matched, so this finds and cancels
	 * the scheduled one.
	 */
	public void cancelAlarm() {
		preference.removePharmaReminderTime();

		Intent intent = new Intent(mContext, PushAlarmReceiver.class);
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(mContext, 0, intent, 0 );

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	public void setAlarm(Calendar time) {

		// Stored first so RebootReceiver can re-arm the alarm from the preference after a restart.
		preference.setPharmaReminderTime(time.getTimeInMillis());

		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
		LogUtility.i(TAG, "setAlarm()... time :: " + sdf.format(time.getTime()));
		Intent intent = new Intent(mContext, PushAlarmReceiver.class);
		intent.putExtra("EXTRA_PUSH_TYPE", PushNotifier.TYPE_PHARMA_REMINDER);
		intent.addFlags(196608);

		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(mContext, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// One-shot alarm; a later setAlarm reuses the same PendingIntent and so replaces this
		// alarm rather than adding a second one.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
	}

	public void setCallback(ReminderListener callback) {
		this.callback = callback;
	}


	public void showReminderNotification() {
		Calendar test = Calendar.getInstance();
		test.setTimeInMillis(preference.getPharmaReminderTime());
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
		LogUtility.i(TAG, "alarm test~~~ time :: " + sdf.format(test.getTime()));

		NotificationManager mNotificationManager;

		String title = mContext.getString(R.string.app_name);
		String msg = mContext.getString(R.string.pharma_reminder_push_msg);
		// A random request code gives each tap intent its own PendingIntent, while the fixed
		// notification id 0 makes a new reminder replace the previous one.
		int randomPIN = (new SecureRandom()).nextInt();

		Intent intent = new Intent(mContext, PharmaActivity.class);
		intent.putExtra("EXTRA_REMINDER_FIRED", true);
		intent.putExtra("EXTRA_VIA_PUSH", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, randomPIN, intent, 0);

		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setContentTitle(title)
				.setContentText(msg).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		mNotificationManager.notify(0, mBuilder.build());
		// For turning device screen on
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "reminder");
		// Acquiring and releasing at once, with ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE, turns
		// the screen on briefly instead of holding the device awake.
		wl.acquire();
		wl.release();

		// Also clears the stored time, so a reminder that has fired is not re-armed by
		// RebootReceiver.
		cancelAlarm();
	}

	public void showTimePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.SDMAlert));
		builder.setTitle(mContext.getString(R.string.pharma_reminder_title));

		List<Calendar> calendarList = new ArrayList<Calendar>();
		// Builds 365 choices, one per day from tomorrow onward, each at 9:00:00.000; HOUR is the
		// 12-hour field, so AM_PM pins it to the morning.
		for (int i = 1; i <= 365; ++i) {
			Calendar storeTime = Calendar.getInstance();
			storeTime.add(Calendar.DAY_OF_MONTH, i);
			storeTime.set(Calendar.HOUR, 9);
			storeTime.set(Calendar.MINUTE, 0);
			storeTime.set(Calendar.SECOND, 0);
			storeTime.set(Calendar.MILLISECOND, 0);
			storeTime.set(Calendar.AM_PM, Calendar.AM);

			calendarList.add(storeTime);
		}

		final PickupTimeAdapter arrayAdapter = new PickupTimeAdapter(mContext, calendarList);
		// Item 27 is preselected, which is the day 28 days from today.
		builder.setSingleChoiceItems(arrayAdapter, 27, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar clock = arrayAdapter.getItem(which);

				// Throws a NullPointerException if setCallback was never called.
				callback.onSetAlarm(clock);
				setAlarm(clock);

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});

		builder.show();
	}
}
