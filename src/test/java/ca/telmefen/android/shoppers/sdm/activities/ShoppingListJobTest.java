/*
 * Exercises the shopping list, which mixes coupons the member has loaded with items typed in.
 * Items are added, checked, shared through a chooser and cleared, and a coupon swiped away is
 * unclipped on the server while typed items stay.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.views.ShoppingListRow;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobTest {

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	private static AppHost shoppingList() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_shopping_list);
		host.current(ShoppingListActivity.class);
		return host;
	}

	/**
	 * The right action button opens the add row, Done submits the text, and the row hiding marks
	 * the item as added.
	 */
	private static void addItem(AppHost host, String name) {
		Jobs.tap(host, R.id.btn_right);
		EditText field = (EditText) host.current().findViewById(R.id.slist_add_layout).findViewById(R.id.slist_edittext);
		field.setText(name);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Jobs.waitUntil(host, () -> !host.current().findViewById(R.id.slist_add_layout).isShown());
	}

	@Test
	public void loadedCouponsAndTypedItemsMakeTheListWhichCanBeCheckedSharedAndCleared() {
		AppHost host = shoppingList();
		// The loaded coupon is on the list from the start.
		assertTrue(host.screenTexts().toString(), host.screenTexts().contains("20X THE POINTS"));
		addItem(host, "Milk");

		// Tapping an item checks it; leaving and reopening the list shows the check was kept.
		Jobs.tapItem(host, R.id.slist_listview, "Milk");
		host.back();
		Jobs.tap(host, R.id.icon_shopping_list);
		assertTrue(((ShoppingListRow) Jobs.item(host, R.id.slist_listview, "Milk")).isChecked());

		Jobs.tap(host, R.id.slist_share_btn);
		// The app starts a chooser, whose EXTRA_INTENT holds the actual share intent with the list
		// as EXTRA_TEXT.
		Intent share = host.externalIntents().get(host.externalIntents().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// Each shared line starts with " - ", and the coupon is written in a different case than
		// on screen.
		assertTrue(text, text.contains(" - Milk") && text.contains(" - 20x the points"));

		Jobs.tap(host, R.id.slist_clear_all_btn);
		// The negative button confirms the clearing here, after which the empty-list layout shows.
		Jobs.tapDialog(host, R.id.dialog_negative);
		assertTrue(host.screenTexts().toString(), host.current().findViewById(R.id.slist_no_result_layout).isShown());
	}

	@Test
	public void swipingALoadedCouponOffTheListUnloadsIt() {
		AppHost host = shoppingList();
		addItem(host, "Milk");
		Jobs.swipeItem(host, R.id.slist_listview, "20X THE POINTS");
		// The wait polls the server until coupon C100 is gone from the member's clipped coupons.
		Jobs.waitUntil(host, () -> !api.server().getClipped("123456789").contains("C100"));
		assertTrue(host.screenTexts().contains("Milk"));
	}
}
