/*
 * Runs the in-aisle beacon job end to end under Robolectric. With location and Bluetooth granted
 * and enabled, a logged-in member's app runs one BLE scan. A synthetic iBeacon result fed to that
 * scan's callback must post the aisle's notification. The visit must outlive a short silence and
 * end after a long one, and the notification's intent must open the deck's web page. A RoverServer
 * runs on its default port around each test, while the API server rule is shared by the class.
 */
package ca.telmefen.android.shoppers.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import ca.telmefen.android.shoppers.sdm.activities.BeaconWebViewActivity;
import co.elsavia.core.model.RVVisit;
import rover.RoverServer;

@RunWith(RobolectricTestRunner.class)
public class InAisleJobTest {

	@ClassRule
	public static final ApiServerRule api = new ApiServerRule();

	@Rule
	public final FreshApp freshApp = new FreshApp();

	private RoverServer rover;

	@Before
	public void startRoverService() throws IOException {
		rover = RoverServer.start(RoverServer.DEFAULT_PORT);
	}

	@After
	public void stopRoverService() {
		rover.stop();
	}

	/** The advertisement of an iBeacon of the app's UUID: Apple's manufacturer data 0x02 0x15, UUID, major, minor, power. */
	private static ScanResult iBeacon(int major, int minor) {
		// The record is 30 bytes: 9 header bytes, 16 for the UUID, 2 each for major and minor, and
		// 1 for the power.
		UUID uuid = UUID.fromString("2EE4FA7F-6AF2-4F85-95CF-71D17C7D6B4D");
		ByteBuffer record = ByteBuffer.allocate(30);
		record.put(new byte[] {2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
		record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		// ByteBuffer is big-endian by default, so major and minor are written high byte first; the
		// short cast keeps only their low 16 bits.
		record.putShort((short) major).putShort((short) minor).put((byte) -59);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record.array()), -60, 0);
	}

	@Test
	public void enteringAnAisleWithADeckNotifiesAndOpensTheDecksPage() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);

		AppHost host = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(host, R.id.icon_account);
		// The callbacks are copied so the list used below stays fixed if the app later starts or
		// stops scans; exactly one scan must be running once the account icon is tapped.
		List<ScanCallback> scans = List.copyOf(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
		assertEquals(1, scans.size());

		// The beacon with major 100 and minor 1 is the one the vitamins aisle title and text below
		// are checked against.
		scans.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, iBeacon(100, 1));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so the test polls until one exists before
		// reading the first.
		ApiServerRule.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Vitamins and supplements", shadowOf(notification).getContentTitle().toString());
		assertEquals("20x the points on vitamins in this aisle today", shadowOf(notification).getContentText().toString());

		// the shopper walks away: the beacon is no longer seen, and the visit ends once its keep-alive time has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		host.settle();
		// After 31 seconds without the beacon the visit still exists; only after a further 30
		// minutes is it gone.
		assertNotNull(RVVisit.getLatestVisit(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		host.settle();
		assertNull(RVVisit.getLatestVisit(app));

		// The saved intent is the one wrapped in the notification's PendingIntent; launching it
		// acts as the member's tap on the notification.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		AppHost page = AppHost.launch(opened);
		page.current(BeaconWebViewActivity.class);
		// The URL is passed as the assertion message so a failure shows its actual value; only the
		// prefix is fixed, since the id after it is not checked.
		assertTrue(opened.getStringExtra("WEBVIEW_URL"),
				opened.getStringExtra("WEBVIEW_URL").startsWith("http://localhost:8781/rover/pages/vitamins.html?id="));
		assertTrue(page.screenTexts().contains("Vitamins and supplements"));
	}
}
