/*
 * Drives the store finder end to end under Robolectric. A typed address is picked, and three
 * stores are expected with a given Bloor address among them. Ticking the parking filter should
 * leave one, whose page marks store 0803 as the favourite. Its call button should end in a tel:
 * intent for the store's number.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;

@RunWith(RobolectricTestRunner.class)
public class StoreFinderJobTest {

	/**
	 * As a class rule it wraps the whole class once, while FreshApp, a plain rule, wraps each
	 * test.
	 */
	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void storesNearATypedAddressAreListedFilteredAndOpenTheirDetails() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_stores);
		host.current(StoreFinderActivity.class);
		Jobs.type(host, R.id.store_search, "Bloor");
		Jobs.waitUntil(host, () -> host.screenTexts().contains("2 Bloor St W, Toronto, ON"));
		Jobs.tapItem(host, R.id.list, "2 Bloor St W, Toronto, ON");

		// the Toronto stores within reach, nearest first
		ListView stores = (ListView) host.current().findViewById(R.id.store_list);
		// The count is awaited rather than read at once, because the list is expected to fill
		// after the address is tapped.
		Jobs.waitUntil(host, () -> stores.getCount() == 3);
		assertTrue(host.screenTexts().contains("2 Bloor St W, Toronto, ON, M4W 3E2"));

		// The right-hand button opens the filter screen here, and on that screen, once the
		// checkbox is set, it leads back to the finder.
		Jobs.tap(host, R.id.btn_right);
		((CheckBox) host.current(StoreFilterActivity.class).findViewById(R.id.checkbox_parking)).setChecked(true);
		Jobs.tap(host, R.id.btn_right);
		host.current(StoreFinderActivity.class);
		// The ListView fetched before filtering is read again, so the finder is expected to keep
		// that view and shrink it to one row.
		assertEquals(1, stores.getCount());

		Jobs.tapItem(host, R.id.store_list, "65 Front St W, Toronto, ON, M5J 1E6");
		host.current(StoreInfoActivity.class);
		Jobs.tap(host, R.id.btn_right);
		// The favourite is checked on the application object, not on the screen.
		assertEquals("0803", ((SDMApplication) RuntimeEnvironment.getApplication()).getFavoriteStore().StoreId);

		Jobs.tap(host, R.id.call);
		Jobs.tapDialog(host, R.id.dialog_positive);
		List<Intent> external = host.externalIntents();
		// Only the newest external intent counts, so intents started earlier in the test don't
		// affect the check.
		assertEquals("tel:416-555-0301", external.get(external.size() - 1).getDataString());
	}
}
