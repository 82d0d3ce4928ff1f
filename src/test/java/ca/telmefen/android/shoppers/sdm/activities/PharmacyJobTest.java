/*
 * Walks the pharmacy refill flow with Robolectric. A recording shadow keeps each script the app
 * evaluates, loaded() replays a page's start and finish through the app's WebViewClient, and the
 * tests answer the app's questions by calling its JSInterface object through reflection. Each
 * answer makes the app evaluate its next question, so the tests read last() after each step to see
 * which one was asked. One test follows a refill to a listed prescription, a scheduled pick-up
 * alarm and the notification it raises. The other covers a refused short number and a problem
 * reported by the page.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.utils.PushAlarmReceiver;
import ca.telmefen.android.shoppers.sdm.views.PharmaValidationView;

/**
 * Robolectric's WebView runs no page or script: the tests check the page and the scripts the app hands it,
 * and answer through the app's JavaScript interface as the pharmacy's page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PharmacyJobTest.ScriptRecordingWebView.class)
public class PharmacyJobTest {

	@Implements(WebView.class)
	public static class ScriptRecordingWebView extends ShadowWebView {
		/**
		 * Static, so it outlives a single test; refillPage clears it before each flow so last()
		 * and size-based lookups see only the current flow's scripts.
		 */
		static final List<String> scripts = new ArrayList<>();

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
			// Handing the call on to the parent keeps Robolectric's own handling of it.
			super.evaluateJavascript(script, callback);
		}
	}

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	/**
	 * Base URL of the server's pages: the form and result pages sit under en_CA, the error help
	 * page at the root.
	 */
	private final String pages = "http://localhost:8780/sdm-api-prod/pages/";

	/** From Home to the refill screen's page, with a prescription number and a store entered. */
	private PharmaValidationView refillPage(AppHost host, String prescription) {
		ScriptRecordingWebView.scripts.clear();
		Jobs.tapText(host, "Pharmacy");
		host.current(PharmaActivity.class);
		Jobs.tap(host, R.id.pharma_refill_btn);
		PharmaRefillActivity refill = host.current(PharmaRefillActivity.class);
		Jobs.type(host, R.id.edit_precription_num, prescription);
		Jobs.type(host, R.id.edit_store_num, "0801");
		((EditText) refill.findViewById(R.id.edit_store_num)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done on the store field makes the screen validate and create its page view later, so the
		// private mValidateView field is polled until it is set.
		Jobs.waitUntil(host, () -> ReflectionHelpers.getField(refill, "mValidateView") != null);
		PharmaValidationView page = ReflectionHelpers.getField(refill, "mValidateView");
		assertEquals(pages + "en_CA/refill.html", shadowOf(page).getLastLoadedUrl());
		// Once the form page has loaded, the app only checks that refillForm exists; no test
		// answers that question.
		loaded(host, page, pages + "en_CA/refill.html");
		assertEquals("javascript:window.JSInterface.onCheckSystemAvailable(document.getElementById('refillForm') != null);",
				last());
		return page;
	}

	/**
	 * Latest script the app evaluated; throws if none was recorded since the last clear.
	 */
	private static String last() {
		return ScriptRecordingWebView.scripts.get(ScriptRecordingWebView.scripts.size() - 1);
	}

	/** A page has loaded in the WebView; the app asks it what happened. */
	private static Object loaded(AppHost host, PharmaValidationView page, String url) {
		// Started before finished, in the order a real load reports them; settle then lets the
		// app's posted work run before any script is read.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		host.settle();
		// The same interface object serves each page of the view, so a test may keep it and reuse
		// it after later loads.
		return shadowOf(page).getJavascriptInterface("JSInterface");
	}

	@Test
	public void aRefillRequestGoesThroughThePharmacysPageAndIsListedWithItsReminder() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		PharmaValidationView page = refillPage(host, "1234567");
		assertTrue(host.screenTexts().contains("Jane Doe"));

		// the terms must be accepted first
		Jobs.tap(host, R.id.refill_submit_btn);
		assertTrue(Jobs.dialogText(host).contains("Please accept the terms and conditions."));
		// Accepting in the dialog ticks the terms box for the member, as the next line checks.
		Jobs.tapDialog(host, R.id.dialog_positive);
		assertTrue(((CheckBox) host.current().findViewById(R.id.refill_tnc_checkbox)).isChecked());
		Jobs.tap(host, R.id.refill_submit_btn);
		List<String> scripts = ScriptRecordingWebView.scripts;
		// Submitting evaluates two scripts: the second-to-last fills the form with the member's
		// name, birth year, store and prescription, and the last submits it.
		assertEquals("javascript:var fName = \"Jane\";var lName = \"Doe\";var birthYear = \"1980\";var storeNum = \"0801\";"
				+ "var prescriptionNum = \"1234567\";var f = document.getElementById('refillForm'); f.fName.value = fName;"
				+ " f.lName.value = lName; f.birthYear.value = birthYear; f.storeNum.value = storeNum;"
				+ " f.prescriptionNum.value = prescriptionNum;", scripts.get(scripts.size() - 2));
		assertEquals("javascript:document.getElementById('refillForm').submit();", last());

		Object js = loaded(host, page, pages + "en_CA/finishedRefill.html");
		assertEquals("javascript:window.JSInterface.onCheckValidation(document.getElementById('validationErrors') != null);", last());
		// False means no validation errors, so the app next asks whether the page shows a problem.
		ReflectionHelpers.callInstanceMethod(js, "onCheckValidation", ReflectionHelpers.ClassParameter.from(boolean.class, false));
		assertEquals("javascript:window.JSInterface.onDetectProblem(document.getElementById('problem') != null);", last());
		// False again, and the app asks whether the confirmation element is there.
		ReflectionHelpers.callInstanceMethod(js, "onDetectProblem", ReflectionHelpers.ClassParameter.from(boolean.class, false));
		assertEquals("javascript:window.JSInterface.onRefilled(document.getElementById('confirmation') != null);", last());
		// True confirms the refill; settle and the wait let the completion screen with the
		// pharmacy's number appear.
		ReflectionHelpers.callInstanceMethod(js, "onRefilled", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		host.settle();
		Jobs.waitUntil(host, () -> host.screenTexts().contains("Call your pharmacy at 416-555-0101"));

		// a pick-up reminder, chosen among the next days
		Jobs.tap(host, R.id.refill_complete_reminder_btn);
		ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 0 is the first day offered, shown afterwards as Tomorrow.
		days.performItemClick(days.getChildAt(0), 0, 0);
		host.settle();
		assertTrue(host.screenTexts().toString(), host.screenTexts().contains("Pick-up reminder is set for Tomorrow"));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm returns null when nothing is set, so the assertion shows the
		// reminder scheduled an alarm.
		ShadowAlarmManager.ScheduledAlarm reminderAlarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(reminderAlarm);

		Jobs.tap(host, R.id.btn_left);
		host.current(PharmaActivity.class);
		assertTrue(host.screenTexts().toString(), host.screenTexts().containsAll(List.of("Prescription: 1234567",
				"Store at 388 Queen St W, Toronto", "Pick-up reminder is set for Tomorrow")));

		// on that day the alarm goes off: its notification opens the Pharmacy screen
		host.back();
		// The alarm's PendingIntent holds the broadcast for PushAlarmReceiver; the test delivers
		// it itself by calling onReceive, as the system would when the alarm fires.
		Intent alarm = shadowOf(reminderAlarm.operation).getSavedIntent();
		assertEquals(PushAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
		new PushAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up the notification posted with id 0 and no tag.
		Notification reminder = shadowOf(notifications).getNotification(0);
		assertEquals("It's time to refill your prescription.", shadowOf(reminder).getContentText().toString());
		host.open(shadowOf(reminder.contentIntent).getSavedIntent());
		host.current(PharmaActivity.class);

		// Swiping away the only entry empties the list, so the no-result layout shows.
		Jobs.swipeItem(host, R.id.pharma_listview, "Prescription: 1234567");
		assertTrue(host.current().findViewById(R.id.pharma_no_result_layout).isShown());
	}

	@Test
	public void theRefillScreenRefusesShortNumbersAndShowsThePagesProblem() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tapText(host, "Pharmacy");
		Jobs.tap(host, R.id.pharma_refill_btn);
		// Five digits are refused before any page loads, while the seven-digit numbers used
		// elsewhere pass.
		Jobs.type(host, R.id.edit_precription_num, "12345");
		Jobs.type(host, R.id.edit_store_num, "0801");
		((EditText) host.current().findViewById(R.id.edit_store_num)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		assertTrue(Jobs.dialogText(host), Jobs.dialogText(host).contains("This prescription number is not valid."));
		Jobs.tapDialog(host, R.id.dialog_positive);
		// Two backs leave the refill and Pharmacy screens, so refillPage can start again from the
		// screen with the Pharmacy entry.
		host.back();
		host.back();

		PharmaValidationView page = refillPage(host, "7654321");
		((CheckBox) host.current().findViewById(R.id.refill_tnc_checkbox)).setChecked(true);
		// The terms box was ticked directly, so this submit raises no terms dialog.
		Jobs.tap(host, R.id.refill_submit_btn);
		Object js = loaded(host, page, pages + "en_CA/finishedRefill.html");
		ReflectionHelpers.callInstanceMethod(js, "onCheckValidation", ReflectionHelpers.ClassParameter.from(boolean.class, false));
		// True for the problem check sends the view to the error help page, with the prescription
		// number as the presid parameter.
		ReflectionHelpers.callInstanceMethod(js, "onDetectProblem", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		assertEquals(pages + "error_help.html?presid=7654321", shadowOf(page).getLastLoadedUrl());

		loaded(host, page, pages + "error_help.html?presid=7654321");
		// On the error page the app asks for the problem text itself.
		assertEquals("javascript:window.JSInterface.onGetErrorMessage(document.getElementById('problemDetail').innerText);", last());
		// The answer keeps a trailing space; the check below uses contains, so it passes whether
		// or not the app trims it.
		ReflectionHelpers.callInstanceMethod(js, "onGetErrorMessage",
				ReflectionHelpers.ClassParameter.from(String.class, "Prescription 7654321 can't be refilled online. "));
		host.settle();
		assertTrue(Jobs.dialogText(host).contains("Prescription 7654321 can't be refilled online."));
		// OK starts over on the form page
		Jobs.tapDialog(host, R.id.dialog_positive);
		assertEquals(pages + "en_CA/refill.html", shadowOf(page).getLastLoadedUrl());
	}
}
