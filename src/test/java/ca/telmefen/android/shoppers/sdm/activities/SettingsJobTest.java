/*
 * Checks Settings actions for a logged-in member: the notifications switch, which must both store
 * the choice in SDMPreference and disable the RebootReceiver component, and the entries that open
 * the terms page, the feedback page and Facebook sharing. The API server is a class rule shared by
 * both tests.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.facebook.AccessToken;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.utils.RebootReceiver;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void turningNotificationsOffStopsTheirRemindersAfterAReboot() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_settings);
		SettingsActivity settings = host.current(SettingsActivity.class);
		// A single tap is expected to leave all notifications off.
		Jobs.tap(host, R.id.settings_noti_all);
		assertFalse(SDMPreference.getInstance(settings).getAllNotificationSetting());
		// A disabled component receives no broadcasts, so the receiver isn't started at boot and
		// no reminders come back after a reboot.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, settings.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(settings, RebootReceiver.class)));
	}

	@Test
	public void termsAndFeedbackOpenTheirPagesAndFacebookSharingFailsWithoutItsService() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_settings);
		// the SDK's login can't reach Facebook: no session, and the member stays on the settings
		Jobs.tap(host, R.id.settings_share_facebook);
		host.current(SettingsActivity.class);
		assertNull(AccessToken.getCurrentAccessToken());

		Jobs.tap(host, R.id.settings_terms_of_condition);
		// The terms entry opens the in-app web view activity, handing it the URL from resources in
		// the WEBVIEW_URL extra.
		assertEquals(host.current().getString(R.string.terms_and_conditions_url),
				host.current(BeaconWebViewActivity.class).getIntent().getStringExtra("WEBVIEW_URL"));
		// Back returns to Settings for the next entry.
		host.back();

		Jobs.tap(host, R.id.settings_feedback);
		WebView page = (WebView) host.current(FeedbackActivity.class).findViewById(R.id.webView1);
		// Feedback loads its page from the API server's base URL.
		assertEquals(api.server().getBaseUrl() + "pages/feedback.html", shadowOf(page).getLastLoadedUrl());
	}
}
