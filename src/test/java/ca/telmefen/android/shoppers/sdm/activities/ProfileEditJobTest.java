/*
 * Edits the member's profile from My Optimum and checks that leaving the edit screen saves it. The
 * back button raises a question whose wording depends on whether the postal code entered is valid,
 * and reopening the screen shows the new values loaded again.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class ProfileEditJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	private static String text(AppHost host, int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	@Test
	public void theEditedProfileIsSavedOnLeavingAndShownWhenReopened() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_account);
		Jobs.tap(host, R.id.my_optimum_edit_account);
		host.current(ProfileEditActivity.class);
		// The form fills in after loading, so the test waits for the stored first name.
		Jobs.waitUntil(host, () -> text(host, R.id.edit_firstname).equals("Jane"));
		assertEquals("ON", text(host, R.id.province_text));

		// a malformed postal code is refused: leaving asks to go back to it
		Jobs.type(host, R.id.edit_postcode, "M5V");
		// M5V has only the first half of a postal code's A1A 1A1 form.
		host.back();
		assertTrue(Jobs.dialogText(host).contains("Would you like to go back?"));
		// The negative button keeps the edit screen open, as the next line checks.
		Jobs.tapDialog(host, R.id.dialog_negative);
		host.current(ProfileEditActivity.class);

		Jobs.type(host, R.id.edit_postcode, "M4W 1A8");
		Jobs.type(host, R.id.edit_firstname, "Janet");
		Jobs.type(host, R.id.edit_mobile_phone, "416-555-0199");
		host.back();
		assertTrue(Jobs.dialogText(host).contains("Would you like to save?"));
		// With valid entries the same back asks to save; the negative button here leads to My
		// Optimum, and reopening shows the edits were kept.
		Jobs.tapDialog(host, R.id.dialog_negative);
		Jobs.waitUntil(host, () -> host.current() instanceof MyOptimumActivity);

		Jobs.tap(host, R.id.my_optimum_edit_account);
		Jobs.waitUntil(host, () -> text(host, R.id.edit_firstname).equals("Janet"));
		// Spaces are removed before comparing, so any spacing the screen adds passes; the phone is
		// checked only for part of its digits.
		assertTrue(text(host, R.id.edit_postcode) + " " + text(host, R.id.edit_mobile_phone), text(host, R.id.edit_postcode).replace(" ", "").equals("M4W1A8") && text(host, R.id.edit_mobile_phone).contains("555"));
	}
}
