package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import ca.telmefen.android.shoppers.sdm.ApiServerRule;
import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;

@RunWith(RobolectricTestRunner.class)
public class DigitalCardJobTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void tapToScanShowsTheCardNumberAsAUpcABarcode() throws Exception {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.btn_right);
		Jobs.tap(host, R.id.digital_card_tap_to_scan);
		// The barcode view is filled asynchronously, so the test waits until it is shown before
		// taking its bitmap.
		Jobs.waitUntil(host, () -> host.current().findViewById(R.id.digital_card_barcode).isShown());

		Bitmap barcode = ((BitmapDrawable) ((ImageView) host.current().findViewById(R.id.digital_card_barcode)).getDrawable()).getBitmap();
		int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
		// The stride equals the width, so pixels holds the whole bitmap row by row, the layout
		// RGBLuminanceSource reads.
		barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
		// decode throws when no barcode is found, which fails the test. With the login's 123456789
		// after the head 60, the UPC-A check is worked out this way: odd places 6+1+3+5+7+9 = 31,
		// times 3 = 93. Adding the even places 0+2+4+6+8 = 20 gives 113, so the check digit is 7.
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText();
		// the barcode head, the card number and the UPC-A check digit
		assertEquals("601234567897", read);
	}

	@Test
	public void theScanCardLinkTurnsTheCardOnlyOnce() {
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("sdm://scancard")));
		Jobs.waitUntil(host, () -> host.current(DigitalCardActivity.class).findViewById(R.id.digital_card_barcode).isShown());

		// The link has already turned the card; this tap turns it back and hides the barcode.
		Jobs.tap(host, R.id.digital_card_tap_to_scan);
		Jobs.waitUntil(host, () -> !host.current().findViewById(R.id.digital_card_barcode).isShown());

		ListView list = (ListView) host.current().findViewById(R.id.digital_card_listview);
		// Position 1 needs at least two laid-out rows; the click opens that coupon's details, and
		// coming back must leave the card's list enabled.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		host.settle();
		host.current(CouponDetailActivity.class);
		host.back();
		// the card's face stays up: its coupons can still be opened
		assertTrue(host.current(DigitalCardActivity.class).findViewById(R.id.digital_card_listview).isEnabled());
	}

	@Test
	public void layingThePhoneFaceDownOpensTheCard() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is added before the app launches, so it already exists when the app
		// registers its listeners.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		// in the background the app stops watching the phone's position, and watches it again once back
		host.home();
		assertTrue(shadowSensors.getListeners().isEmpty());
		host.reopen();

		for (int reading = 0; reading < 2; reading++) {
			// A reading of 0, 0, -9.8 puts gravity wholly along the negative z axis, the reading
			// of a phone lying face down; the same reading is sent twice.
			SensorEvent faceDown = SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, -9.8f}).build();
			shadowSensors.sendSensorEventToListeners(faceDown);
		}
		// Settling lets the app act on the readings before the current activity is checked.
		host.settle();
		host.current(CardAccessActivity.class);
	}
}
