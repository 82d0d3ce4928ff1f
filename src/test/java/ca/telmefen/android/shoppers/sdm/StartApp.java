package ca.telmefen.android.shoppers.sdm;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import rover.RoverServer;
import sdmapi.SdmApiServer;

/**
 * Starts the app in its host, Robolectric, against the API and Rover stand-ins, and shows
 * where it lands: the screen's texts, top to bottom, and a picture of it.
 * mvn -q test -Dtest=StartApp [-Dsdm.intent=URI] [-Dsdm.login=CARD:PASSWORD] [-Dsdm.png=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the app launches, with address look-ups sent to it.
        SdmApiServer server = SdmApiServer.start(SdmApiServer.DEFAULT_PORT);
        ApiServerRule.pointAddressLookUpAt(server);
        RoverServer rover = RoverServer.start(RoverServer.DEFAULT_PORT);
        try {
            String login = System.getProperty("sdm.login");
            if (login != null && !login.isEmpty()) {
                // The limit of 2 keeps colons inside the password. A value without a colon throws
                // here. The login uses its own launch, and the screen reported comes from the
                // launch below.
                Jobs.logIn(AppHost.launchApp(), login.split(":", 2)[0], login.split(":", 2)[1]);
            }
            String uri = System.getProperty("sdm.intent");
            // An absent or empty sdm.intent means a plain launch.
            AppHost host = uri == null || uri.isEmpty()
                    ? AppHost.launchApp() : AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            System.out.println("== " + host.current().getClass().getSimpleName());
            for (String line : host.screenTexts()) {
                System.out.println(line);
            }
            // Falls back to target/start.png when sdm.png isn't given.
            File png = new File(System.getProperty("sdm.png", "target/start.png"));
            host.screenshot(png);
            System.out.println("== picture: " + png.getAbsolutePath());
        } finally {
            // Both servers stop even on failure, so their ports are free for the next run.
            rover.stop();
            server.stop();
        }
    }
}
