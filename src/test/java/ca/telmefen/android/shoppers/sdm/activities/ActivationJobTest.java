/*
 * Drives the activation of a card through its screens against an API server. enterCard and
 * finishActivation hold the steps the tests share. The first types a card number on the login
 * screen. The second walks the profile, password and consent steps, then asserts the member is
 * logged in on Home. Which screen follows the card number depends on the card: one card offers
 * identity choices, the other opens ActivateActivity at once.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {

	/**
	 * A plain rule, so it is applied around each test separately rather than once for the class.
	 */
	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	private static AppHost enterCard(String card) {
		AppHost host = AppHost.launchApp();
		Jobs.tap(host, R.id.get_started);
		((EditText) host.current().findViewById(R.id.card_view_number).findViewById(R.id.edit_card_num)).setText(card);
		Jobs.tap(host, R.id.btn_login);
		return host;
	}

	/** The steps after the identity is known: profile, password, consent. */
	private static void finishActivation(AppHost host) {
		Jobs.tap(host, R.id.btn_step2);
		Jobs.type(host, R.id.edit_pwd, "Blue-Moon-77");
		Jobs.type(host, R.id.edit_confirm_pwd, "Blue-Moon-77");
		Jobs.tap(host, R.id.btn_step3);
		Jobs.type(host, R.id.edit_phone, "4165550123");
		((RadioButton) host.current().findViewById(R.id.radio_yes)).setChecked(true);
		Jobs.tap(host, R.id.btn_step4);
		assertTrue(SDMPreference.getInstance(RuntimeEnvironment.getApplication()).isLogin());
		host.current(HomeActivity.class);
	}

	@Test
	public void aNewCardIsActivatedByVerifyingTheMembersIdentity() {
		AppHost host = enterCard("345678912");
		Jobs.tap(host, R.id.btn_verify_identity);
		host.current(ActivateActivity.class);
		Jobs.tap(host, R.id.dont_know);
		Jobs.type(host, R.id.edit_postcode, "M4W 1A8");
		Jobs.tap(host, R.id.btn_step1);
		finishActivation(host);
	}

	@Test
	public void theActivationEmailLinkResumesTheActivation() {
		AppHost host = enterCard("345678912");
		Jobs.tap(host, R.id.btn_send_email);
		assertTrue(Jobs.dialogText(host), Jobs.dialogText(host).contains("An e-mail to activate your account was sent to"));
		List<JsonObject> outbox = api.server().getOutbox();
		// The newest outbox entry is the e-mail just sent; its Link field is opened as an
		// ACTION_VIEW link in a new host.
		AppHost link = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(outbox.get(outbox.size() - 1).get("Link").getAsString())));
		link.current(ActivateActivity.class);
		finishActivation(link);
	}

	@Test
	public void aWrongAnswerCountsDownTheTries() {
		AppHost host = enterCard("456789123");
		// This card goes straight to ActivateActivity, without the identity-choice step of the
		// first test.
		host.current(ActivateActivity.class);
		Jobs.type(host, R.id.edit_postcode, "H0H 0H0");
		Jobs.tap(host, R.id.btn_step1);
		assertTrue(Jobs.dialogText(host), Jobs.dialogText(host).contains("The information you entered does not match our records."));
		// The remaining-tries line must also show on the screen itself, not only in the dialog.
		assertTrue(host.screenTexts().contains("You have 4 tries left."));
	}
}
