/*
 * Checks where the app lands at launch: the intro on a fresh install, Home once a login is stored,
 * and the offline screen when no API server is listening. Each test starts and stops its own
 * server in try/finally, so the port is released even when an assertion fails.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import sdmapi.SdmApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void aFreshInstallLandsOnTheIntro() throws Exception {
		SdmApiServer server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
		try {
			AppHost.launchApp().current(IntroActivity.class);
		} finally {
			server.stop();
		}
	}

	@Test
	public void afterALoginTheAppStartsOnHome() throws Exception {
		SdmApiServer server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
		try {
			Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!").current(HomeActivity.class);
			// A second launch must also reach Home, so the login outlives the first host.
			AppHost.launchApp().current(HomeActivity.class);
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutItsServerTheAppGoesOffline() {
		AppHost host = AppHost.launchApp();
		host.current(OfflineActivity.class);
		assertTrue(host.screenTexts().toString(), host.screenTexts().contains("Our server is not responding. Please try again in a few minutes."));
	}
}
