/*
 * Robolectric job tests of the flyer. They cover the closest store's flyer with its list, page,
 * category and zoom views, an offer's details fetched by id, and picking a store by typed address
 * when no location is known. The mass offers list is tested as well. Here ApiServerRule is an
 * ordinary rule, applied around each test rather than once for the class.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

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
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.FlyerByPageView;

@RunWith(RobolectricTestRunner.class)
public class FlyerJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void theFlyerOfTheClosestStoreShowsItsPagesAndOffers() {
		// Logging in near Yonge and Bloor gives the app a location, so the flyer icon leads
		// straight to FlyerActivity rather than to the address screen of the third test.
		AppHost host = Jobs.logInNearYongeAndBloor();
		Jobs.tap(host, R.id.icon_flyer);
		host.current(FlyerActivity.class);
		Jobs.waitUntil(host, () -> host.screenTexts().contains("L'Oréal Paris cosmetics"));
		Jobs.tapText(host, "Add to list");
		assertTrue(host.screenTexts().contains("Added to list"));
		// Only OfferId is set, so this check relies on the shopping list matching by id; O1 is
		// taken as the id of the L'Oréal offer just added.
		Offer loreal = new Offer();
		loreal.OfferId = "O1";
		assertTrue(DatabaseUtils.isInShoppingList(host.current(), loreal));

		Jobs.tapItem(host, R.id.flyer_by_page_gridview, "Olay Regenerist");
		host.current(FlyerOfferDetailsActivity.class);
		assertTrue(host.screenTexts().contains("50 mL moisturizer"));
		Jobs.tap(host, R.id.offer_add_btn);
		Offer olay = new Offer();
		olay.OfferId = "O2";
		assertTrue(DatabaseUtils.isInShoppingList(host.current(), olay));
		host.back();

		Jobs.tapText(host, "By category");
		assertTrue(host.screenTexts().containsAll(java.util.Arrays.asList("Beauty", "Health", "Household")));
		Jobs.tapText(host, "By page");
		// the member drags the offers down to see the whole page, then zooms into it
		((FlyerByPageView) host.current().findViewById(R.id.flyer_by_page)).scrollDrawer(0);
		Jobs.tap(host, R.id.flyer_by_page_zoom_btn);
		host.current(FlyerZoomPageActivity.class);
	}

	@Test
	public void theDetailsOfAnOfferNotKeptOnTheDeviceComeFromTheServer() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		// as the flyer's views open an offer: by its id alone
		host.open(new Intent(host.current(), FlyerOfferDetailsActivity.class).putExtra("EXTRA_OFFER_ID", "O3"));
		host.current(FlyerOfferDetailsActivity.class);
		assertTrue(host.screenTexts().contains("40 capsules"));
	}

	@Test
	public void withoutALocationTheMemberTypesAnAddressAndGetsTheFlyerOfTheStoreThere() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_flyer);
		host.current(SmartAddrActivity.class);
		Jobs.type(host, R.id.smart_addr, "Bloor");
		// Suggestions for the typed text arrive asynchronously, so the test waits for the address
		// before tapping it.
		Jobs.waitUntil(host, () -> host.screenTexts().contains("2 Bloor St W, Toronto, ON"));
		Jobs.tapItem(host, R.id.list, "2 Bloor St W, Toronto, ON");
		host.current(FlyerActivity.class);
		Jobs.waitUntil(host, () -> host.screenTexts().contains("L'Oréal Paris cosmetics"));
		// Picking the address sets the application's closest store, whose flyer is then shown.
		assertEquals("Yonge & Bloor", ((SDMApplication) RuntimeEnvironment.getApplication()).getClosestStore().Name);
	}

	@Test
	public void theMassOffersListLeadsToAnOffersDetails() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("sdm://massoffers")));
		RecyclerView offers = (RecyclerView) host.current(MassOffersActivity.class).findViewById(R.id.offer_list);
		// The list fills asynchronously; the test waits for exactly two rows, and the second is
		// clicked.
		Jobs.waitUntil(host, () -> offers.getChildCount() == 2);
		offers.getChildAt(1).performClick();
		host.settle();
		host.current(MassOfferDetailsActivity.class);
		assertTrue(host.screenTexts().contains("Free tote bag"));
	}
}
