package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void homeShowsThePointsAndCouponsAndTheClosestStore() {
		AppHost host = Jobs.logInNearYongeAndBloor();
		// The points arrive after login, so the test polls for the formatted figure.
		Jobs.waitUntil(host, () -> host.screenTexts().contains("24,500"));
		assertTrue(host.screenTexts().contains("10,000 BONUS POINTS"));

		Jobs.tap(host, R.id.btn_left);
		TextView address = (TextView) host.current(StoreInfoActivity.class).findViewById(R.id.store_address);
		// The store address is filled in later; an empty text means it has not arrived yet.
		Jobs.waitUntil(host, () -> address.getText().length() > 0);
		assertEquals("2 Bloor St W, Toronto,\nON, M4W 3E2", address.getText().toString());
	}

	@Test
	public void anAppLinkOpensItsScreenAndAsksALoggedOutMemberToLogInFirst() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("sdm://rewardslevel")));
		host.current(RewardLevelActivity.class);

		host.back();
		Jobs.tap(host, R.id.icon_logout);
		// As in the login tests, the negative dialog button is the one that completes the logout.
		Jobs.tapDialog(host, R.id.dialog_negative);
		host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("sdm://rewardslevel")));
		// The same link now lands on the login screen, not on the rewards screen.
		host.current(LoginActivity.class);
	}
}
