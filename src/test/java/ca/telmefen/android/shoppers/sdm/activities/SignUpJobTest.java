/*
 * Covers joining and reaching the card. A new member fills the sign-up form and ends up logged in
 * on Home with a welcome, the form refuses a bad e-mail and unequal passwords, and a guest who
 * opens the card is sent through login and back to it. The API server is a class rule shared by
 * the three tests, while FreshApp runs around each.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;

@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void aNewMemberJoinsAndIsLoggedIn() {
		AppHost host = AppHost.launchApp();
		Jobs.tap(host, R.id.get_started);
		Jobs.tap(host, R.id.btn_join);
		host.current(SignUpActivity.class);
		Jobs.type(host, R.id.edit_firstname, "Nora");
		Jobs.type(host, R.id.edit_lastname, "Singh");
		Jobs.type(host, R.id.edit_email, "nora.singh@example.com");
		Jobs.type(host, R.id.edit_pwd, "Green-Tea-42");
		Jobs.type(host, R.id.edit_confirm_pwd, "Green-Tea-42");
		Jobs.tap(host, R.id.btn_join);

		// The member is logged in as soon as joining returns, with no login screen in between.
		assertTrue(SDMPreference.getInstance(RuntimeEnvironment.getApplication()).isLogin());
		host.current(HomeActivity.class);

		// welcomed with the new card number and offered a plastic card
		assertTrue(Jobs.dialogText(host), Jobs.dialogText(host).contains("Welcome to Optimum"));
		// Accepting the plastic card offer shows a confirming toast once the request completes, so
		// the test waits for it.
		Jobs.tapDialog(host, R.id.dialog_positive);
		Jobs.waitUntil(host, () -> "Your plastic card is on its way.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFormRefusesABadEmailAndUnmatchedPasswords() {
		AppHost host = AppHost.launchApp();
		Jobs.tap(host, R.id.get_started);
		Jobs.tap(host, R.id.btn_join);
		Jobs.type(host, R.id.edit_firstname, "Nora");
		Jobs.type(host, R.id.edit_lastname, "Singh");
		Jobs.type(host, R.id.edit_email, "nora.singh");
		Jobs.tap(host, R.id.btn_join);
		// dialogText renders the dialog's texts as a bracketed list, message first and button
		// label last.
		assertEquals("[Please enter a valid e-mail address., OK]", Jobs.dialogText(host));
		Jobs.tapDialog(host, R.id.dialog_positive);

		Jobs.type(host, R.id.edit_email, "nora.singh@example.com");
		Jobs.type(host, R.id.edit_pwd, "Green-Tea-42");
		Jobs.type(host, R.id.edit_confirm_pwd, "Green-Tea-43");
		Jobs.tap(host, R.id.btn_join);
		assertEquals("[The passwords don't match., OK]", Jobs.dialogText(host));
		// The mismatch keeps the member on the form.
		host.current(SignUpActivity.class);
	}

	@Test
	public void theCardScreenAsksALoggedOutMemberToLogInAndReturnsToTheCard() {
		AppHost host = AppHost.launchApp();
		Jobs.tap(host, R.id.get_started);
		// Continue enters as a guest without logging in.
		Jobs.tap(host, R.id.btn_continue);
		host.current(HomeActivity.class);
		Jobs.tap(host, R.id.btn_right);
		// A guest opening the card with the right button is sent to the no-access screen.
		host.current(NoAccessActivity.class);
		Jobs.tap(host, R.id.btn_login);
		Jobs.logIn(host, "123456789", "Optimum2018!");
		// After logging in, the app returns to the card screen rather than Home.
		host.current(DigitalCardActivity.class);
	}
}
