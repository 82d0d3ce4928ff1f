/*
 * Covers loading coupons to the card and removing them, through the list, the detail screen, an
 * e-mailed link, load-all and the dollar-off filter. Each server-backed step is followed by
 * waitUntil on a screen text or on the count of clipped coupons in the app's database, not by a
 * fixed delay. Card 123456789 already has one coupon on it: one load from the detail screen makes
 * the count 2.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;

@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void aCouponLoadedToTheCardShowsOnTheCardAfterARefreshAndCanBeRemoved() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "234567891", "Secret#2018");
		Jobs.tap(host, R.id.icon_coupon);
		CouponActivity coupons = host.current(CouponActivity.class);
		Jobs.tapText(host, "Load to card");
		// The load finishes in the background, so the count is polled until it reaches 1.
		Jobs.waitUntil(host, () -> DatabaseUtils.getNumberOfClippedCoupons(coupons) == 1);

		// The refresh is called directly on the activity; settle lets its work finish before the
		// count is read again.
		coupons.onRefresh();
		host.settle();
		assertEquals(1, DatabaseUtils.getNumberOfClippedCoupons(coupons));
		Jobs.tap(host, R.id.btn_right);
		host.current(DigitalCardActivity.class);
		assertTrue(host.screenTexts().contains("$5 OFF"));

		Jobs.tapText(host, "Remove from card");
		// The count is read through whichever screen is current, here the card screen.
		Jobs.waitUntil(host, () -> DatabaseUtils.getNumberOfClippedCoupons(host.current()) == 0);
		host.back();
		host.current(CouponActivity.class).onRefresh();
		// Seeing "Load to card" on the list again confirms that the removal reached the list.
		Jobs.waitUntil(host, () -> host.screenTexts().contains("Load to card"));
		assertEquals(0, DatabaseUtils.getNumberOfClippedCoupons(host.current()));
	}

	@Test
	public void aCouponEmailedToTheMemberLoadsToTheCardFromItsLink() {
		// Opened with no one logged in; the link names the card only by its secureCardNumber
		// parameter.
		AppHost link = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
				"http://localhost:8780/sdm-api-prod/load-to-card?action=l2c&couponId=C101&secureCardNumber=5d8e0b7c6a2f4e19b3c0d4a8e6f1b2c7")));
		link.current(LoadingCouponByEmailActivity.class);
		Jobs.waitUntil(link, () -> link.screenTexts().contains("Coupon loaded to your card"));

		AppHost host = Jobs.logIn(AppHost.launchApp(), "234567891", "Secret#2018");
		// Right after logging in, the coupon loaded from the link is already on the card.
		assertEquals(1, DatabaseUtils.getNumberOfClippedCoupons(host.current()));
	}

	@Test
	public void aCouponsDetailLoadsItAndLoadAllLoadsTheRest() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_coupon);
		CouponActivity coupons = host.current(CouponActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
		// performItemClick takes the row view, the position and the id; row 0 is the first coupon
		// shown.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		host.current(CouponDetailActivity.class);
		Jobs.tapText(host, "Load to card");
		Jobs.waitUntil(host, () -> DatabaseUtils.getNumberOfClippedCoupons(coupons) == 2);

		host.back();
		Jobs.tapText(host, "Other");
		// The Other tab holds 5 coupons before load-all.
		assertTrue(host.screenTexts().contains("5 coupons"));
		Jobs.tapText(host, "Load all");
		// the four other coupons join the two on the card
		Jobs.waitUntil(host, () -> DatabaseUtils.getNumberOfClippedCoupons(coupons) == 6);
	}

	@Test
	public void theFilterShowsOnlyDollarOffCoupons() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_coupon);
		Jobs.tapText(host, "Other");
		assertTrue(host.screenTexts().contains("5 coupons"));
		Jobs.tapText(host, "Filter");
		host.current(CouponFilterActivity.class);
		Jobs.tap(host, R.id.radio_dollar_off);
		Jobs.tapText(host, "Done");
		host.current(CouponActivity.class);
		// The dollar-off filter leaves 2 of the 5.
		assertTrue(host.screenTexts().contains("2 coupons"));
		assertTrue(host.screenTexts().contains("$3 OFF"));

		// the filter leaves the tab's list whole: back on it, all five show again
		Jobs.tapText(host, "For you");
		Jobs.tapText(host, "Other");
		assertTrue(host.screenTexts().contains("5 coupons"));
	}
}
