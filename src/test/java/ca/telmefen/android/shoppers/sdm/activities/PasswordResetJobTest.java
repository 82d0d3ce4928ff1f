/*
 * Drives the password reset through the app's screens against the test API server. One test asks
 * for a reset from the login screen, reads the link the server mailed, opens it as a VIEW intent,
 * sets a new password and logs in with it. The other opens the reset screen directly and checks
 * its hints. The server comes from a class rule, so both tests share one server, while FreshApp is
 * applied around each test.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetJobTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	/**
	 * Text of the current activity's hint view, where the reset screen reports length and
	 * strength.
	 */
	private static String hint(AppHost host) {
		return ((TextView) host.current().findViewById(R.id.hint)).getText().toString();
	}

	@Test
	public void theEmailedLinkSetsANewPasswordThatLogsIn() {
		AppHost host = AppHost.launchApp();
		Jobs.tap(host, R.id.get_started);
		((EditText) host.current().findViewById(R.id.card_view_number).findViewById(R.id.edit_card_num)).setText("123456789");
		Jobs.tap(host, R.id.btn_login);
		Jobs.tap(host, R.id.btn_forgot_pwd);
		assertTrue(Jobs.dialogText(host), Jobs.dialogText(host).contains("An e-mail to reset your password was sent to j*****e@example.com."));

		List<com.google.gson.JsonObject> outbox = api.server().getOutbox();
		// The shared server's outbox may hold earlier mail, so the last entry is the one just
		// sent; its Link field is the reset URL.
		String link = outbox.get(outbox.size() - 1).get("Link").getAsString();
		AppHost reset = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		reset.current(ResetPasswordActivity.class);
		Jobs.type(reset, R.id.edit_pwd, "Sunny-Day-2026");
		assertEquals("Password strength: strong", hint(reset));
		Jobs.type(reset, R.id.edit_confirm_pwd, "Sunny-Day-2026");
		Jobs.tap(reset, R.id.btn_continue);
		Jobs.tapDialog(reset, R.id.dialog_positive);

		// Landing on Home after logging in with the new password shows the server stored it.
		Jobs.logIn(reset, "123456789", "Sunny-Day-2026").current(HomeActivity.class);
	}

	@Test
	public void theScreenRatesAndRefusesPasswords() {
		api.server().getOutbox();
		AppHost reset = AppHost.launch(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://localhost:8780/sdm-api-prod/reset-password/not-a-token")));
		Jobs.type(reset, R.id.edit_pwd, "abc1");
		// Four typed characters leave 4 to go, so the count runs toward eight characters.
		assertEquals("4 characters left", hint(reset));
		Jobs.type(reset, R.id.edit_pwd, "password1");
		assertEquals("Password strength: weak", hint(reset));
		Jobs.type(reset, R.id.edit_confirm_pwd, "password2");
		Jobs.tap(reset, R.id.btn_continue);
		// The mismatch is reported in the confirmation field's own hint view.
		assertEquals("The passwords don't match.", ((TextView) reset.current().findViewById(R.id.hint_confirm)).getText().toString());
	}
}
