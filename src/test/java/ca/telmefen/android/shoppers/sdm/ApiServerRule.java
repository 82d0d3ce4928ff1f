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
		server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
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
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
