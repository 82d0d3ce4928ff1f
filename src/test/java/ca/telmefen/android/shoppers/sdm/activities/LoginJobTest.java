/*
 * Checks login and logout through the screens: what logout clears, and what remember-me keeps. It
 * also checks the messages for an empty card, an unknown card and a wrong password, and the
 * password prompt when editing the profile long after login. State is read back through the
 * SDMPreference singleton and the app's database. One API server spans the class, while FreshApp
 * applies around each test.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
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
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	private static SDMPreference preference() {
		return SDMPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logsInFromTheIntroAndLogsOutFromHome() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		assertTrue(host.screenTexts().contains("Welcome, Jane"));
		// Login fills the coupons table; the logout below must empty it again.
		assertFalse(DatabaseUtils.getCoupons(host.current()).isEmpty());

		Jobs.tap(host, R.id.icon_logout);
		Jobs.tapDialog(host, R.id.dialog_negative);
		assertFalse(preference().isLogin());
		assertTrue(DatabaseUtils.getCoupons(host.current()).isEmpty());
		assertEquals(null, preference().getCardNumber());
	}

	@Test
	public void rememberMeKeepsTheCardNumberForTheNextLogin() {
		// The fourth argument turns remember-me on for this login.
		AppHost host = Jobs.logIn(AppHost.launchApp(), "234567891", "Secret#2018", true);
		Jobs.tap(host, R.id.icon_logout);
		Jobs.tapDialog(host, R.id.dialog_negative);
		assertFalse(preference().isLogin());
		assertEquals("234567891", preference().getCardNumber());

		Jobs.tap(host, R.id.icon_logout);
		// With the card number remembered, the login screen opens with the password field showing.
		assertTrue(host.current(LoginActivity.class).findViewById(R.id.edit_pwd).isShown());
	}

	@Test
	public void wrongCredentialsShowTheServersMessageAndAnEmptyCardIsRefused() {
		AppHost host = AppHost.launchApp();
		Jobs.tap(host, R.id.get_started);
		Jobs.tap(host, R.id.btn_login);
		// dialogText gives the message and the button label together.
		assertEquals("[Please enter your card number., OK]", Jobs.dialogText(host));

		try {
			// logIn fails its own checks for an unknown card and throws AssertionError, which is
			// expected here.
			Jobs.logIn(host, "345678913", "whatever");
		} catch (AssertionError expected) {
			// the login screen stays
		}
		Jobs.tapDialog(host, R.id.dialog_positive);
		host.current(LoginActivity.class);

		Jobs.type(host, R.id.edit_pwd, "wrong");
		Jobs.tap(host, R.id.btn_login);
		assertTrue(Jobs.dialogText(host), Jobs.dialogText(host).contains("This card number was not found."));

		AppHost again = Jobs.logIn(AppHost.launchApp(), "123456789", "wrong");
		// A known card with a wrong password gets a count of attempts left instead.
		assertTrue(Jobs.dialogText(again), Jobs.dialogText(again).contains("The password you entered is incorrect. You have 4 attempts left."));
	}

	@Test
	public void editingTheProfileTwentyMinutesAfterLoginAsksForThePasswordAgain() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_account);
		Jobs.tap(host, R.id.my_optimum_edit_account);
		host.current(ProfileEditActivity.class);
		host.back();

		// 21 * 60 * 1000 = 1,260,000 ms, one minute past the twenty in the test's name, so editing
		// must ask for the password again.
		preference().setReAuthenticationTime(System.currentTimeMillis() - 21 * 60 * 1000);
		Jobs.tap(host, R.id.my_optimum_edit_account);
		// logIn on the same host answers that prompt, after which the edit screen opens.
		Jobs.logIn(host, "123456789", "Optimum2018!");
		host.current(ProfileEditActivity.class);
	}
}
