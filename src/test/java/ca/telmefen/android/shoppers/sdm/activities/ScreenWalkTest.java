/*
 * Walks from the first screen through login, Home, its bar icons, the card, points transfer,
 * settings and logout, moving only by Jobs.touch and dragUp, so each control must lie on a 360x740
 * dp screen and take the touch. The API server rule is shared by the class, while FreshApp applies
 * to each test; each host.current(Class) call follows the touch meant to open that screen.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;

/** From the start, by touch, on a phone of 360 by 740 dp: each control on the way lies on the screen and takes the touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

	/**
	 * One API server serves every test of the class.
	 */
	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	/**
	 * A new FreshApp is made for each test.
	 */
	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void theWaysInFromTheStartCanBeTouched() {
		AppHost host = AppHost.launchApp();
		Jobs.touch(host, R.id.get_started);
		Jobs.touch(host, R.id.btn_join);
		host.current(SignUpActivity.class);
		host.back();
		((EditText) host.current().findViewById(R.id.card_view_number).findViewById(R.id.edit_card_num)).setText("123456789");
		// With the card in, the first login tap moves to the password step; forgot password there
		// opens a dialog whose positive button touch finds before the activity's views.
		Jobs.touch(host, R.id.btn_login);
		Jobs.touch(host, R.id.btn_forgot_pwd);
		Jobs.touch(host, R.id.dialog_positive);
		Jobs.type(host, R.id.edit_pwd, "Optimum2018!");
		Jobs.touch(host, R.id.btn_login);
		host.current(HomeActivity.class);
		// the tooltip comes once Home's data is in, a moment after the screen; closed while it still slides in, it stays
		// up (the slide-in takes the close's animation over): the member closes it again while it shows
		View tooltip = host.current().findViewById(R.id.tooltip);
		View close = tooltip.findViewById(R.id.tooltip_close);
		// touch rejects 0-px views, so the test waits until the close button has laid out with a
		// width.
		Jobs.waitUntil(host, () -> close.isShown() && close.getWidth() > 0);
		// At most three closes, each followed by up to ten settles for the tooltip to go.
		for (int closes = 0; tooltip.isShown() && closes < 3; closes++) {
			Jobs.touch(host, close);
			for (int wait = 0; wait < 10 && tooltip.isShown(); wait++) {
				host.settle();
			}
		}

		Jobs.touch(host, R.id.icon_coupon);
		host.current(CouponActivity.class);
		Jobs.touch(host, R.id.icon_flyer);
		host.current(SmartAddrActivity.class);
		host.back();
		Jobs.touch(host, R.id.icon_stores);
		host.current(StoreFinderActivity.class);
		host.back();
		Jobs.touch(host, R.id.icon_home);
		host.current(HomeActivity.class);
		Jobs.touch(host, R.id.btn_right);
		host.current(DigitalCardActivity.class);
		host.back();
		Jobs.touch(host, R.id.bar_container);
		Jobs.touch(host, R.id.my_optimum_transfer_points);
		Jobs.touch(host, R.id.transfer_points_submit_btn);
		host.current(TransferPointsActivity.class);
		host.back();
		host.back();

		// The bottom bar is dragged up 300 px so its menu icons lie on the screen, and the drag is
		// repeated before logout rather than relying on the menu staying open.
		Jobs.dragUp(host, R.id.navigation_panel, 300);
		Jobs.touch(host, R.id.icon_settings);
		Jobs.touch(host, R.id.settings_noti_all);
		// Touching the all-notifications control must have turned that preference off.
		assertFalse(SDMPreference.getInstance(host.current(SettingsActivity.class)).getAllNotificationSetting());
		host.back();
		Jobs.dragUp(host, R.id.navigation_panel, 300);
		Jobs.touch(host, R.id.icon_logout);
		Jobs.touch(host, R.id.dialog_negative);
	}
}
