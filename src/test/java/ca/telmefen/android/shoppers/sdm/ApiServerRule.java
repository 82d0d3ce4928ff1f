package ca.telmefen.android.shoppers.sdm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import sdmapi.SdmApiServer;

/** Runs the API stand-in at the address the app is built with (R.string.api_url) for a test class. */
public class ApiServerRule extends ExternalResource {

	private SdmApiServer server;

	@Override
	protected void before() throws Throwable {
		// Uses a fixed port, the one the app's built-in address points at.
		server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
		pointAddressLookUpAt(server);
	}

	/** The settings that send the app's address look-ups to the stand-in. */
	public static void pointAddressLookUpAt(SdmApiServer server) {
		String maps = "http://localhost:" + server.getPort() + SdmApiServer.MAPS_PATH;
		System.setProperty("sdm.places.url", maps + "place");
		System.setProperty("joomo.geocoding.url", maps + "geocode/json");
	}

	@Override
	protected void after() {
		server.stop();
	}

	public SdmApiServer server() {
		return server;
	}

	/** Runs the main looper (where Volley delivers) until the condition holds. */
	public static void await(BooleanSupplier condition) {
		// Fails after 15 seconds of real time. The condition is checked before each idle.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep lets background threads, such as the network ones, make progress
				// between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
