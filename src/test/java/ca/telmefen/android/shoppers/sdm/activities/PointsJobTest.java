/*
 * Runs the My Optimum screens against the test API server. Each test logs in the same member and
 * starts from My Optimum with a balance of 24,500 points. Transfers and donations are checked on
 * both sides: the balance on screen and the receiving account's points read back from the server.
 * ApiServerRule is an instance rule, so each test gets its own rule object.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;

@RunWith(RobolectricTestRunner.class)
public class PointsJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	/**
	 * Logs in and opens My Optimum; callers then wait for whatever that screen loads.
	 */
	private static AppHost myOptimum() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_account);
		host.current(MyOptimumActivity.class);
		return host;
	}

	private static String text(AppHost host, int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	@Test
	public void myOptimumShowsThePointsAndTheirValue() {
		AppHost host = myOptimum();
		// The points load after the screen opens, so the test waits until the view is shown before
		// reading it.
		Jobs.waitUntil(host, () -> host.current().findViewById(R.id.my_optimum_points).isShown());
		assertEquals("24,500", text(host, R.id.my_optimum_points));
		assertEquals("Jane", text(host, R.id.my_optimum_name));
	}

	@Test
	public void theHistoryListsTransactionsAndTheCouponsUsed() {
		AppHost host = myOptimum();
		Jobs.tap(host, R.id.my_optimum_account_history);
		Jobs.waitUntil(host, () -> host.current(TransactionHistoryActivity.class).findViewById(R.id.transaction_listview).isShown());
		ListView transactions = (ListView) host.current().findViewById(R.id.transaction_listview);
		assertTrue(transactions.getCount() > 0);

		// The action bar's center-right button switches the history to the coupons used, of which
		// one is expected.
		Jobs.tap(host, R.id.actionbar_center_right_btn);
		Jobs.waitUntil(host, () -> host.current().findViewById(R.id.transaction_coupon_listview).isShown());
		assertEquals(1, ((ListView) host.current().findViewById(R.id.transaction_coupon_listview)).getCount());
	}

	@Test
	public void transferringPointsToAnotherCardLowersTheBalance() {
		AppHost host = myOptimum();
		Jobs.tap(host, R.id.my_optimum_transfer_points);
		host.current(TransferPointsActivity.class);

		// no amount: the screen refuses it before asking the server
		Jobs.type(host, R.id.transfer_points_to_edittext, "234567891");
		Jobs.tap(host, R.id.transfer_points_submit_btn);
		// With no amount the submit raises no dialog at all, so dialogText returns null.
		assertNull(Jobs.dialogText(host));

		// a card the server does not know: its message shows
		Jobs.type(host, R.id.transfer_points_to_edittext, "999999999");
		Jobs.type(host, R.id.transfer_points_amount_edittext, "500");
		Jobs.tap(host, R.id.transfer_points_submit_btn);
		// The first dialog is the confirmation; only after it is accepted does the server answer
		// with its error.
		Jobs.tapDialog(host, R.id.dialog_positive);
		// String.valueOf turns a null result into "null", so the wait doesn't throw while no
		// dialog is up yet.
		Jobs.waitUntil(host, () -> String.valueOf(Jobs.dialogText(host)).contains("This card number was not found."));
		Jobs.tapDialog(host, R.id.dialog_positive);

		Jobs.type(host, R.id.transfer_points_to_edittext, "234567891");
		Jobs.type(host, R.id.transfer_points_amount_edittext, "500");
		Jobs.tap(host, R.id.transfer_points_submit_btn);
		assertTrue(Jobs.dialogText(host).contains("Transfer 500 points to card 234567891?"));
		Jobs.tapDialog(host, R.id.dialog_positive);
		// 24,500 minus 500 leaves 24,000; the receiving card ends at 3,500, so it held 3,000
		// before.
		Jobs.waitUntil(host, () -> text(host, R.id.transfer_points_balance).equals("24,000 points"));
		assertEquals(3500, api.server().getPoints("234567891"));

		host.back();
		// Back on My Optimum the balance is read again and shows the lower figure.
		Jobs.waitUntil(host, () -> text(host, R.id.my_optimum_points).equals("24,000"));

		Jobs.tap(host, R.id.my_optimum_account_history);
		Jobs.waitUntil(host, () -> host.current(TransactionHistoryActivity.class).findViewById(R.id.transaction_listview).isShown());
		assertTrue(host.screenTexts().containsAll(java.util.Arrays.asList("Transfer to 234567891", "Online")));
	}

	@Test
	public void donatingPointsGivesThemToTheCharityChosen() {
		AppHost host = myOptimum();
		Jobs.tap(host, R.id.my_optimum_donate_points);
		Jobs.tap(host, R.id.transfer_points_charity);
		// The charity list arrives in a dialog that appears later, so the test waits for it.
		Jobs.waitUntil(host, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ListView charities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Index 1 picks the second charity in the list.
		charities.performItemClick(charities.getChildAt(1), 1, 1);
		host.settle();
		assertEquals("Women's Health Fund", text(host, R.id.transfer_points_charity));

		// more than the member has: the screen refuses it
		Jobs.type(host, R.id.transfer_points_amount_edittext, "30000");
		// 30,000 exceeds the 24,500 balance.
		Jobs.tap(host, R.id.transfer_points_submit_btn);
		assertTrue(Jobs.dialogText(host).contains("Donate: you don't have that many points."));
		Jobs.tapDialog(host, R.id.dialog_positive);

		Jobs.type(host, R.id.transfer_points_amount_edittext, "1000");
		Jobs.tap(host, R.id.transfer_points_submit_btn);
		Jobs.tapDialog(host, R.id.dialog_positive);
		// 24,500 minus the 1,000 donated leaves 23,500, and the charity's account 900000002 holds
		// exactly the 1,000 given.
		Jobs.waitUntil(host, () -> text(host, R.id.transfer_points_balance).equals("23,500 points"));
		assertEquals(1000, api.server().getPoints("900000002"));
	}
}
