/*
 * Follows R1 pushes through the app. opened has the R1 notification manager build a notification
 * from a push bundle and checks its title and text against the bundle's title and alert entries.
 * It then hands the notification's content intent to R1PushBroadcastReceiver and returns the
 * activity intent that the receiver started. A plain push is expected to open IntroActivity. A
 * rich push whose r1tid matches a stored inbox message should open R1RichPushActivity and leave
 * nothing unread.
 */
package com.valdedex.emitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.activities.IntroActivity;

import com.valdedex.emitter.notification.R1PushNotificationManager;
import com.valdedex.emitter.push.R1PushBroadcastReceiver;
import com.valdedex.emitter.richpush.R1InboxManager;
import com.valdedex.emitter.richpush.R1InboxMessage;
import com.valdedex.emitter.richpush.R1RichPushManager;
import com.valdedex.emitter.richpush.R1RichPushMessage;
import com.valdedex.emitter.richpush.activity.R1RichPushActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	private static Intent opened(Application app, Bundle push) {
		R1PushNotificationManager.getNotificationManager().createNotification(app, push);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification, so the push is expected to be the first one posted
		// in the test.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(push.getString("title"), shadowOf(notification).getContentTitle().toString());
		assertEquals(push.getString("alert"), shadowOf(notification).getContentText().toString());
		// The receiver is called directly with the intent saved in the PendingIntent, rather than
		// the system firing the PendingIntent.
		new R1PushBroadcastReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
		// Robolectric hands out and removes the next started activity intent, giving null if the
		// receiver started none.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aPushShowsItsAlertAndTappingItOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle push = new Bundle();
		push.putString("title", "Shoppers Optimum");
		push.putString("alert", "20x the points on beauty this weekend");
		push.putString("sound", "off");
		// AppHost launches the intent the receiver started, and current then checks which activity
		// is showing.
		AppHost host = AppHost.launch(opened(app, push));
		host.current(IntroActivity.class);
	}

	@Test
	public void aRichPushOpensItsPageAndIsReadInTheInbox() {
		Application app = RuntimeEnvironment.getApplication();
		// Id task-42 is what the push's r1tid names below, tying that push to this stored message.
		R1RichPushMessage message = new R1InboxMessage("task-42");
		message.setTitle("Beauty week");
		message.setAlert("20x the points on beauty this weekend");
		message.setUrl("http://localhost:8780/sdm-api-prod/pages/feedback.html");
		message.setStatus(R1RichPushMessage.RESULT_OK);
		message.setShowInInbox(true);
		message.setDateTime(System.currentTimeMillis());
		R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(app, Arrays.asList(message));
		// The message is stored before any push arrives, so the inbox starts with exactly one
		// unread message.
		assertEquals(1, R1InboxManager.getInboxManager().getInboxUnreadCount(app));

		Bundle push = new Bundle();
		push.putString("title", "Beauty week");
		push.putString("alert", "20x the points on beauty this weekend");
		push.putString("r1rich", "1");
		push.putString("r1tid", "task-42");
		AppHost host = AppHost.launch(opened(app, push));
		host.current(R1RichPushActivity.class);
		// Opening the rich push is expected to mark its message read, dropping the unread count
		// from one to zero.
		assertEquals(0, R1InboxManager.getInboxManager().getInboxUnreadCount(app));
	}
}
