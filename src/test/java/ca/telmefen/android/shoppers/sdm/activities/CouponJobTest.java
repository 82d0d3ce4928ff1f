package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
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

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void aCouponLoadedToTheCardShowsOnTheCardAfterARefreshAndCanBeRemoved() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "234567891", "Secret#2018");
		Jobs.tap(host, R.id.icon_coupon);
		CouponActivity coupons = host.current(CouponActivity.class);
		Jobs.tapText(host, "Load to card");
		Jobs.waitUntil(host, () -> DatabaseUtils.getNumberOfClippedCoupons(coupons) == 1);

		coupons.onRefresh();
		host.settle();
		assertEquals(1, DatabaseUtils.getNumberOfClippedCoupons(coupons));
		Jobs.tap(host, R.id.btn_right);
		host.current(DigitalCardActivity.class);
		assertTrue(host.screenTexts().contains("$5 OFF"));

		Jobs.tapText(host, "Remove from card");
		Jobs.waitUntil(host, () -> DatabaseUtils.getNumberOfClippedCoupons(host.current()) == 0);
		host.back();
		host.current(CouponActivity.class).onRefresh();
		Jobs.waitUntil(host, () -> host.screenTexts().contains("Load to card"));
		assertEquals(0, DatabaseUtils.getNumberOfClippedCoupons(host.current()));
	}
}
