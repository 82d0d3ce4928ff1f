/*
 * Checks the intro and login screens shown when the server config turns enable-brooklyn on. The
 * flow is three intro pages, then a two-step login: the card number first, the password second.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;

@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void inPcOptimumModeTheNewIntroPagesLeadToTheNewLogin() {
		// This must be in place before launchApp, since the very first screen already depends on
		// it.
		api.server().setConfig("enable-brooklyn", "on");
		AppHost host = AppHost.launchApp();
		host.current(NewIntroActivity.class);
		Jobs.tap(host, R.id.new_intro_next_btn);
		Jobs.tap(host, R.id.new_intro_next_btn);
		// After two taps the intro is still showing; only the third tap leaves it.
		host.current(NewIntroActivity.class);
		Jobs.tap(host, R.id.new_intro_next_btn);

		host.current(NewLoginActivity.class);
		Jobs.type(host, R.id.edit_card_num, "123456789");
		Jobs.tap(host, R.id.btn_login);
		Jobs.type(host, R.id.edit_pwd, "Optimum2018!");
		// The same login button submits the password once the password field is shown.
		Jobs.tap(host, R.id.btn_login);
		assertTrue(SDMPreference.getInstance(RuntimeEnvironment.getApplication()).isLogin());
		host.current(NewDigitalCardActivity.class);
	}
}
