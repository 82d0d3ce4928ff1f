/*
 * Checks how the app behaves when the API server is down or failing; the test starts, stops and
 * restarts servers itself on the default port. The first test stores an item while online and then
 * stops the server. It checks that the shopping list and the card still open from the offline
 * screen. It then restarts the server and follows reload into a new login. The second test answers
 * HTTP 500 on every path until the app shows its error screen, then starts SdmApiServer in its
 * place.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import ca.telmefen.android.shoppers.sdm.AppHost;
import ca.telmefen.android.shoppers.sdm.FreshApp;
import ca.telmefen.android.shoppers.sdm.Jobs;
import ca.telmefen.android.shoppers.sdm.R;
import sdmapi.SdmApiServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

	@Rule
	public final FreshApp freshApp = new FreshApp();

	@Test
	public void withoutTheServerTheCardAndShoppingListStillOpenAndTryAgainReachesItOnceItIsBack() throws Exception {
		SdmApiServer server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
		AppHost first = Jobs.logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
		Jobs.tap(first, R.id.icon_shopping_list);
		Jobs.tap(first, R.id.btn_right);
		EditText item = (EditText) first.current().findViewById(R.id.slist_add_layout).findViewById(R.id.slist_edittext);
		item.setText("Milk");
		// Done on the keyboard submits the item; the add layout hiding marks it as saved.
		item.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Jobs.waitUntil(first, () -> !first.current().findViewById(R.id.slist_add_layout).isShown());
		// Stopped only after the item is saved, so the later launches find no server.
		server.stop();

		AppHost host = AppHost.launchApp();
		host.current(OfflineActivity.class);
		Jobs.tap(host, R.id.shopping_list);
		host.current(ShoppingListActivity.class);
		assertTrue(host.current().findViewById(R.id.offline_bar).isShown());
		// The item typed while online is still listed.
		assertTrue(host.screenTexts().contains("Milk"));

		host = AppHost.launchApp();
		Jobs.tap(host, R.id.scan_my_card);
		host.current(DigitalCardActivity.class);
		assertTrue(host.current().findViewById(R.id.offline_bar).isShown());

		AppHost offline = AppHost.launchApp();
		offline.current(OfflineActivity.class);
		server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
		try {
			// the restarted server no longer knows the session: the app asks to log in again
			Jobs.tap(offline, R.id.reload);
			// String.valueOf turns a null text, seen before any dialog shows, into "null" instead
			// of throwing.
			Jobs.waitUntil(offline, () -> String.valueOf(Jobs.dialogText(offline)).contains("Your session has expired."));
			Jobs.tapDialog(offline, R.id.dialog_positive);
			Jobs.waitUntil(offline, () -> offline.current() instanceof LoginActivity);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aServerErrorShowsItsScreenAndTryAgainGoesOnOnceTheServerAnswers() throws Exception {
		// Binds the same port the app calls; a backlog of 0 leaves the queue size to the system.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), SdmApiServer.DEFAULT_PORT), 0);
		failing.createContext("/", exchange -> {
			byte[] body = "Internal Server Error".getBytes();
			// The response announces a fixed length equal to the body's bytes before writing them.
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		AppHost host;
		try {
			host = AppHost.launchApp();
			// A copy the lambda can capture, since host is assigned inside the try.
			AppHost started = host;
			Jobs.waitUntil(host, () -> started.current() instanceof ServerErrorActivity);
		} finally {
			// Stopped with no delay so the port is free for SdmApiServer below.
			failing.stop(0);
		}
		SdmApiServer server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
		try {
			Jobs.tap(host, R.id.reload);
			AppHost recovering = host;
			Jobs.waitUntil(host, () -> recovering.current() instanceof IntroActivity);
		} finally {
			server.stop();
		}
	}
}
