package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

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

	@Test
	public void aCouponEmailedToTheMemberLoadsToTheCardFromItsLink() {
		AppHost link = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
				"http://localhost:8780/sdm-api-prod/load-to-card?action=l2c&couponId=C101&secureCardNumber=5d8e0b7c6a2f4e19b3c0d4a8e6f1b2c7")));
		link.current(LoadingCouponByEmailActivity.class);
		Jobs.waitUntil(link, () -> link.screenTexts().contains("Coupon loaded to your card"));

		AppHost host = Jobs.logIn(AppHost.launchApp(), "234567891", "Secret#2018");
		assertEquals(1, DatabaseUtils.getNumberOfClippedCoupons(host.current()));
	}
}
